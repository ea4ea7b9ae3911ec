/*
 * The base of an avatar tile: builds its views through initView, keeps the bound user, turns taps
 * into singleTap and doubleTap, and feeds the engine's speaker volumes to onVolumeChange while the
 * tile is attached. The views it declares are resolved by the subclass's layout.
 */
package cn.briretix.prtcw.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briretix.prtcw.Engines;
import cn.briretix.prtcw.model.User;
import cn.briretix.rtcs.BaseEngine;
import cn.briretix.rtcs.IEngineEventHandler;
import cn.briretix.rtcs.IEngineEventHandler2;

import autodispose2.ScopeProvider;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.Map;

public abstract class BaseHeaderView extends FrameLayout {
    protected static final String TAG = "HeaderView";

    protected User mUser;
    protected FrameLayout videoContainer;
    protected View clRoot, bgFull, leftTopLayout, rightTopLayout, micStateBg;
    protected TextView tvName;
    protected ImageView ivRole, micState, cameraState, cameraOff, btnMirror;
    protected VoiceView voiceView;
    protected NetworkStateView networkStateView;
    protected GestureDetector mGestureDetector;
    /** Set while a double tap is handled, so that the finger up does not count as a drag. */
    protected boolean isDoubleTap;
    protected boolean isShowVoice = true;

    protected final GestureDetector.SimpleOnGestureListener mOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            singleTap();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            isDoubleTap = true;
            doubleTap();
            return true;
        }
    };

    private final Consumer<Map<String, Integer>> volumeListener = levels -> post(() -> onVolumeChange(levels));

    public BaseHeaderView(Context context) {
        this(context, null);
    }

    public BaseHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    protected abstract void initView(Context context);

    protected abstract void singleTap();

    protected abstract void doubleTap();

    protected abstract void onVolumeChange(Map<String, Integer> levelMap);

    public abstract boolean isDark();

    public void bindUser(User user) {
        mUser = user;
    }

    public User getUser() {
        return mUser;
    }

    public void updateMirror(boolean bMirror) {
        if (mUser != null) {
            mUser.isMirror = bMirror;
        }
        if (btnMirror != null) {
            btnMirror.setSelected(bMirror);
        }
    }

    public void onThemeChange(boolean isDark) {
    }

    /** In the strip the tile shows no control layout of its own (its popup carries the buttons). */
    public boolean isShowControlView() {
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Engines.engine instanceof BaseEngine) {
            ((BaseEngine) Engines.engine).getEventHandler().subscribeVolumeStats(ScopeProvider.UNBOUND, volumeListener);
        }
    }

    /** Leaves the engine's volumes and the engine's video view behind. */
    protected void reset() {
        if (Engines.engine instanceof BaseEngine) {
            IEngineEventHandler handler = ((BaseEngine) Engines.engine).getEventHandler();
            if (handler instanceof IEngineEventHandler2) {
                ((IEngineEventHandler2) handler).unsubscribeVolumeStats(volumeListener);
            }
        }
        if (videoContainer != null) {
            videoContainer.removeAllViews();
        }
    }
}
