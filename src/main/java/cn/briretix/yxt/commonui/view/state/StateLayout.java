/*
 * A container that shows its own children (the content) or, in their place, one of three states:
 * loading (a spinner), empty (an image, a message and an optional retry button) and error (an
 * image and a "tap to retry" message). The state views are built in code the first time they are
 * needed; a tap on the empty or error view goes to the empty click listener.
 */
package cn.briretix.yxt.commonui.view.state;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.briretix.yxt.commonui.R;

public class StateLayout extends FrameLayout {

    private LinearLayout mEmptyView;
    private ImageView mEmptyImage;
    private TextView mEmptyText;
    private TextView mEmptyTry;
    private ProgressBar mLoadingView;
    private LinearLayout mErrorView;
    private OnClickListener mEmptyClickListener;
    private View mCustomEmptyView;

    public StateLayout(Context context) {
        super(context);
    }

    public StateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean isStateView(View child) {
        return child == mEmptyView || child == mLoadingView || child == mErrorView;
    }

    /** Shows one state view (or the content when null) and hides everything else. */
    private void show(View state) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isStateView(child)) {
                child.setVisibility(child == state ? VISIBLE : GONE);
            } else {
                child.setVisibility(state == null ? VISIBLE : GONE);
            }
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private LinearLayout column() {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        column.setOnClickListener(v -> {
            if (mEmptyClickListener != null) {
                mEmptyClickListener.onClick(v);
            }
        });
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return column;
    }

    private TextView text(LinearLayout parent, int color) {
        TextView text = new TextView(getContext());
        text.setTextColor(color);
        text.setTextSize(14);
        text.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(12);
        parent.addView(text, params);
        return text;
    }

    /** The empty view, built on first use. */
    public View getmEmptyView() {
        if (mEmptyView == null) {
            mEmptyView = column();
            mEmptyImage = new ImageView(getContext());
            mEmptyImage.setImageResource(R.drawable.commonui_ic_state_empty);
            mEmptyView.addView(mEmptyImage, new LinearLayout.LayoutParams(dp(160), dp(160)));
            mEmptyText = text(mEmptyView, 0xFF8F959E);
            mEmptyTry = text(mEmptyView, 0xFF2F7BFF);
            mEmptyTry.setVisibility(GONE);
            mEmptyView.setVisibility(GONE);
        }
        return mEmptyView;
    }

    public void showContent() {
        show(null);
    }

    public void showLoading() {
        if (mLoadingView == null) {
            mLoadingView = new ProgressBar(getContext());
            addView(mLoadingView, new LayoutParams(dp(40), dp(40), Gravity.CENTER));
        }
        show(mLoadingView);
    }

    public void showEmpty(String msg) {
        getmEmptyView();
        mEmptyText.setText(msg == null || msg.isEmpty() ? getContext().getString(R.string.commonui_state_empty) : msg);
        mEmptyTry.setVisibility(GONE);
        show(mEmptyView);
    }

    public void showEmpty(int msgRes) {
        showEmpty(getContext().getString(msgRes));
    }

    /** The empty state with the caller's own message, and the custom empty view under it when one is set. */
    public void showEmptyCustom(String msg) {
        showEmpty(msg);
        if (mCustomEmptyView != null && mCustomEmptyView.getParent() == null) {
            mEmptyView.addView(mCustomEmptyView);
        }
    }

    /** Inflates the layout as the view shown under the message of showEmptyCustom and returns it. */
    public View setCustomEmptyView(int layoutRes) {
        mCustomEmptyView = android.view.LayoutInflater.from(getContext()).inflate(layoutRes, null, false);
        return mCustomEmptyView;
    }

    /** Whether the empty state is the one shown. */
    public boolean isEmpty() {
        return mEmptyView != null && mEmptyView.getVisibility() == VISIBLE;
    }

    /** The empty state with a hint text. */
    public void showEmptyText(int textRes) {
        showEmpty(getContext().getString(textRes));
    }

    /** Adds a retry button (tryText) under the empty message; a tap goes to the empty click listener. */
    public void showEmptyWithTry(String tryText) {
        getmEmptyView();
        mEmptyTry.setText(tryText);
        mEmptyTry.setVisibility(VISIBLE);
        mEmptyTry.setOnClickListener(v -> {
            if (mEmptyClickListener != null) {
                mEmptyClickListener.onClick(v);
            }
        });
        show(mEmptyView);
    }

    public void showError() {
        if (mErrorView == null) {
            mErrorView = column();
            ImageView image = new ImageView(getContext());
            image.setImageResource(R.drawable.commonui_ic_state_error);
            mErrorView.addView(image, new LinearLayout.LayoutParams(dp(160), dp(160)));
            text(mErrorView, 0xFF8F959E).setText(R.string.commonui_state_error);
        }
        show(mErrorView);
    }

    public StateLayout setEmptyImage(int drawableRes) {
        getmEmptyView();
        mEmptyImage.setImageResource(drawableRes);
        return this;
    }

    public void setEmptyDrawable(Drawable drawable) {
        getmEmptyView();
        mEmptyImage.setImageDrawable(drawable);
    }

    public void setEmptyImageSize(int width, int height) {
        getmEmptyView();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mEmptyImage.getLayoutParams();
        params.width = width;
        params.height = height;
        mEmptyImage.setLayoutParams(params);
    }

    public void setEmptyClickListener(OnClickListener listener) {
        mEmptyClickListener = listener;
    }
}
