/*
 * Shows the first image of the homework folder on a board where the teacher stamps, draws, erases
 * and types marks, each kept as a view in mMarks with its JSON command as its tag. Toolbar clicks
 * set mTool, and onBoardTouch acts on it; stamps also change the right, wrong and half counters
 * that feed the evaluation panel's score. submit builds the evaluation through AppraiseSyncBridge,
 * adds the counts and every mark's tag, and hands them to DataService. The result comes back as a
 * zy_submit_succ or zy_submit_fail broadcast, which onSubmitted turns into a pizhu_succ broadcast
 * and the end of the screen, while mSubmitting keeps a second send out until that result arrives.
 */
package cn.briretix.yxt.homework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cn.briretix.yxt.base.base.BaseActivity;
import cn.briretix.yxt.base.constant.YxtBroadcast;
import cn.briretix.yxt.base.util.minilesson.MiniNameUtil;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.homework.evaluate.AppraiseSyncBridge;
import cn.briretix.yxt.homework.evaluate.EvaluateDialog;
import cn.briretix.yxt.homework.popup.PaintPopupWindow;
import cn.briretix.yxt.homework.popup.RecordPopWindow;
import cn.briretix.yxt.homework.popup.TextPopupWindow;
import cn.briretix.yxt.homework.toolbar.Toolbar;
import cn.briretix.yxt.homework.util.ZySpUtil;
import cn.briretix.yxt.homework.wrongquestion.HomeworkWrongQuestionCoordinator;
import cn.briretix.yxt.homework.wrongquestion.HomeworkWrongQuestionPanelState;
import cn.briretix.yxt.http.api.DataService;
import cn.briretix.yxt.router.homework.AnnotationParams;
import cn.briretix.yxt.util.logger.YXTLog;

/**
 * Marking a homework (route /homework/CheckHomeWorkActivity, AnnotationParams under "annotation"):
 * the student's page with the marks the teacher puts on it (stamps: right, wrong, half right; pen
 * strokes, which the eraser takes off; text), the marking toolbar with its pen, text and
 * voice-comment popups, and the evaluation (grade, score, comment, revision, template ratings).
 * Sending saves the marks and the evaluation at the page's marking address and tells the page
 * ("pizhu_succ"); leaving tells it what was entered ("close_check_homework"); both carry the voice
 * comment's file and duration. A page's answer marked for the page (downloadAnswerFile) is handed
 * back as the result. A student looking at the marked homework can mark the wrong questions
 * for the wrong-question book, when the page asks for it (showMarkWrongQuestion).
 */
public class CheckHomeWorkActivity extends BaseActivity {
    private static final String TAG = "CheckHomeWorkActivity";

    // The evaluation, as the evaluation panel and the page's appraiseSync read and write it.
    public String grade = "";
    public int gradeScore;
    public String evaluate_label2 = "";
    public String evaluate_score = "";
    public String evaluate_comment = "";
    public String ss_score = "";
    public String ss_something = "";
    /** Not scored. */
    public boolean scoreLabel;
    /** No revision needed. */
    public boolean revisionLabel;
    public Boolean peerPublic;
    /** A homework set (no revising). */
    public Boolean isZyj = false;
    /** Whether the homework asks for revisions. */
    public boolean workSetRevision;
    public int rightNum;
    public int wrongNum;
    public int halfNum;

    /**
     * Never null after onCreate: a missing extra becomes an empty AnnotationParams, so the methods
     * below call its getters without a check.
     */
    private AnnotationParams mParams;
    /**
     * The evaluation's images: replaced on each send from the dialog, and handed out only as
     * copies.
     */
    private final List<String> mEvaluateImagePaths = new ArrayList<>();
    /**
     * The stamps, strokes and texts on the page, in the order they were put there (undo takes the
     * last); each one's tag is its command, as the marks are sent.
     */
    private final List<View> mMarks = new ArrayList<>();
    /**
     * The stroke the pen is drawing now: a new one on each ACTION_DOWN, and every later event of
     * that gesture adds a point to it.
     */
    private Stroke mStroke;
    /**
     * Stays null until a recording succeeds; a later successful recording replaces both id and
     * duration, and both travel as piZhuFileId and piZhuDuration in returnPayload.
     */
    private String mVoiceFileId;
    private Integer mVoiceDuration;
    private FrameLayout mBoard;
    private Toolbar mToolbar;
    /**
     * -1 while no tool is selected; onBoardTouch then lets taps go.
     */
    private int mTool = -1;
    /**
     * Made on the first showEvaluate and kept, so what was entered survives closing the dialog;
     * count refreshes its score only once it exists.
     */
    private EvaluateDialog mEvaluateDialog;
    private RecordPopWindow mRecordPopWindow;
    /**
     * Both results of a send arrive here; the success action decides the outcome, and the
     * finish_editor extra is only logged.
     */
    private final BroadcastReceiver mSubmitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onSubmitted("zy_submit_succ".equals(intent.getAction()), intent.getStringExtra("finish_editor"));
        }
    };
    /**
     * True from the send until its result broadcast: submit ignores calls while it is set, and
     * onSubmitted ignores broadcasts while no send is pending.
     */
    private boolean mSubmitting;
    /**
     * Made only when the page asks for wrong-question marking; null otherwise.
     */
    private HomeworkWrongQuestionCoordinator mWrongQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mParams = (AnnotationParams) getIntent().getSerializableExtra("annotation");
        if (mParams == null) {
            mParams = new AnnotationParams();
        }
        // Each value goes into two fields: the label as evaluate_label2 and grade, the score as
        // evaluate_score and ss_score, the comment as evaluate_comment and ss_something.
        evaluate_label2 = valueOf(mParams.getEvaluateLabel());
        grade = evaluate_label2;
        evaluate_score = valueOf(mParams.getEvaluateScore());
        ss_score = evaluate_score;
        evaluate_comment = valueOf(mParams.getEvaluateComment());
        ss_something = evaluate_comment;
        peerPublic = mParams.isPeerPublic();
        isZyj = mParams.isZYJ();
        // Runs after the fields above are filled from the params, so any field it writes holds its
        // value, not the params' one.
        AppraiseSyncBridge.applyJsonToActivity(this, mParams.getAppraiseSyncJson());

        setContentView(R.layout.activity_check_homework);
        mBoard = findViewById(R.id.check_homework_board);
        showPage(findViewById(R.id.check_homework_image));
        ((TextView) findViewById(R.id.check_homework_title)).setText(MiniNameUtil.studentName);
        findViewById(R.id.check_homework_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.check_homework_evaluate).setOnClickListener(v -> showEvaluate());
        mBoard.setOnTouchListener(this::onBoardTouch);
        mToolbar = findViewById(R.id.check_homework_toolbar);
        mToolbar.setListener(this::onTool);
        // Without this flag the wrong-question view is left as the layout has it, with no
        // listener.
        if (mParams.isShowMarkWrongQuestion()) {
            mWrongQuestion = new HomeworkWrongQuestionCoordinator(this);
            mWrongQuestion.init();
            View wrongQuestion = findViewById(R.id.check_homework_wrong_question);
            wrongQuestion.setVisibility(mWrongQuestion.isFeatureVisible() ? View.VISIBLE : View.GONE);
            wrongQuestion.setOnClickListener(v -> mWrongQuestion.togglePanel(HomeworkWrongQuestionPanelState.GUIDE));
        }

        // Only the two submit results are taken; the receiver is registered with the app's
        // permission token and not exported, and onDestroy unregisters it.
        IntentFilter filter = new IntentFilter("zy_submit_succ");
        filter.addAction("zy_submit_fail");
        registerReceiver(mSubmitReceiver, filter, YxtBroadcast.getPermissionToken(), null, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Turns null into "", so the evaluation fields and the strings sent never hold null.
     */
    private static String valueOf(String text) {
        return text == null ? "" : text;
    }

    /** The first picture of the homework's folder. */
    private void showPage(ImageView image) {
        // An empty path gives null without touching the file system, and listFiles gives null for
        // anything but a readable directory; either way the image stays as the layout has it.
        File[] files = TextUtils.isEmpty(mParams.getPlistPath()) ? null : new File(mParams.getPlistPath()).listFiles();
        if (files == null) {
            return;
        }
        // listFiles promises no order, so the picture shown is whichever one the file system lists
        // first.
        for (File file : files) {
            String name = file.getName().toLowerCase();
            // Lowercased first, so PAGE.JPG matches as page.jpg does.
            if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                return;
            }
        }
    }

    /**
     * Undo, record and the pen and text popups are handled here; every other tool, and the pen or
     * text when no popup opens, falls through to the toggle at the end.
     */
    private void onTool(int type) {
        View anchor = mToolbar;
        switch (type) {
            case Toolbar.CLICK_TYPE_UNDO:
                if (!mMarks.isEmpty()) {
                    View mark = mMarks.remove(mMarks.size() - 1);
                    // A stamp's tag begins with its tool, so undoing [RIGHT, x, y] lowers rightNum
                    // by one; strokes and texts begin with the pen or text tool, which count
                    // leaves untouched.
                    count(((JSONArray) mark.getTag()).optInt(0), -1);
                    mBoard.removeView(mark);
                }
                return;
            case Toolbar.CLICK_TYPE_PAINT:
                // When this returns true the popup opens and the selection is left as it is;
                // otherwise the pen is toggled below like any tool.
                if (mToolbar.recheckPaintOrEraser(mToolbar.getViewId(type))) {
                    PaintPopupWindow paint = new PaintPopupWindow(this);
                    paint.setListener(new PaintPopupWindow.Listener() {
                        @Override
                        public void setPaintWidth(float paintWidth) {
                        }

                        @Override
                        public void setPaintColor(int paintColor) {
                            // Only the button's dot changes here: a stroke reads its colour
                            // through getPaintColorFromSp when it starts.
                            mToolbar.mPaintButton.setDotColor(paintColor);
                        }
                    });
                    paint.show(anchor);
                    return;
                }
                break;
            case Toolbar.CLICK_TYPE_TEXT:
                if (mToolbar.recheckNormalButton(mToolbar.getViewId(type))) {
                    TextPopupWindow text = new TextPopupWindow(this);
                    text.setListener(new TextPopupWindow.Listener() {
                        @Override
                        public void setTextSize(float textSize) {
                        }

                        @Override
                        public void setTextColor(int textColor) {
                            mToolbar.mTextButton.setDotColor(textColor);
                        }
                    });
                    text.show(anchor);
                    return;
                }
                break;
            // Recording opens its popup and leaves mTool as it was.
            case Toolbar.CLICK_TYPE_RECORD_AUDIO:
                showRecord(anchor);
                return;
            default:
                break;
        }
        // A click on the selected tool unselects it, and mTool falls back to -1; it becomes the
        // clicked type only for a common button that is now selected.
        int viewId = mToolbar.getViewId(type);
        if (viewId != -1) {
            mToolbar.toggleChecked(viewId);
            mTool = mToolbar.isSelectedCommonButton(viewId) && findViewById(viewId).isSelected() ? type : -1;
        }
    }

    /**
     * A tap with a stamp tool puts its mark on the page, the pen draws where the finger moves, the
     * eraser takes off the strokes it touches, and a tap with the text tool asks for the text.
     */
    private boolean onBoardTouch(View board, MotionEvent event) {
        // The pen and the eraser take every event of the gesture (down, move, up) and always
        // consume it.
        if (mTool == Toolbar.CLICK_TYPE_PAINT) {
            draw(event);
            return true;
        }
        if (mTool == Toolbar.CLICK_TYPE_ERASER) {
            erase(event.getX(), event.getY());
            return true;
        }
        // Consuming the down and move events keeps the rest of the gesture coming to this
        // listener; returning false on ACTION_DOWN would end it before ACTION_UP.
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        if (mTool == Toolbar.CLICK_TYPE_TEXT) {
            askText((int) event.getX(), (int) event.getY());
            return true;
        }
        int text;
        if (mTool == Toolbar.CLICK_TYPE_RIGHT) {
            text = R.string.check_homework_mark_right;
        } else if (mTool == Toolbar.CLICK_TYPE_ERROR) {
            text = R.string.check_homework_mark_wrong;
        } else if (mTool == Toolbar.CLICK_TYPE_HALF) {
            text = R.string.check_homework_mark_half;
        } else {
            // No stamp or text tool: the touch is not consumed.
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Stamps use the pen's colour at a text size of 28 sp, and their tag [tool, x, y] is what
        // undo and the sent marks read.
        putText(getText(text), 28, PaintPopupWindow.Companion.getPaintColorFromSp(), x, y)
                .setTag(new JSONArray().put(mTool).put(x).put(y));
        count(mTool, 1);
        return true;
    }

    /** Puts a stamp or a text on the page at (x, y). */
    private TextView putText(CharSequence text, float size, int color, int x, int y) {
        // Placed by margins from the top-start corner, so (x, y) is the mark's top-left corner in
        // board coordinates; it joins mMarks here and the caller sets its tag.
        TextView mark = new TextView(this);
        mark.setText(text);
        mark.setTextSize(size);
        mark.setTextColor(color);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        params.leftMargin = x;
        params.topMargin = y;
        mBoard.addView(mark, params);
        mMarks.add(mark);
        return mark;
    }

    /** The text tool: the teacher's text goes where the page was tapped, in the text popup's size and colour. */
    private void askText(int x, int y) {
        // An empty text puts nothing on the page; a text's tag is [TEXT, x, y, size, colour,
        // text].
        EditText input = new EditText(this);
        input.setHint(R.string.check_homework_text_hint);
        new AlertDialog.Builder(this)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String text = input.getText().toString();
                    if (text.isEmpty()) {
                        return;
                    }
                    float size = TextPopupWindow.Companion.getTextSizeFromSp();
                    int color = TextPopupWindow.Companion.getTextColorFromSp();
                    // The (Object) cast picks put(Object), so the size is stored as a boxed Float
                    // instead of through put(double).
                    putText(text, size, color, x, y).setTag(new JSONArray().put(Toolbar.CLICK_TYPE_TEXT)
                            .put(x).put(y).put((Object) size).put(color).put(text));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** The pen: a stroke follows the finger in the pen popup's width and colour. */
    private void draw(MotionEvent event) {
        // Each stroke is a view the size of the whole board, laid over the page and the marks
        // before it.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mStroke = new Stroke(this, PaintPopupWindow.Companion.getPaintSizeFromSp(),
                    PaintPopupWindow.Companion.getPaintColorFromSp(), event.getX(), event.getY());
            mBoard.addView(mStroke, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            mMarks.add(mStroke);
        } else {
            mStroke.lineTo(event.getX(), event.getY());
        }
    }

    /** The eraser takes off the strokes the finger touches. */
    private void erase(float x, float y) {
        // 12 density-independent pixels in screen pixels: at density 2 the reach is 24 px.
        float reach = 12 * getResources().getDisplayMetrics().density;
        // Removal goes through the iterator so the list can shrink while it is walked; only
        // strokes are erased, never stamps or texts, so the counters stay as they are.
        for (Iterator<View> marks = mMarks.iterator(); marks.hasNext(); ) {
            View mark = marks.next();
            if (mark instanceof Stroke && ((Stroke) mark).touches(x, y, reach)) {
                marks.remove();
                mBoard.removeView(mark);
            }
        }
    }

    /** A pen stroke; its command (pen, width, colour, then the points) is its tag. */
    private static class Stroke extends View {
        private final Path mPath = new Path();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final JSONArray mCommand = new JSONArray();

        Stroke(Context context, float width, int color, float x, float y) {
            super(context);
            mPaint.setStyle(Paint.Style.STROKE);
            // The width is kept in the command as given and scaled by the screen density only for
            // drawing.
            mPaint.setStrokeWidth(width * getResources().getDisplayMetrics().density);
            mPaint.setColor(color);
            mPath.moveTo(x, y);
            // The tag is the very array lineTo extends, so the points added later are in what
            // submit sends.
            setTag(mCommand.put(Toolbar.CLICK_TYPE_PAINT).put((Object) width).put(color).put((int) x).put((int) y));
        }

        void lineTo(float x, float y) {
            mPath.lineTo(x, y);
            mCommand.put((int) x).put((int) y);
            invalidate();
        }

        boolean touches(float x, float y, float reach) {
            // Walks the points in pairs from index 3; i + 1 < length skips a half pair. Only the
            // recorded points are tested, not the segments between them.
            for (int i = 3; i + 1 < mCommand.length(); i += 2) {
                // The points are kept as ints, so the finger's position is compared with truncated
                // coordinates.
                if (Math.hypot(mCommand.optInt(i) - x, mCommand.optInt(i + 1) - y) <= reach) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(mPath, mPaint);
        }
    }

    /**
     * by is +1 for a new stamp and -1 for an undone one; any other type changes no counter but
     * still refreshes the panel's score.
     */
    private void count(int type, int by) {
        if (type == Toolbar.CLICK_TYPE_RIGHT) {
            rightNum += by;
        } else if (type == Toolbar.CLICK_TYPE_ERROR) {
            wrongNum += by;
        } else if (type == Toolbar.CLICK_TYPE_HALF) {
            halfNum += by;
        }
        if (mEvaluateDialog != null) {
            mEvaluateDialog.getPanel().refreshScoreFromAccuracy();
        }
    }

    /** The voice comment: an MP3 beside the homework's files. */
    private void showRecord(View anchor) {
        // Made once and kept; a click while it is showing closes it.
        if (mRecordPopWindow == null) {
            mRecordPopWindow = new RecordPopWindow(this);
            mRecordPopWindow.setListener(new RecordPopWindow.Listener() {
                @Override
                public String onStart(String fileId) {
                    // The recording goes into the marking folder as fileId.mp3, under the id the
                    // popup passes.
                    return new File(getHomeworkAnnotationRootPath(), fileId + ".mp3").getPath();
                }

                @Override
                public void onSuccess(String fileId, int duration) {
                    mToolbar.micSet();
                    mVoiceFileId = fileId;
                    mVoiceDuration = duration;
                }

                @Override
                public void onCancel() {
                    mToolbar.micSet();
                    mRecordPopWindow.dismiss();
                }
            });
        }
        if (mRecordPopWindow.isShowing()) {
            mRecordPopWindow.dismiss();
        } else {
            mRecordPopWindow.showPopWindow(anchor);
        }
    }

    private void showEvaluate() {
        if (mEvaluateDialog == null) {
            mEvaluateDialog = new EvaluateDialog(this);
            // The total is passed only when the answer sheet has a non-negative one; otherwise -2
            // goes in and the answer-sheet scores are not set. A total of 87.5 is passed as 87
            // here, and unrounded to the next call.
            mEvaluateDialog.setTotalScore(mParams.getAnswerSheetTotalScore() >= 0
                    ? (int) mParams.getAnswerSheetTotalScore() : -2);
            if (mParams.getAnswerSheetTotalScore() >= 0) {
                mEvaluateDialog.setAnswerSheetTotalScore(mParams.getAnswerSheetTotalScore());
                mEvaluateDialog.setAnswerSheetStudentScore(mParams.getAnswerSheetStudentScore());
            }
            // The dialog starts from ss_something and a copy of the images, so changes to its list
            // leave mEvaluateImagePaths alone.
            mEvaluateDialog.init(ss_something, getEvaluateImagePathsCopy(), getHomeworkAnnotationRootPath(), null);
            mEvaluateDialog.setHomeworkTemplate(mParams.getHomeworkId());
            mEvaluateDialog.setOnClickListener(new EvaluateDialog.OnClickListener() {
                @Override
                public void jump() {
                    mEvaluateDialog.dismiss();
                }

                @Override
                public void onSend(List<String> images) {
                    // The images are stored before submit, which reads the evaluation through the
                    // panel.
                    setEvaluateImagePathsForWebSync(images);
                    submit();
                }

                @Override
                public void onCancel() {
                }
            });
        }
        mEvaluateDialog.show();
    }

    /** Saves the marks and the evaluation at the page's marking address. */
    private void submit() {
        // A send is pending: a second tap on send does nothing until its result broadcast arrives.
        if (mSubmitting) {
            return;
        }
        try {
            JSONObject sync = AppraiseSyncBridge.buildReturnPayload(this, mEvaluateDialog.getPanel())
                    .getJSONObject(AppraiseSyncBridge.JSON_KEY_APPRAISE_SYNC);
            // Copied through its text, so the keys added below go into a separate object.
            JSONObject marking = new JSONObject(sync.toString());
            marking.put("zuoyeId", mParams.getHomeworkId());
            marking.put("studentId", mParams.getStudentId());
            marking.put("rightNum", rightNum).put("wrongNum", wrongNum).put("halfNum", halfNum);
            JSONArray marks = new JSONArray();
            // The marks go in the order they were put on the page, each as its tag.
            for (View mark : mMarks) {
                marks.put(mark.getTag());
            }
            // Set only once the JSON is built, so a JSONException above leaves a later send
            // possible.
            mSubmitting = true;
            DataService.getService().submitHomeWork2(mParams.getPiZhuUrl(), "", marking.toString(),
                    marks.toString(), mParams.getPiZhuFileId());
        } catch (JSONException e) {
            // Nothing is sent, and mSubmitting stays false.
            YXTLog.e(TAG, "submit: " + e);
        }
    }

    private void onSubmitted(boolean success, String answer) {
        if (!mSubmitting) {
            return;
        }
        mSubmitting = false;
        if (mEvaluateDialog != null) {
            // The send button comes back whether the send worked or not.
            mEvaluateDialog.restoreSendButtonState();
        }
        if (!success) {
            // On failure the screen stays, with the marks and evaluation, so the teacher can send
            // again.
            ToastUtil.showToastDialog(this, R.string.check_homework_send_failed);
            return;
        }
        // Limited to this app's package; check_next_state is 1 when ZySpUtil's skip flag is set,
        // else 0.
        Intent done = new Intent("pizhu_succ");
        done.setPackage(getPackageName());
        done.putExtra("data", returnPayload());
        done.putExtra("check_next_state", ZySpUtil.getIsSkipInfo() ? 1 : 0);
        sendBroadcast(done);
        YXTLog.i(TAG, "marked: " + answer);
        // Not null here: submit is reached only from the dialog's onSend.
        mEvaluateDialog.dismiss();
        finish();
    }

    /**
     * Works before the dialog exists, passing a null panel; a JSONException gives null, so the
     * extras that carry this may be null.
     */
    private String returnPayload() {
        try {
            return AppraiseSyncBridge.buildReturnPayload(this, mEvaluateDialog == null ? null : mEvaluateDialog.getPanel())
                    .put("piZhuFileId", mVoiceFileId).put("piZhuDuration", mVoiceDuration).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving always tells the page what was entered, whether or not anything was sent.
        Intent close = new Intent("close_check_homework");
        close.setPackage(getPackageName());
        close.putExtra("extra_pigai_sync_return", returnPayload());
        sendBroadcast(close);
        // Marking an answer (downloadAnswerFile) hands the page whether it was marked and its video.
        setResult(isAnswerPiZhuAnnotation() ? RESULT_OK : RESULT_CANCELED, new Intent()
                .putExtra("extra_pigai_sync_return", returnPayload())
                .putExtra("answer_pizhu_label", String.valueOf(!mMarks.isEmpty()))
                .putExtra("answer_pizhu_videopath", mParams.getAnswerPiZhuVideoPath()));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(mSubmitReceiver);
        if (mRecordPopWindow != null) {
            mRecordPopWindow.dismiss();
        }
        if (mEvaluateDialog != null) {
            mEvaluateDialog.dismiss();
        }
        super.onDestroy();
    }

    public boolean isMiniBookAnnotation() {
        return mParams.isMiniBookAnnotation();
    }

    /** The page asked for no evaluation (carried as AnnotationParams' needEvaluation). */
    public boolean isNoEvaluationAnnotation() {
        return mParams.isNeedEvaluation();
    }

    public boolean isAnswerPiZhuAnnotation() {
        return mParams.isAnswerPiZhu();
    }

    /** The homework whose wrong questions are marked. */
    public String getWrongQuestionHomeworkId() {
        // "" when the params carry no homework id.
        return valueOf(mParams.getHomeworkId());
    }

    /** The wrong-question panel and the evaluation are not open together. */
    public void closeEvaluateUiForWrongQuestionMutualExclusion() {
        // Closes the evaluation only when it is open.
        if (mEvaluateDialog != null && mEvaluateDialog.isShowing()) {
            mEvaluateDialog.dismiss();
        }
    }

    public void onWrongQuestionPanelStateChanged(HomeworkWrongQuestionPanelState state) {
        // The wrong-question button shows as selected in every panel state but CLOSED.
        findViewById(R.id.check_homework_wrong_question).setSelected(state != HomeworkWrongQuestionPanelState.CLOSED);
    }

    /** No score: the score is cleared. */
    public void setDefaultValue() {
        // Only ss_score is cleared; evaluate_score keeps the value from the params.
        if (scoreLabel) {
            ss_score = "";
        }
    }

    /**
     * A null list leaves no images.
     */
    public void setEvaluateImagePathsForWebSync(List<String> paths) {
        mEvaluateImagePaths.clear();
        if (paths != null) {
            mEvaluateImagePaths.addAll(paths);
        }
    }

    /**
     * A copy, so callers can change the list they get without touching this one.
     */
    public List<String> getEvaluateImagePathsCopy() {
        return new ArrayList<>(mEvaluateImagePaths);
    }

    /** The page's folder of this homework, to which image paths are mapped back. */
    public String getWebHomeworkRootPathForSync() {
        return mParams.getWebHomeworkRootPath();
    }

    /** The folder the marking keeps its files in. */
    public String getHomeworkAnnotationRootPath() {
        // "" when the params carry no folder path.
        return valueOf(mParams.getPlistPath());
    }
}
