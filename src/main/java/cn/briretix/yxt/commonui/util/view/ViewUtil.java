/*
 * Static helpers for views: visibility changes, adding and removing lists of views, finding a
 * view's offset inside an ancestor, click debouncing, showing and hiding the keyboard, and
 * dp/px/sp conversions. The int conversions round by adding 0.5 before truncating, while the float
 * variants add the 0.5 but keep the fraction. Most conversions return the input unchanged when the
 * context is null. showKeyboardWithWindowFocusCheck polls on the EditText's message queue and ends
 * in focusShowKeyboard, and ScreenUtils uses dp2px for its bubble checks.
 */
package cn.briretix.yxt.commonui.util.view;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import cn.briretix.yxt.util.array.ArrayUtil;
import cn.briretix.yxt.util.logger.YXTLog;

import java.util.List;

/**
 * Andoid中View相关帮助类
 */
public class ViewUtil {
    private static final String TAG = ViewUtil.class.getSimpleName();
    /**
     * getLocationInView compares each visited view's class text against this before adding that
     * view's offset.
     */
    private static final String FRAGMENT_CON = "NoSaveStateFrameLayout";
    /**
     * 是否是长按
     */
    public static boolean isLongPress(float x, float y, MotionEvent upEvent) {
        // The thresholds are raw: x and y are the down coordinates, and both moves must be within
        // 10 units. Example: moving 4 and 6 after 620 ms returns true, but the same move after 450
        // ms returns false.
        if(upEvent==null)return  false;
        final float dx = Math.abs(upEvent.getX() - x);
        final float dy = Math.abs(upEvent.getY() - y);
        // getDownTime is the time of the gesture's original down event, so this is the press
        // duration.
        long time = upEvent.getEventTime() - upEvent.getDownTime();
        return dx <= 10 && dy <= 10 && time >= 500;
    }

    /**
     * 设置view显示隐藏
     * @param view View
     * @param visibility 同View对应方法一致
     */
    public static void setVisibility(View view, int visibility) {
        // A null view is ignored, and an unchanged value skips the setter entirely.
        if(view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * 设置view显示隐藏
     *
     * @param view   View
     * @param isShow 是否显示
     */
    public static void setVisibility(View view, boolean isShow) {
        // false maps to GONE rather than INVISIBLE, so a hidden view gives up its space in layout.
        setVisibility(view, isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 获取view在另一个view中的位置
     */
    public static Rect getLocationInView(View child, View parent) {
        // The walk starts at parent and climbs its ancestors until it meets child, so child must
        // be parent itself or one of parent's ancestors. The rect places parent relative to child
        // and uses parent's measured size.
        if (parent == null || child == null) {
            throw new IllegalArgumentException("parent and child can not be null .");
        }

        Context context = parent.getContext();
        View decorView = null;
        if (context instanceof Activity) {
            decorView = ((Activity) context).getWindow().getDecorView();
        }

        View tmp = parent;
        Rect parentRect = new Rect();
        Rect tmpRect = new Rect();
        //获得parent对应的Rect
        if (parent == child) {
            // Same view: its hit rect, which is in its own parent's coordinates, is returned as
            // is.
            parent.getHitRect(parentRect);
            return parentRect;
        }

        // The loop stops at child or at the Activity's decor view. When the context is not an
        // Activity, decorView stays null, so only reaching child or a missing parent ends it.
        while (tmp != decorView && tmp != child) {
            YXTLog.i(TAG, "tmp class:" + tmp.getClass().getSimpleName());
            // The hit rect gives the view's bounds in its parent's coordinates, so adding each
            // left and top sums the offset level by level.
            tmp.getHitRect(tmpRect);
            YXTLog.i(TAG, "tmp hit Rect:" + tmpRect);
            if (!FRAGMENT_CON.equals(tmp.getClass().toString())) {
                parentRect.left += tmpRect.left;
                parentRect.top += tmpRect.top;
            }
            tmp = (View) tmp.getParent();
            // Running out of parents before meeting child means parent is not inside child's
            // hierarchy.
            if (tmp == null) {
                throw new IllegalArgumentException("the view is not showing in the window!");
            }
            // A scrolled ScrollView two levels up moves its content upward, so its scroll is
            // subtracted. Example: summed tops of 800 with scrollY 300 give 500.
            if (tmp.getParent() instanceof ScrollView) {
                int scrollY = ((ScrollView)tmp.getParent()).getScrollY();
                YXTLog.i(TAG, "scrollY:" + scrollY);
                parentRect.top -= scrollY;
            }
            if (tmp.getParent() instanceof HorizontalScrollView) {
                int scrollX = ((HorizontalScrollView) tmp.getParent()).getScrollX();
                YXTLog.i(TAG, "scrollX:" + scrollX );
                parentRect.left -= scrollX;
            }
            // When the next ancestor is a ViewPager, the walk jumps straight to it, so the page
            // view's own offset inside the pager is never added.
            if (tmp.getParent() != null && tmp.getParent() instanceof ViewPager) {
                tmp = (View) tmp.getParent();
            }
        }

        // The size comes from measured dimensions, so before a measure pass the rect has zero
        // width and height.
        parentRect.right = parentRect.left + parent.getMeasuredWidth();
        parentRect.bottom = parentRect.top + parent.getMeasuredHeight();
        return parentRect;
    }

    /**
     * 向ViewGroup中添加一组View
     *
     * @param parent ViewGroup
     * @param views View的list
     * @param <T> View或其子类
     */
    public static <T extends View> void addViews(ViewGroup parent, List<T> views) {
        if(parent == null) {
            YXTLog.d(TAG, "addViews ViewGroup is null");
            return;
        }
        // A null parent or an empty list only logs and returns, leaving the parent untouched.
        if(ArrayUtil.isEmpty(views)) {
            YXTLog.d(TAG, "addViews View List is empty");
            return;
        }
        // Null entries are skipped one by one. A view that already has a parent is still passed to
        // addView, which throws IllegalStateException for such a child.
        for (T label : views) {
            if(label != null) {
                parent.addView(label);
            } else {
                YXTLog.d(TAG, "addViews View is null");
            }
        }
    }

    /**
     * 向ViewGroup中添加一组View,注意只会添加没有父View的View，如果View有父View将不会进行添加。
     *
     * @param parent ViewGroup
     * @param views View的list
     * @param <T> View或其子类
     */
    public static <T extends View> void addViewsWithoutParent(ViewGroup parent, List<T> views) {
        if(parent == null) {
            YXTLog.d(TAG, "addViewsWithoutParent ViewGroup is null");
            return;
        }
        if(ArrayUtil.isEmpty(views)) {
            YXTLog.d(TAG, "addViewsWithoutParent View List is empty");
            return;
        }
        for (T label : views) {
            // Views attached elsewhere are skipped rather than moved, which avoids the exception
            // addView throws for a child that already has a parent.
            if(label != null && (label.getParent() == null)) {
                parent.addView(label);
            } else {
                YXTLog.d(TAG, "addViewsWithoutParent View is null or has parent");
            }
        }
    }

    /**
     * 向ViewGroup中移除一组View
     *
     * @param parent ViewGroup
     * @param views View的list
     * @param <T> View或其子类
     */
    public static <T extends View> void removeViews(ViewGroup parent, List<T> views) {
        if(parent == null) {
            YXTLog.d(TAG, "removeViews ViewGroup is null");
            return;
        }
        if(ArrayUtil.isEmpty(views)) {
            YXTLog.d(TAG, "removeViews View List is empty");
            return;
        }
        for (T label : views) {
            if(label != null) {
                parent.removeView(label);
            } else {
                YXTLog.d(TAG, "removeViews View is null");
            }
        }
    }

    /**
     * 无回调的Animation取消
     *
     * @param animator Animation
     */
    public static void cancelAnimationWithoutCallbacks(Animator animator) {
        if (animator != null) {
            // Listeners are removed first, so cancel() does not deliver cancel or end callbacks to
            // them.
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    /**
     * 对控件进行防抖，一秒钟内禁止响应点击，不仅可以用来在初始化时添加防抖，在某些特殊操作时也可以使用。
     * */
    public static void disallowClick(View view){
        if(view == null){
            return;
        }
        view.setEnabled(false);
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, normally the main thread. Each call posts its own re-enable. Example: calls at
        // 0 ms and 800 ms leave the view enabled again at 1000 ms, not at 1800 ms.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        } , 1000);
    }

    /*设置控件位置，将控件左外边距设置到某一指定的dp值*/
    public static void setLocation(View view ,Context context , float mleft){
        // The cast requires ConstraintLayout params, so any other parent type throws
        // ClassCastException. mleft is in dp and is converted with rounding.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)view.getLayoutParams();
        lp.leftMargin = dp2px(context , mleft);
        view.setLayoutParams(lp);
    }

    /**
     * 使focus控件弹起键盘
     * @param context 上下文
     */
    public static void focusShowKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state, so if the keyboard is already showing, this
        // call can hide it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 隐藏键盘
     *
     * @param activity 隐藏键盘的Activity
     */
    public static void hideKeyboard(Activity activity) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).
                hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(),
                        InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    /**
     * 显示键盘，判断activity窗口是否获得焦点，获得了焦点，再继续弹出键盘，最大轮询30次，轮询间隔100ms
     *
     * @param editText 需要弹出键盘的输入框
     * @param activity 处理软键盘的activity
     * @param context 上下文
     */
    public static void showKeyboardWithWindowFocusCheck(final EditText editText, final Activity activity,
                                                 final Context context) {
        if (editText == null || activity == null || context == null) {
            return;
        }
        // An array lets the anonymous Runnable change the count, because captured locals must be
        // effectively final.
        final int[] retryCount = {0};// 轮询次数
        //最大轮询30次，轮询间隔100ms
        final int maxRetryCount = 30;
        // The first check runs 100 ms after the call, once the EditText's queue handles the post.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                retryCount[0]++;
                // Runs 1 through 30 check focus, and run 31 logs and stops, so waiting lasts about
                // 3 seconds at most.
                if (retryCount[0] > maxRetryCount) {
                    YXTLog.w(TAG,"Exceeded the maximum number of retries("
                            + maxRetryCount + "),Stop trying to display the keyboard.");
                    return;
                }
                if (activity.hasWindowFocus()) {
                    if (editText.hasFocus()) {
                        focusShowKeyboard(context);
                    } else {
                        // If requestFocus does not give focus, for example to a non-focusable
                        // field, no keyboard is shown and no retry is scheduled.
                        editText.requestFocus();
                        if (editText.hasFocus()) {
                            focusShowKeyboard(context);
                        }
                    }
                } else {
                    // Retries happen only while the window lacks focus. Reposting the same
                    // Runnable keeps the shared counter.
                    editText.postDelayed(this, 100);
                }
            }
        }, 100);
    }

    // 根据手机的分辨率从 dp 的单位 转成为 px(像素)
    public static int dp2px(Context context, float dpValue) {
        // A null context logs and returns the value truncated to int, which behaves like a density
        // of 1.
        if (context == null) {
            YXTLog.d(TAG, "dp2px context is null");
        } else {
            float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 rounds positive results to the nearest pixel: 10dp at density 2.75 gives
            // 27.5 + 0.5 = 28.
            return (int) (dpValue * scale + 0.5f);
        }
        return (int) dpValue;
    }

    // 根据手机的分辨率从 dp 的单位 转成为 px(像素)
    public static float dp2px2(Context context, float dpValue) {
        if (context == null) {
            YXTLog.d(TAG, "dp2px2 context is null");
            return dpValue;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        // The 0.5 offset stays in the float result, so 10dp at density 2.0 returns 20.5, not 20.
        return (dpValue * scale + 0.5f);
    }

    // 根据手机的分辨率从 px(像素) 的单位 转成为 dp
    public static int px2dp(Context context, float pxValue) {
        if (context == null) {
            YXTLog.d(TAG, "px2dp context is null");
        } else {
            float scale = context.getResources().getDisplayMetrics().density;
            // Example: 28px at density 2.75 is 10.18, plus 0.5 truncates to 10.
            return (int) (pxValue / scale + 0.5f);
        }
        return (int) pxValue;
    }

    //获取像素值对应的dp值
    public static int px2dip(Context context , int px){
        // Same rounding as px2dp but with int input and no null fallback, so the context must be
        // non-null.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(px/scale + 0.5f);
    }

    /**
     * 将px值转换为dip或dp值，保证尺寸大小不变
     */
    public static float px2dp2(Context context, float pxValue) {
        if (context == null) {
            YXTLog.d(TAG, "px2dp2 context is null");
            return pxValue;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        // The 0.5 offset stays in the result, so 20px at density 2.0 returns 10.5.
        return (pxValue / scale + 0.5f);
    }

    //获取px对应的sp值
    public static int px2sp(Context context, float pxValue) {
        // scaledDensity includes the user's font size setting, so results change with the system
        // font scale. There is no null fallback here.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    //获取sp对应的px值
    public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Example: 14sp at scaledDensity 3.3 is 46.2, plus 0.5 truncates to 46.
        return (int) (spValue * fontScale + 0.5f);
    }


}
