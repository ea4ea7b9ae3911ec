/*
 * Edits one student's homework score and mirrors every edit into the hosting
 * CheckHomeWorkActivity's fields. setTotalScore sets the total and the input ceiling; init then
 * fills the field from a saved score or from the activity's right, wrong and half counts, and
 * picks one of three layouts: a fixed total, no scoring, or older data with a no-score checkbox. A
 * text watcher normalises and clamps each edit and writes it to the activity's ss_score, and the
 * checkbox toggles the activity's scoreLabel. The activity comes from the context or from
 * setActivity and must be present before init or any edit runs.
 */
package cn.briretix.yxt.homework.evaluate;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briretix.yxt.homework.CheckHomeWorkActivity;
import cn.briretix.yxt.homework.R;
import cn.briretix.yxt.util.string.NumberUtil;

public class EvaluateScoreView extends LinearLayout {
    private interface ScoreType {
        /**
         * Special total values: any total of 0 or more is a real maximum score.
         */
        int OLD_SCORE = -2; // 旧数据，显示分数和不评分选项
        int NO_SCORE = -1; // 不评分，分数隐藏，评分按钮隐藏
    }

    /**
     * Input ceiling used when there is no real total, that is when the total is -1 or -2.
     */
    private static final int MAX_SCORE = 999;

    private EditText mEtScore;
    private TextView mTotalPoints;
    private TextView mNoScore;
    private ImageView mNoScoreCheck;
    private CheckHomeWorkActivity mActivity;
    private int mTotalScore;
    private int maxScore;
    /** 答题卡总分 */
    private float mAnswerSheetTotalScore = 0f;
    /** 答题卡上该学生的得分；小于 0 时按总分和对错比例推算 */
    private float mAnswerSheetStudentScore = 0f;


    public EvaluateScoreView(Context context) {
        this(context, null);
    }

    public EvaluateScoreView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EvaluateScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, -1);
    }

    public EvaluateScoreView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The activity is taken from the context only when it is a CheckHomeWorkActivity;
        // otherwise setActivity has to supply it before the watcher, the checkbox or init is used.
        if (context instanceof CheckHomeWorkActivity) {
            mActivity = (CheckHomeWorkActivity) context;
        }
        // During construction mTotalScore is still 0, so the scoreState call inside init returns
        // early and does not touch mActivity.
        init(context);
    }

    public static String adjustScore(int total, String score, boolean isSendSheet) {
        // With total -2 a score is sent only when not sending the sheet: adjustScore(-2, "8",
        // true) gives "" and adjustScore(-2, "8", false) gives "8"; total -1 always gives "" and
        // any other total returns the score unchanged.
        if (ScoreType.OLD_SCORE == total) {
            return isSendSheet ? "" : score;
        } else if (ScoreType.NO_SCORE == total) {
            return "";
        }
        return score;
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.homework_widget_evaluate_score_view, this);
        mEtScore = findViewById(R.id.et_score);
        mTotalPoints = findViewById(R.id.total_points);
        mNoScore = findViewById(R.id.no_score);
        mNoScoreCheck = findViewById(R.id.image_circle);

        scoreState();

        mEtScore.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null == s) {
                    return;
                }
                // The raw text is normalised against maxScore first, and an empty result is stored
                // in the activity as it is and not clamped further.
                String score = NumberUtil.formatScore(s.toString(), maxScore);

                if (TextUtils.isEmpty(score)) {
                    mActivity.ss_score = score;
                    return;
                }

                // When a real total exists the value is clamped to it: with a total of 10 and a
                // formatted value of "12", the score becomes "10".
                if (mTotalScore > ScoreType.NO_SCORE && Float.parseFloat(score) > mTotalScore) {
                    score = String.valueOf(mTotalScore);
                }
                mActivity.ss_score = score;

                // Only rewrites the field when the text changed; the setText call re-enters this
                // watcher, which then finds equal text and stops.
                if (!TextUtils.equals(score, s.toString())) {
                    mEtScore.setText(score);
                    mEtScore.setSelection(score.length());
                }
            }
        });

        // Limits typing to digits and a decimal point and asks for a decimal numeric keyboard.
        mEtScore.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9','.'};
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            }
        });

        mNoScoreCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the activity's no-score flag, redraws the field to match, then asks the
                // activity to reset its values.
                mActivity.scoreLabel = !mActivity.scoreLabel;

                scoreState();
                mActivity.setDefaultValue();
            }
        });
    }

    public void init() {
        // An empty saved score or "-1" means none was saved, so the score is derived from the
        // marking counts instead.
        if (TextUtils.isEmpty(mActivity.evaluate_score) || "-1".equals(mActivity.evaluate_score)) {
            applyScoreToView(calculateScoreFromAccuracy());
        } else {
            applyScoreToView(mActivity.evaluate_score);
        }

        // updateScoreView depends on mTotalScore, so setTotalScore must run before init for the
        // right layout to appear.
        updateScoreView();
        scoreState();
    }

    public void refreshScoreFromAccuracy() {
        // Skipped when there is no activity, when no-score is checked, or when the total is -1, so
        // a score the teacher chose not to give is never overwritten.
        if (mActivity == null || mActivity.scoreLabel || mTotalScore == ScoreType.NO_SCORE) {
            return;
        }
        applyScoreToView(calculateScoreFromAccuracy());
    }

    /**
     * 按对错比例估算该学生得分。
     * 若答题卡分数（{@link #mAnswerSheetTotalScore}、{@link #mAnswerSheetStudentScore}）有效，
     * 则在答题卡得分上加上其余分值按比例所得的部分。
     */
    private String calculateScoreFromAccuracy() {
        // A total below 0 falls back to 100 as the scale for the ratio.
        int effTotal = resolveEffectiveTotalScore();
        int rightNum = mActivity.rightNum;
        int wrongNum = mActivity.wrongNum;
        int halfNum = mActivity.halfNum;
        // Counts every marked item; a half mark counts as 0.5 correct in the ratios below.
        int markedNum = rightNum + wrongNum + halfNum;

        // Both fields start at 0, which passes this test, so by default this branch gives effTotal
        // * accuracy, the same result as the plain formula below.
        boolean hasAnswerSheetFullBase = mAnswerSheetTotalScore >= 0 && mAnswerSheetStudentScore >= 0;
        if (hasAnswerSheetFullBase) {
            if (markedNum == 0) {
                // With no marks the answer-sheet score is returned through String.valueOf, so 6
                // becomes "6.0"; the text watcher then reformats it when it is applied to the
                // field.
                return String.valueOf(mAnswerSheetStudentScore);
            }
            float sheetHi = effTotal - mAnswerSheetTotalScore;
            float accuracy = (rightNum + halfNum * 0.5f) / markedNum;
            // Only the points outside the answer sheet are split by accuracy: total 20, sheet
            // total 8, sheet score 6, 3 right, 1 wrong and 2 half give 6 + 12 * 4/6 = 14.
            float newStudent = mAnswerSheetStudentScore + sheetHi * accuracy;
            return NumberUtil.formatScore(newStudent);
        }

        if (markedNum == 0) {
            return "";
        }
        // Example: 3 right, 1 wrong and 2 half with a total of 20 give 4 * 20 / 6 ≈ 13.33 before
        // formatting.
        float score = (rightNum + halfNum * 0.5f) * effTotal / markedNum;
        return NumberUtil.formatScore(score);
    }

    private int resolveEffectiveTotalScore() {
        return mTotalScore > ScoreType.NO_SCORE ? mTotalScore : 100;
    }

    private void applyScoreToView(String score) {
        // Setting the text fires the watcher, so the activity's ss_score is updated on every
        // apply; the cursor is then moved to the end.
        mEtScore.setText(score);
        mEtScore.setSelection(mEtScore.getText().length());
    }

    public void setActivity(CheckHomeWorkActivity activity) {
        this.mActivity = activity;
    }

    private void scoreState() {
        // With a real total the checkbox is hidden, so the activity's flag is applied only for
        // totals of -1 or -2.
        if (mTotalScore > ScoreType.NO_SCORE) {
            return;
        }
        scoreState(mActivity.scoreLabel);
    }

    public void scoreState(boolean noScore) {
        mNoScoreCheck.setImageResource(noScore ? R.drawable.ic_square_selected : R.drawable.ic_square_normal);
        // A checked no-score box makes the field unfocusable and grey, so it cannot be edited by
        // touch.
        mEtScore.setFocusable(!noScore);
        mEtScore.setFocusableInTouchMode(!noScore);
        mEtScore.setTextColor(noScore ? getResources().getColor(R.color.senddialog_text_grey) : getResources().getColor(R.color.senddialog_text_black));
    }

    private void updateScoreView() {
        // The activity's no-score flag is reset from the total on every call: true only for -1,
        // which clears any earlier toggle.
        mActivity.scoreLabel = mTotalScore == ScoreType.NO_SCORE;
        if (ScoreType.OLD_SCORE == mTotalScore) {
            mEtScore.setVisibility(VISIBLE);
            mNoScore.setVisibility(VISIBLE);
            mNoScoreCheck.setVisibility(VISIBLE);
        } else if (ScoreType.NO_SCORE == mTotalScore) {
            mEtScore.setVisibility(GONE);
            mNoScore.setVisibility(GONE);
            mNoScoreCheck.setVisibility(GONE);
            mTotalPoints.setText(getContext().getString(R.string.no_scoring));
        } else {
            mEtScore.setVisibility(VISIBLE);
            mNoScore.setVisibility(GONE);
            mNoScoreCheck.setVisibility(GONE);
            // With a total of 10 the hint reads "0-10" and the label reads "/10" followed by the
            // score string, and the field is forced editable.
            mEtScore.setHint("0-"  + mTotalScore);
            mTotalPoints.setText("/" +  mTotalScore + getContext().getResources().getString(R.string.score));
            scoreState(false);
        }
    }

    public void setAnswerSheetTotalScore(float totalScore) {
        mAnswerSheetTotalScore = totalScore;
    }

    public void setAnswerSheetStudentScore(float score) {
        mAnswerSheetStudentScore = score;
    }


    public void clear() {
        mEtScore.setText("");
    }

    public void setTotalScore(int totalScore) {
        mTotalScore = totalScore;
        // Totals of 0 or more are their own ceiling; -1 and -2 fall back to 999.
        maxScore = totalScore > ScoreType.NO_SCORE ? totalScore : MAX_SCORE;
    }

    public String getScore() {
        // Trimmed, so surrounding spaces never reach the caller.
        return mEtScore.getText().toString().trim();
    }
}
