/*
 * Reports changes of the soft keyboard by watching the activity window's layout. On each global
 * layout the window's visible frame is compared with the root view's height, and the listener is
 * called only when the derived keyboard height differs from the last one reported.
 * observeSoftKeyboard must come first to register the layout listener, and unobserverSoftBoard
 * removes it again given the same activity.
 */
package com.briretix.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/** 观察软键盘的弹出与收起：可见区域比窗口矮出屏幕高度的 1/5 以上即视为键盘弹出，高度为两者之差。 */
public class SoftKeyboardUtil {

    public interface OnSoftKeyboardChangeListener {
        void onSoftKeyBoardChange(int height, boolean visible);
    }

    private OnSoftKeyboardChangeListener mListener;
    /**
     * -1 never equals a computed height, so the first layout always reports.
     */
    private int mLastHeight = -1;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    public void setListener(OnSoftKeyboardChangeListener listener) {
        mListener = listener;
    }

    public void observeSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        final View decorView = activity.getWindow().getDecorView();
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decorView.getWindowVisibleDisplayFrame(rect);
                int screenHeight = decorView.getRootView().getHeight();
                int keyboardHeight = Math.max(0, screenHeight - rect.bottom);
                // Example: a root 2000 px high with visible bottom 1200 gives 800, above 400, so
                // it is reported as visible with 800. A bottom of 1900 gives 100, which is
                // reported as hidden with height 0.
                boolean visible = keyboardHeight > screenHeight / 5;
                int height = visible ? keyboardHeight : 0;
                if (height != mLastHeight) {
                    mLastHeight = height;
                    if (mListener != null) {
                        mListener.onSoftKeyBoardChange(height, visible);
                    }
                }
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    /** Stops observing the activity's keyboard. */
    public void unobserverSoftBoard(Activity activity) {
        if (activity != null && mLayoutListener != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        }
        mLayoutListener = null;
    }
}
