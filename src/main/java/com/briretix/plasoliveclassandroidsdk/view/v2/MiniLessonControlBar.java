/*
 * Hosts a draggable floating menu whose toggle button rotates and shows or hides the preview,
 * draft, finish and settings buttons one at a time. Child views are looked up and wired in
 * onAttachedToWindow, so every other method that touches them expects the bar to be attached
 * first. onMenuOpen flips the expanding flag as soon as an animation starts, and
 * StatusBarAnimation reads enablePreview and enableDraft to decide which buttons it animates.
 * Touches are intercepted to move the bar with translations kept inside the parent, and a drag
 * longer than 5 pixels stops the touched child from completing its click.
 */
package com.briretix.plasoliveclassandroidsdk.view.v2;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.briretix.plasoliveclassandroidsdk.R;

import java.util.ArrayList;

public class MiniLessonControlBar extends LinearLayout {

    /**
     * Child buttons found by id in onAttachedToWindow; they are null until then.
     */
    View vMenuOpen;
    View vPreview;
    View vDraft;
    View vFinish;
    View vSettings;

    /**
     * down* hold the raw position of ACTION_DOWN, move* the last position accepted on each axis,
     * and translation* the translation currently applied to the bar.
     */
    private float downX, downY, translationX, translationY, moveX, moveY;
    private boolean isMoveAction;
    private SettingPopupWindow settingsWindow;

    /**
     * True while the menu is open or opening; it starts true, so the bar counts as expanded until
     * the toggle is first clicked.
     */
    private boolean expanding = true;

    private boolean enablePreview = true, enableDraft = true;
    private Callback callback;

    /**
     * Opens or closes the menu after mills milliseconds by clicking the toggle, and does nothing
     * if the menu already has the requested state. A touch down or detaching from the window
     * cancels the pending click.
     */
    public void expandDelay(boolean expand, long mills) {
        if (expanding == expand) {
            return;
        }
        handler.postDelayed(expandRunnable,mills);
    }

    public MiniLessonControlBar(Context context) {
        super(context);
    }

    public MiniLessonControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiniLessonControlBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MiniLessonControlBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Bound to the thread that builds the view; it posts the delayed toggle.
     */
    private Handler handler = new Handler();

    private Runnable expandRunnable = new Runnable() {
        @Override
        public void run() {
            vMenuOpen.performClick();
        }
    };

    /**
     * The flag is always stored, but the visibility changes at once only while expanded; otherwise
     * the next expansion reads the flag when it picks which buttons to show.
     */
    public void enablePreview(boolean enablePreview) {
        this.enablePreview = enablePreview;
        if (vPreview != null && expanding) {
            vPreview.setVisibility(enablePreview ? VISIBLE : GONE);
        }
    }

    public void enableDraft(boolean enableDraft) {
        this.enableDraft = enableDraft;
        if (vDraft != null && expanding) {
            vDraft.setVisibility(enableDraft ? VISIBLE : GONE);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        vMenuOpen = findViewById(R.id.menu_open);
        vPreview = findViewById(R.id.course_preview);
        vDraft = findViewById(R.id.save_draft);
        vFinish = findViewById(R.id.finish);
        vSettings = findViewById(R.id.settings);

        vPreview.setOnClickListener(this::onCoursePreview);
        vDraft.setOnClickListener(this::onSaveDraft);
        vFinish.setOnClickListener(this::onFinishCourse);
        vSettings.setOnClickListener(this::onSettings);
        vMenuOpen.setOnClickListener(this::onMenuOpen);

        // Applies enable flags set before attach; the other buttons keep their layout visibility.
        vPreview.setVisibility(enablePreview ? View.VISIBLE : View.GONE);
        vDraft.setVisibility(enableDraft ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(expandRunnable);
    }

    public void onCoursePreview(View v) {
        if (callback != null) {
            callback.onPreview();
        }
    }

    public void onSaveDraft(View v) {
        if (callback != null) {
            callback.onDraft();
        }
    }

    public void onFinishCourse(View v) {
        if (callback != null) {
            callback.onFinish();
        }
    }

    /**
     * Builds the settings popup lazily on first use; each later click toggles it between shown and
     * dismissed.
     */
    public void onSettings(View v) {
        if (settingsWindow != null) {
            if (settingsWindow.isShowing()) {
                settingsWindow.dismiss();
            } else {
                settingsWindow.showMinLisess(v);
            }
        } else {
            settingsWindow = new SettingPopupWindow(getContext());
            settingsWindow.showMinLisess(v);
            settingsWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }
    }

    /**
     * The state flips before any frame runs, so expanding already holds the target state while
     * buttons are still changing frame by frame.
     */
    public void onMenuOpen(View v) {
        StatusBarAnimation animation = new StatusBarAnimation(!expanding);
        // fillAfter keeps the final rotation on the toggle, and the 150 ms linear timing makes the
        // buttons change at even steps.
        animation.setFillAfter(true);
        animation.setDuration(150);
        animation.setRepeatCount(0);
        animation.setInterpolator(new LinearInterpolator());
        vMenuOpen.startAnimation(animation);
        expanding = !expanding;
    }

    /**
     * Sets every enabled button to the final visibility in one pass; disabled preview and draft
     * buttons are left untouched.
     */
    private void animationEnd(boolean expanded) {
        int visibility = expanded ? VISIBLE : GONE;
        if (enablePreview) {
            vPreview.setVisibility(visibility);
        }
        if (enableDraft) {
            vDraft.setVisibility(visibility);
        }
        vFinish.setVisibility(visibility);
        vSettings.setVisibility(visibility);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // A new gesture resets the move flag and cancels any delayed toggle, so the menu does
            // not change under the finger.
            case MotionEvent.ACTION_DOWN:
                moveX = downX = ev.getRawX();
                moveY = downY = ev.getRawY();
                isMoveAction = false;
                handler.removeCallbacks(expandRunnable);
                break;
            case MotionEvent.ACTION_MOVE:
                // Each axis is clamped on its own: the move is kept only if the bar stays inside
                // its parent, and the reference point advances only when the move is kept. For
                // example, with translationX 0, moveX 100 and a raw x of 130, offsetX is 30 and is
                // applied if getLeft()+30 > 0 and getRight()+30 fits within the parent width.
                float offsetX = translationX + ev.getRawX() - moveX;
                if (getLeft() + offsetX > 0 && getRight() + offsetX <= ((View) getParent()).getWidth()) {
                    translationX = offsetX;
                    setTranslationX(offsetX);
                    moveX = ev.getRawX();
                }
                float offsetY = translationY + ev.getRawY() - moveY;
                if (getTop() + offsetY >= 0 && getBottom() + offsetY <= ((View) getParent()).getHeight()) {
                    translationY = offsetY;
                    setTranslationY(offsetY);
                    moveY = ev.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
                // More than 5 pixels from the down point on either axis counts as a drag;
                // returning true then sends ACTION_CANCEL to the touched child, so its click does
                // not complete.
                isMoveAction = Math.abs(ev.getRawX() - downX) > 5 || Math.abs(ev.getRawY() - downY) > 5;

                break;
            default:
                break;
        }
        if (isMoveAction) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onPreview();

        void onDraft();

        void onFinish();

        void onMuteMic(boolean mute);
    }

    /**
     * Rotates the toggle about its centre, 0 to 180 degrees when expanding and 180 to 360 when
     * collapsing, and changes button visibility in step with the rotation.
     */
    private class StatusBarAnimation extends RotateAnimation {

        private ArrayList<View> viewArray = new ArrayList<>();
        private boolean toExpand;

        public StatusBarAnimation(boolean toExpand) {
            super(toExpand ? 0 : 180, toExpand ? 180 : 360, RELATIVE_TO_SELF, 0.5f, RELATIVE_TO_SELF, 0.5f);
            this.toExpand = toExpand;

            // The list is built once per animation from the flags at that moment, in the order
            // preview, draft, finish, settings.
            if (enablePreview) viewArray.add(vPreview);
            if (enableDraft) viewArray.add(vDraft);

            viewArray.add(vFinish);
            viewArray.add(vSettings);
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            // Splits the 0 to 100 progress into equal slots, one per button. With four buttons the
            // slot is 25, so at 0.3 progress the index is 30/25 = 1: collapsing hides the second
            // button, while expanding maps it to 4-1-1 = 2 and shows the third, so buttons appear
            // from the last back to the first. The last frame (100/25 = 4) stays in the last slot.
            int index = Math.min((int) (interpolatedTime * 100) / (100 / viewArray.size()), viewArray.size() - 1);
            if (toExpand) {
                index = viewArray.size() - 1 - index;
            }

            if (index >= 0 && index < viewArray.size()) {
                viewArray.get(index).setVisibility(toExpand ? VISIBLE : GONE);

                // On the last frame the final visibility is applied to all buttons at once, so a
                // button whose slot fell between two frames ends right too.
                if (interpolatedTime == 1.0f) {
                    animationEnd(toExpand);
                }
            }
        }
    }

}
