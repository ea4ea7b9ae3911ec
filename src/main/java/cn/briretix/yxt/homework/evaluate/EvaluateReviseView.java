/*
 * Renders a tappable checkbox with a caption for the homework revise option. Tapping the checkbox
 * reports the new value to the listener and then flips the stored state, while applyMode sets the
 * caption and the checked state from a default setting and a label. setZyj shows or hides the
 * whole view based on a caller flag combined with an organisation setting.
 */
package cn.briretix.yxt.homework.evaluate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.briretix.yxt.homework.R;
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil;
import cn.briretix.yxt.util.logger.YXTLog;

public class EvaluateReviseView extends RelativeLayout {
    private static final String TAG = "EvaluateReviseView";
    private ImageView imageRevision;
    private TextView tvRevision;

    private Listener mListener;
    private boolean mSelected = false;

    public EvaluateReviseView(Context context) {
        // The shorter constructors chain down, passing null attributes and -1 as the style
        // arguments, so every path runs init.
        this(context,null);
    }

    public EvaluateReviseView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public EvaluateReviseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,-1);
    }

    public EvaluateReviseView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Inflates the layout straight into this RelativeLayout, so the ids found below are
        // children of this view.
        LayoutInflater.from(context).inflate(R.layout.homework_widget_evaluate_revise_view, this);
        imageRevision = findViewById(R.id.imageRevision);
        tvRevision = findViewById(R.id.tvRevision);

        imageRevision.setOnClickListener(view -> {
            if (null != mListener) {
                // The listener receives the value the checkbox is about to take; mSelected still
                // holds the old value while the callback runs.
                mListener.onSelected(!mSelected);
            }
            setSelected(!mSelected);
        });
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * 按默认修订状态显示文案；当前标签与默认状态不同时为选中态。
     */
    public void applyMode(boolean defaultNoRevise, boolean labelRevise) {
        // Checked only when the label disagrees with the default: a default of "no revise" with
        // labelRevise false gives checked true, while true and true gives false.
        boolean selected = labelRevise != defaultNoRevise;
        // The caption names the non-default choice, so a default of "no revise" shows the
        // need-revision text.
        tvRevision.setText(defaultNoRevise ? R.string.need_revision : R.string.no_need_revision);
        setSelected(selected);
        YXTLog.i(TAG, "applyMode defaultNoRevise=" + defaultNoRevise
                + " revisionLabel=" + labelRevise + " checked=" + selected);
    }

    public void setZyj(Boolean hideRevise) {
        // hideRevise is unboxed here, so it must be non-null; the view is visible only when it is
        // false and the organisation setting enables revising.
        setVisibility((!hideRevise && OrgSettingUtil.Companion.getInstance().getEnableZuoyeRevise())
                ? VISIBLE
                : GONE);
    }

    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;
        imageRevision.setImageResource(selected ? R.drawable.ic_square_selected : R.drawable.ic_square_normal);
    }

    public interface Listener {
        void onSelected(boolean selected);
    }
}
