/*
 * Lets the teacher set up a red packet by choosing a count, a total score and a countdown length
 * from a drop-down list. Text watchers strip leading zeros from both number fields and cap their
 * values. Losing focus, including when the soft keyboard hides, re-runs the checks that show the
 * score hint and enable the confirm button. Pressing confirm checks the same rules again before it
 * passes total, duration and count to RedPacketUtil and closes the dialog.
 */
package com.briretix.plasoliveclassandroidsdk.redpacket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briretix.plasoliveclassandroidsdk.R;
import com.briretix.util.SoftKeyboardUtil;

import java.util.Arrays;
import java.util.List;

public class RedPacketScoreSetDialog extends Dialog implements View.OnClickListener
{
    /**
     * Countdown choices offered in the list. The chosen entry is stored unchanged in duration.
     */
    Integer[] data = { 10, 15, 30, 60};

    Context context;

    View view;

    EditText tvCount;

    EditText tvTotalScore;

    TextView tvDuration;

    ListView lvDuration;

    Button tvCompleted;

    TextView tvScoreTip;

    ImageView ivClose;

    MyAdapter adapter;

    /**
     * Zero means no countdown has been chosen yet, and it keeps confirm disabled.
     */
    int duration = 0;

    String loginName;

    int currentItem = 0;

    public RedPacketScoreSetDialog(Context context, int themeResId)
    {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The content view has to be set before initView, because the dialog's findViewById looks
        // inside it.
        view = LayoutInflater.from(context).inflate(R.layout.layout_redpacket_set, null);
        this.setContentView(view);
        initView();
        getKeyBoardHeight();
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.tvDuration)
        {
            // Toggles the list, then sets the adapter again so its rows are redrawn with the
            // current highlight.
            lvDuration.setVisibility(lvDuration.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            lvDuration.setAdapter(adapter);
        } else if (id == R.id.ivClose)
        {
            dismiss();
        } else if (id == R.id.tvCompleted)
        {
            int count = 0;
            int totalScore = 0;
            if (!TextUtils.isEmpty(tvCount.getText().toString()))
            {
                count = Integer.parseInt(tvCount.getText().toString());
            }
            if (!TextUtils.isEmpty(tvTotalScore.getText().toString()))
            {
                totalScore = Integer.parseInt(tvTotalScore.getText().toString());
            }
            // Checks the same rule as btnEnabled, so nothing is sent unless count, total and
            // duration are all above zero and count is no greater than total. For example, count 5
            // with total 3 sends nothing.
            if (count != 0 && totalScore != 0 && duration != 0 && count <= totalScore)
            {
                RedPacketUtil.getInstance().sendSetCmd(totalScore, duration, count);
                dismiss();
            }
        }
    }

    private void initView()
    {
        tvCount = findViewById(R.id.tvCount);
        tvTotalScore = findViewById(R.id.tvTotalScore);
        tvDuration = findViewById(R.id.tvDuration);
        lvDuration = findViewById(R.id.lvDuration);
        tvCompleted = findViewById(R.id.tvCompleted);
        tvScoreTip = findViewById(R.id.tvScoreTip);
        ivClose = findViewById(R.id.ivClose);
        if (tvDuration != null)
        {
            tvDuration.setOnClickListener(this);
        }
        if (ivClose != null)
        {
            ivClose.setOnClickListener(this);
        }
        if (tvCompleted != null)
        {
            tvCompleted.setOnClickListener(this);
        }
        tvCount.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {
                // Calling setText inside afterTextChanged fires this watcher again with the new
                // text, so "007" becomes "07" and then "7". A lone "0" is cleared.
                if (editable.toString().startsWith("0"))
                {
                    if (editable.toString().length() == 1)
                    {
                        tvCount.setText("");
                    } else
                    {
                        tvCount.setText(editable.toString().substring(1));
                    }
                }
                if (!TextUtils.isEmpty(editable.toString()))
                {
                    String score = editable.toString();
                    if (score.contains(" "))
                    {
                        score = score.replace(" ", "");
                    }
                    if (score.length() > 0)
                    {
                        // Counts above 200 are replaced with 200, which fires the watcher again on
                        // the capped text.
                        if (Integer.parseInt(score) > 200)
                        {
                            tvCount.setText(String.valueOf(200));
                        }
                    }
                }
            }
        });
        tvTotalScore.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable editable)
            {

                if (editable.toString().startsWith("0"))
                {
                    if (editable.toString().length() == 1)
                    {
                        tvTotalScore.setText("");
                    } else
                    {
                        tvTotalScore.setText(editable.toString().substring(1));

                    }

                }

                if (!TextUtils.equals("", editable.toString()))
                {
                    // Totals above 999999 are reset to 999999 in the same re-entrant way.
                    if (Integer.parseInt(editable.toString()) > 999999)
                    {
                        tvTotalScore.setText(String.valueOf(999999));
                    }
                }
            }
        });


        tvCount.setOnClickListener(view ->
        {
            tvCount.requestFocus();
        });
        tvCount.setOnFocusChangeListener((view, b) ->
        {
            if (!b)
            {
                judge(tvCount.getText().toString(), tvTotalScore.getText().toString());
                btnEnabled();
            }
        });
        tvTotalScore.setOnClickListener(view ->
        {
            tvTotalScore.requestFocus();
        });
        tvTotalScore.setOnFocusChangeListener((view, b) ->
        {
            if (!b)
            {
                judge(tvCount.getText().toString(), tvTotalScore.getText().toString());
                btnEnabled();
            }
        });

        adapter = new MyAdapter(context, Arrays.asList(data));
        lvDuration.setAdapter(adapter);
        // The adapter's highlight index would otherwise start at 0 and mark the first row, so -1
        // starts with no row selected.
        adapter.setCurrentItem(-1);
        // Picking a row highlights it, shows the formatted choice, saves it as duration, closes
        // the list and re-checks the confirm button.
        lvDuration.setOnItemClickListener((parent, view, position, id) ->
        {
            adapter.setCurrentItem(position);
            tvDuration.setText(String.format(context.getString(R.string.countdown), data[position]));
            duration = data[position];
            lvDuration.setVisibility(View.GONE);
            btnEnabled();
        });
    }

    public void setLoginName(String loginName)
    {
        this.loginName = loginName;
    }

    class MyAdapter extends BaseAdapter
    {
        private List<Integer> data;
        private Context mContext;
        private int currentItem;

        public MyAdapter(Context context, List<Integer> data)
        {
            this.mContext = context;
            this.data = data;
        }

        public void setCurrentItem(int currentItem)
        {
            this.currentItem = currentItem;
        }

        @Override
        public int getCount()
        {
            return data.size();
        }

        @Override
        public Object getItem(int i)
        {
            return null;
        }

        @Override
        public long getItemId(int i)
        {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            view = View.inflate(mContext, R.layout.layout_select_duration_item, null);
            TextView tvDuration = view.findViewById(R.id.tvDuration);
            tvDuration.setText(String.format(context.getString(R.string.countdown), data.get(i)));
            if (i == currentItem)
            {
                view.setBackgroundResource(R.drawable.item_selected_bg);
                tvDuration.setTextColor(Color.parseColor("#ff6362"));
            } else
            {
                view.setBackgroundResource(R.drawable.item_selected_normal);
                tvDuration.setTextColor(Color.parseColor("#333333"));
            }
            return view;
        }
    }


    //判断两个输入框的内容
    private void judge(String num, String score)
    {
        // The hint shows when the count is greater than the total, or when a count is entered but
        // the total is empty. For example, "5" and "3" show the hint and the unusable background,
        // while "3" and "5" hide it. When the count is empty the hint is hidden.
        if (!TextUtils.isEmpty(num) && !TextUtils.isEmpty(score))
        {
            int count = Integer.parseInt(num);
            int totalScore = Integer.parseInt(score);
            tvScoreTip.setVisibility(count <= totalScore ? View.INVISIBLE : View.VISIBLE);
            tvTotalScore.setBackgroundResource(count > totalScore ? R.drawable.bg_redpacket_edittext_nouse :
                    R.drawable.bg_redpacket_edittext);
        } else if (!TextUtils.isEmpty(num) && TextUtils.isEmpty(score))
        {
            tvScoreTip.setVisibility(View.VISIBLE);
            tvTotalScore.setBackgroundResource(R.drawable.bg_redpacket_edittext_nouse);
        } else
        {
            tvScoreTip.setVisibility(View.INVISIBLE);
            tvTotalScore.setBackgroundResource(R.drawable.bg_redpacket_edittext);

        }
    }

    /**
     * When the keyboard hides, focus is cleared from whichever field has it, which fires that
     * field's focus listener and re-runs the checks.
     */
    private void getKeyBoardHeight()
    {
        SoftKeyboardUtil softKeyboardUtil = new SoftKeyboardUtil();
        softKeyboardUtil.setListener((keyboardHeight, isShow) ->
        {
            if (!isShow && tvTotalScore.hasFocus())
            {
                tvTotalScore.clearFocus();
            }
            if (!isShow && tvCount.hasFocus())
            {
                tvCount.clearFocus();
            }
        });
        // The context is cast to Activity, so the dialog has to be built with an Activity context.
        softKeyboardUtil.observeSoftKeyboard((Activity) context);
    }

    private void btnEnabled()
    {
        int count = 0;
        int totalScore = 0;
        if (!TextUtils.isEmpty(tvCount.getText().toString()))
        {
            count = Integer.parseInt(tvCount.getText().toString());
        }
        if (!TextUtils.isEmpty(tvTotalScore.getText().toString()))
        {
            totalScore = Integer.parseInt(tvTotalScore.getText().toString());
        }
        // Confirm is dimmed and made unclickable unless 1 ≤ count ≤ total and a duration has been
        // picked; an empty field counts as 0.
        if (count == 0 || totalScore == 0 || duration == 0 || count > totalScore)
        {
            tvCompleted.setClickable(false);
            tvCompleted.setAlpha(0.4f);
        } else
        {
            tvCompleted.setClickable(true);
            tvCompleted.setAlpha(1);
        }
    }

}
