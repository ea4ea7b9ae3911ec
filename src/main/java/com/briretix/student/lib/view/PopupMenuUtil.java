/*
 * Shows a full-screen popup menu over the navigation's add button. In the popup, an add icon
 * rotates and four NavButtons slide into place with translationY animations. show() must run
 * first: it stores the context, the navigation and the parent button, and rebuilds the popup view
 * on every call. Tapping a menu entry clears that entry's badge in the view and in persisted
 * settings and asks the navigation to switch section. It then runs rlClickAction, which animates
 * the buttons away and closes the window 300 ms later.
 */
package com.briretix.student.lib.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.briretix.yxt.commonui.button.NavButton;
import cn.briretix.yxt.util.sp.SpUtil;

import com.briretix.student.lib.MainApplication;
import com.briretix.student.lib.R;
import com.briretix.student.lib.app.navigation;

public class PopupMenuUtil {

    private static final String TAG = PopupMenuUtil.class.getSimpleName();

    /**
     * Action codes handed to MViewClick; each control gets one, and onClick branches on it.
     */
    private final static int IMAGE_ADD = 0;
    private final static int LESS = 1;
    private final static int HOMEWORK = 2;
    private static final int NOW_CLASSROOM = 3;
    private final static int TUTOR = 4;
    private final static int DISMISS_POP = 5;

    /**
     * Overwritten on every show call.
     */
    public Context mContext;
    private PopupWindow popupWindow;
    private View rootVew;

    private NavButton nb_Less;
    private NavButton nb_Homework;
    private NavButton nb_Tutor;
    private NavButton nb_NowClass;
    /**
     * The parent passed to show, cast to NavButton. Its badge is recomputed whenever the menu
     * closes through rlClickAction.
     */
    private NavButton nb_add;

    public navigation navigationInstace;

    /**
     * The keyframes are created on the first createView and reused for every later show.
     */
    float[] animatorProperty = null;
    private ImageView imageAdd;

    /**
     * The holder class is initialized only on first access, and JVM class initialization
     * guarantees a single instance.
     */
    public static PopupMenuUtil getInstance() {
        return MenuUtilHolder.INSTANCE;
    }

    private static class MenuUtilHolder {
        public static PopupMenuUtil INSTANCE = new PopupMenuUtil();
    }

    /**
     * 创建 rootView
     */
    private void createView(Context context) {
        // A new PopupWindow is built on each call and replaces the previous reference.
        rootVew = LayoutInflater.from(context).inflate(R.layout.popup_window_layout, null);
        popupWindow = new PopupWindow(rootVew, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Being focusable, with a background drawable set and outside touches enabled, lets a
        // touch outside the content dismiss the window.
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);

        if (animatorProperty == null) {
            // translationY keyframes: each button starts 630 below its place, moves up through 60,
            // overshoots to -30, and settles at 0.
            animatorProperty = new float[]{630.0F, 60.0F, -30.0F, -30.0F, 0.0F};
        }

        initLayout(context);
    }

    /**
     * 初始化控件
     */
    private void initLayout(Context context) {
        imageAdd = (ImageView) rootVew.findViewById(R.id.pop_add_image);
        nb_Less = (NavButton) rootVew.findViewById(R.id.nb_less_menu);
        nb_Homework = (NavButton) rootVew.findViewById(R.id.nb_homework_menu);
        nb_NowClass = (NavButton) rootVew.findViewById(R.id.nb_nowclass_mune);
        nb_Tutor = (NavButton) rootVew.findViewById(R.id.nb_tutor_menu);
        View rl_Dismiss = rootVew.findViewById(R.id.dismiss_pop);
        rl_Dismiss.setOnClickListener(new MViewClick(DISMISS_POP, context));

        // Badges are read from SpUtil under the same keys that MViewClick clears through
        // MainApplication.setShowNews.
        nb_Less.showNews(SpUtil.INSTANCE.getShowNews("action show news less"));
        nb_Tutor.showNews(SpUtil.INSTANCE.getShowNews("action show news tutor"));
        nb_Homework.showNews(SpUtil.INSTANCE.getShowNews("action show news ZY"));
        nb_NowClass.showNews(SpUtil.INSTANCE.getShowNews("action show news liveclass"));

        imageAdd.setOnClickListener(new MViewClick(IMAGE_ADD, context));
        nb_Less.setOnClickListener(new MViewClick(LESS, context));
        nb_Homework.setOnClickListener(new MViewClick(HOMEWORK, context));
        nb_NowClass.setOnClickListener(new MViewClick(NOW_CLASSROOM, context));
        nb_Tutor.setOnClickListener(new MViewClick(TUTOR, context));
    }

    /**
     * 打开 popupWindow 时的动画
     */
    private void openPopupWindowAction() {
        // The icon turns from 0 to 90 degrees in 200 ms while the buttons slide in.
        ObjectAnimator oan = ObjectAnimator.ofFloat(imageAdd, "rotation", 0, 90);
        oan.setDuration(200);
        oan.start();
        // The outer buttons take 500 ms and the inner two 430 ms, so the inner ones settle first.
        startAnimation(nb_Less, 500, animatorProperty);
        startAnimation(nb_Homework, 430, animatorProperty);
        startAnimation(nb_NowClass, 430, animatorProperty);
        startAnimation(nb_Tutor, 500, animatorProperty);
    }

    /**
     * 点击"+"按钮时执行的事件
     */
    public void rlClickAction() {
        if (imageAdd != null) {
            nb_add.showNews(SpUtil.INSTANCE.getShowNews("action show news less") || SpUtil.INSTANCE.getShowNews("action show news tutor") || SpUtil.INSTANCE.getShowNews("action show news ZY") || SpUtil.INSTANCE.getShowNews("action show news liveclass"));
            ObjectAnimator oan = ObjectAnimator.ofFloat(imageAdd, "rotation", 135, 0);
            oan.setDuration(300);
            oan.start();

            // The buttons move down 380 over 200–300 ms. close() is posted after 300 ms, matching
            // the longest close animation.
            int distance = 380;
            closeAnimation(nb_Less, 300, distance);
            closeAnimation(nb_Homework, 200, distance);
            closeAnimation(nb_NowClass, 200, distance);
            closeAnimation(nb_Tutor, 300, distance);

            imageAdd.postDelayed(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            }, 300);
        }
    }

    /**
     * popupWindow 展示
     */
    public void show(Context context, View parent, navigation navigationInstace) {
        mContext = context;
        this.navigationInstace = navigationInstace;
        nb_add = (NavButton) parent;
        createView(context);
        if (popupWindow != null && !popupWindow.isShowing()) {
            // A gravity of 0 at offset (0,0), with MATCH_PARENT size, covers the parent's window.
            popupWindow.showAtLocation(parent, 0, 0, 0);
            openPopupWindowAction();
        }
    }

    /**
     * 关闭 popupWindow
     */
    public void close() {
        // The field is nulled after dismissing, so isShowing reports false and the next show
        // builds a fresh window.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * 是否打开
     */
    public boolean isShowing() {
        // popupWindow is null before the first show and after close.
        if (popupWindow == null) {
            return false;
        } else {
            return popupWindow.isShowing();
        }
    }

    /**
     * 控件点击事件
     */
    private class MViewClick implements View.OnClickListener {

        public int index = 0;
        public Context context;

        public MViewClick(int index, Context context) {
            this.index = index;
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            // Each menu entry clears its persisted flag, calls the matching navigation method,
            // then runs the same close sequence as the add icon.
            if (index == IMAGE_ADD) {
                rlClickAction();
            } else if (index == LESS) {
                nb_Less.showNews(false);
                MainApplication.getApplication().setShowNews("action show news less", false);
                navigationInstace.checkLess();
                rlClickAction();
            } else if (index == HOMEWORK) {
                nb_Homework.showNews(false);
                MainApplication.getApplication().setShowNews("action show news ZY", false);
                navigationInstace.checkHomework();
                rlClickAction();
            } else if (index == NOW_CLASSROOM) {
                nb_NowClass.showNews(false);
                MainApplication.getApplication().setShowNews("action show news liveclass", false);
                navigationInstace.checkNowClassroom();
                rlClickAction();
            } else if (index == TUTOR) {
                nb_Tutor.showNews(false);
                MainApplication.getApplication().setShowNews("action show news tutor", false);
                navigationInstace.checkTutor();
                rlClickAction();
            } else if (index == DISMISS_POP) {
                // Dismisses immediately, with no close animation.
                if (isShowing())
                    popupWindow.dismiss();
            }
        }
    }

    /**
     * 关闭时动画，只限位移
     */
    private void closeAnimation(View view, int time, int distance) {
        // Moves the view from its resting position down by distance.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0, distance);
        animator.setDuration(time);
        animator.start();
    }

    /**
     * 开启时动画，只限位移
     */
    private void startAnimation(View view, int milliseconds, float[] startPosition) {
        // The array is passed as varargs keyframes, so the duration spans the whole sequence.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", startPosition);
        animator.setDuration(milliseconds);
        animator.start();
    }

}
