/*
 * Renders one participant's video tile in the horizontal avatar strip, and lets a manager drag,
 * pinch, double-tap or resize it out onto the whiteboard area. User state arrives through bindUser
 * and updateHeadState, which refresh the video container, mic meter, score, fix icons and border.
 * User actions become command objects sent with FlutterApi.noticeCmd. Geometry leaves as
 * HeaderLocation values through sendLocation and incoming positions are applied by
 * onLocationChanged, while mLastHeaderLocation and ratio carry size state between gestures. The
 * button fields are shared between the in-tile control layout and the popup window, and whichever
 * of initControlLayout or initPopupView ran last decides which views they point at.
 */
package cn.briretix.prtcw.views.horizontallist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import cn.briretix.prtcw.Engines;
import cn.briretix.prtcw.FlutterApi;
import cn.briretix.prtcw.ObserverManager;
import cn.briretix.prtcw.R;
import cn.briretix.prtcw.UpimeHelper;
import cn.briretix.prtcw.UserManager;
import cn.briretix.prtcw.cmd.DisableCmd;
import cn.briretix.prtcw.cmd.EnableCmd;
import cn.briretix.prtcw.cmd.HeaderFixCmd;
import cn.briretix.prtcw.cmd.HeaderLocCmd;
import cn.briretix.prtcw.cmd.LiveConnectDownCmd;
import cn.briretix.prtcw.cmd.MirrorChangeCmd;
import cn.briretix.prtcw.cmd.NativeViewDetachedCmd;
import cn.briretix.prtcw.cmd.ScoreCmd;
import cn.briretix.prtcw.cmd.ToastCmd;
import cn.briretix.prtcw.cmd.UpdateHeadStateCmd;
import cn.briretix.prtcw.cmd.VideoMarkCmd;
import cn.briretix.prtcw.model.HeaderLocation;
import cn.briretix.prtcw.model.User;
import cn.briretix.prtcw.util.ImageUtil;
import cn.briretix.prtcw.util.ResUtil;
import cn.briretix.prtcw.views.BaseHeaderView;
import cn.briretix.prtcw.views.ILiveConnectState;
import cn.briretix.prtcw.views.WaterMarkView;
import cn.briretix.rtcs.trtc.TrtcEngine;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.briretix.plogger.upime.UpimeLog;
import com.squareup.picasso.Picasso;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 普通头像视图
 */
public class NormalHeaderView extends BaseHeaderView implements Observer, ILiveConnectState {
    /**
     * Shown and started from the watermark option carried by each incoming location, and stopped
     * and hidden when that option is off.
     */
    private WaterMarkView mWaterMarkView;
    /**
     * Set during ACTION_MOVE once the finger moves more than 1 px or a pinch is active; on
     * ACTION_UP it gates sendUpTouchEvent, so a plain tap does not report a position.
     */
    private boolean mIsMove = false;
    /**
     * Created lazily by showCameraActionPop and set back to null by dismissPopwindow; while it is
     * showing, an in-list tile counts as selected and button refreshes go through its updateUI.
     */
    private VideoActionPopupWindow mCameraPopWindow;
    /**
     * Cleared by the proportional pinch resize; while true, onTouchEvent skips the
     * dragViewUpWindow call on finger up.
     */
    protected boolean mIsFill = false;
    /**
     * Recorded by updateInListViewBeforeFullScreen; exitFullScreen uses it to choose between
     * moving the tile back into the strip and restoring mLastHeaderLocation.
     */
    private boolean mInListViewBeforeFullScreen;//进入全屏之前头像是否在头像框内
    /**
     * Replaced by every matching incoming location that is not full screen and by each position
     * this tile sends while not full screen, so a full-screen position is never remembered here.
     */
    private HeaderLocation mLastHeaderLocation;//上一次的header resize loc
    private View mControlLayout;
    /**
     * Raw screen coordinates of the last processed pointer position, used as the base for the next
     * move delta.
     */
    private float lastX, lastY;
    private LinearLayout mLlScore, mLlMicOpen;
    private ImageView mIvFixed;
    private ImageView mHandingUpView;
    private TextView mMedalCount, mTvMicOpenTime;

    /**
     * Resolved by initControlLayout to the tile's own control layout and by initPopupView to the
     * popup's views; ivLiveConnect is only bound in the popup, so it stays null until the first
     * popup is built.
     */
    private ImageView ivMark, ivAudio, ivVideo, ivWrite, ivFix, ivMoveInOut, ivDownSelected, ivLiveConnect;
    /**
     * True once an engine video view has been added to videoContainer; updateVideoState binds
     * again only when forced or while this is still false, and onDetachedFromWindow notifies
     * Flutter only when it is true.
     */
    private boolean mHasBinderVideo = false;
    private long mDismissTime = 0; //popupwindow dismiss时的systime
    private long mSingleTapTime = 0; //记录单击的时间，当前时间 - mDismissTime > 400ms点击才能生效
    private Context mContext;

    public NormalHeaderView(Context context) {
        super(context);
        mContext = context;
    }

    public NormalHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public NormalHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Inflates normal_header_view into this view and resolves the views shared with the base class
     * before wiring listeners; the score row's click listener and onTouchEvent's hit test both
     * route to trySendScore.
     */
    @Override
    protected void initView(Context context) {
        View v = inflate(getContext(), R.layout.normal_header_view, this);

        clRoot = findViewById(R.id.cl_root);
        bgFull = findViewById(R.id.v_bg_full_cam);

        videoContainer = v.findViewById(R.id.videoContainer);
        leftTopLayout = findViewById(R.id.left_top_layout);
        rightTopLayout = findViewById(R.id.right_top_layout);
        tvName = findViewById(R.id.tvName);
        ivRole = findViewById(R.id.ivRole);

        mIvFixed = findViewById(R.id.ivFixedState);
        mHandingUpView = findViewById(R.id.ivHandingUpState);

        mLlScore = findViewById(R.id.ll_score);
        mLlMicOpen = findViewById(R.id.ll_mic_open_time);
        mTvMicOpenTime = findViewById(R.id.tvMicOpenTime);
        mLlScore.setOnClickListener(v1 -> {
            UpimeLog.i(TAG, "send score command to flutter onClick.");
            trySendScore();
        });
        mMedalCount = findViewById(R.id.tvMedalCount);
        ImageView medalImage = findViewById(R.id.ivMedal);

        // Phones get a 10 sp medal count and an 11 dp square medal icon; tablets keep the sizes
        // from the layout.
        if (!ResUtil.isTablet(context)) {
            mMedalCount.setTextSize(10);
            medalImage.setLayoutParams(new LinearLayout.LayoutParams(
                    (int) ResUtil.convertDpToPixel(11, context),
                    (int) ResUtil.convertDpToPixel(11, context)));
        }
        mGestureDetector = new GestureDetector(mContext, mOnGestureListener);
        voiceView = v.findViewById(R.id.voiceView);
        networkStateView = v.findViewById(R.id.networkview);
        cameraOff = findViewById(R.id.camera_off);  //头像
        cameraState = findViewById(R.id.camera_state);
        micState = findViewById(R.id.ivMicState);
        micStateBg = findViewById(R.id.micStateBg);
        mControlLayout = findViewById(R.id.video_control_layout);
        mWaterMarkView = findViewById(R.id.waterMark);

        // The drag handle is only shown when free avatar scaling is on; its listener re-checks
        // that setting, the manager role and that the tile sits outside the list on every event,
        // so a refused touch returns false and is not consumed.
        ImageView ivDragView = findViewById(R.id.ivDragView);
        if (UserManager.getInstance().getAvatarFreeScale() && ivDragView != null) {
            ivDragView.setVisibility(VISIBLE);
            ivDragView.setOnTouchListener(new OnTouchListener() {
                private int mDragLastX = 0, mDragLastY = 0;
                private int mDownX = 0, mDownY = 0;
                /**
                 * 拖动按钮
                 */
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    UpimeLog.i(TAG, "freescale: " + UserManager.getInstance().getAvatarFreeScale() + " , isSelfManager: " + UserManager.getInstance().isSelfManager());
                    if (!UserManager.getInstance().getAvatarFreeScale()) {
                        return false;
                    }
                    if (!UserManager.getInstance().isSelfManager()) {
                        return false;
                    }
                    if (!isMovedOutFromListView()) {
                        return false;
                    }
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Raw coordinates keep the deltas correct while the tile changes size
                            // under the finger; mDownX and mDownY keep the press point for the tap
                            // test on release.
                            mDownX = mDragLastX = (int) event.getRawX();
                            mDownY = mDragLastY = (int) event.getRawY();
                            return true;

                        case MotionEvent.ACTION_MOVE:
                            // Each move changes width and height by the raw finger delta since the
                            // last event; dragging 20 px right and 10 px down adds 20 to the width
                            // and 10 to the height before the clamps in resizeHeaderView run.
                            int dx = (int) (event.getRawX() - mDragLastX);
                            int dy = (int) (event.getRawY() - mDragLastY);
                            mDragLastX = (int) event.getRawX();
                            mDragLastY = (int) event.getRawY();
                            double width = UpimeHelper.getInstance().getUpimeWidth();
                            double height = UpimeHelper.getInstance().getUpimeHeight();
                            resizeHeaderView(dx, dy, (int)width, (int)height);
                            return true;
                        case MotionEvent.ACTION_UP:
                            int upX = (int) event.getRawX();
                            int upY = (int) event.getRawY();

                            // A release within 10 px of the press on both axes counts as a tap,
                            // not a resize. Because the handle consumed the touch, the tap is
                            // forwarded by hit testing the visible video, write and down-selected
                            // buttons in screen coordinates and clicking the first one that
                            // contains the point.
                            int x = Math.abs(upX - mDownX);
                            int y = Math.abs(upY - mDownY);
                            if (x < 10 && y < 10) { // 不是滑动
                                int[] viewLoc = new int[2];
                                Rect viewRect = new Rect();
                                if (ivVideo != null && ivVideo.getVisibility() == VISIBLE) {
                                    ivVideo.getLocationOnScreen(viewLoc);
                                    ivVideo.getLocalVisibleRect(viewRect);
                                    if (event.getRawX() >= viewLoc[0] && event.getRawX() <= viewLoc[0] + (viewRect.right - viewRect.left)
                                            && event.getRawY() >= viewLoc[1] && event.getRawY() <= viewLoc[1] + (viewRect.bottom - viewRect.top)) {
                                        ivVideo.callOnClick();
                                        return true;
                                    }
                                }

                                if (ivWrite != null && ivWrite.getVisibility() == VISIBLE) {
                                    int[] writeLoc = new int[2];
                                    ivWrite.getLocationOnScreen(writeLoc);
                                    Rect writeRect = new Rect();
                                    ivWrite.getLocalVisibleRect(writeRect);
                                    if (event.getRawX() >= writeLoc[0] && event.getRawX() <= writeLoc[0] + (writeRect.right - writeRect.left)
                                            && event.getRawY() >= writeLoc[1] && event.getRawY() <= writeLoc[1] + (writeRect.bottom - writeRect.top)) {
                                        ivWrite.callOnClick();
                                        return true;
                                    }
                                }

                                if (ivDownSelected != null && ivDownSelected.getVisibility() == VISIBLE) {
                                    int[] writeLoc = new int[2];
                                    ivDownSelected.getLocationOnScreen(writeLoc);
                                    Rect writeRect = new Rect();
                                    ivDownSelected.getLocalVisibleRect(writeRect);
                                    if (event.getRawX() >= writeLoc[0] && event.getRawX() <= writeLoc[0] + (writeRect.right - writeRect.left)
                                            && event.getRawY() >= writeLoc[1] && event.getRawY() <= writeLoc[1] + (writeRect.bottom - writeRect.top)) {
                                        ivDownSelected.callOnClick();
                                        return true;
                                    }
                                }
                            } else {  // 宽高比偏离16:9时提示
                                // After a real resize the new geometry is sent first, which
                                // refreshes ratio through sendLocation; the tip fires only if the
                                // aspect strays more than 0.1 from 16:9 (about 1.778), so 400 by
                                // 300 px (1.333) triggers it and 320 by 180 px does not.
                                if (sendUpTouchEvent()) {
                                    if (Math.abs(ratio - 16.0d / 9) > (double) 0.1) {
                                        UserManager.getInstance().showFreeScaleAvatarTips();
                                    }
                                }
                            }
                            return true;
                        default:
                    }
                    return false;
                }
            });
        }
        // Buttons are wired only after the views are resolved; registering with ObserverManager
        // lets onLiveConnectStateChange refresh the video state, and onDetachedFromWindow removes
        // that registration.
        initControlLayout();
        ObserverManager.getInstance().addLiveConnectState(this);
    }

    /**
     * Points the shared button fields at the views in this tile's own control layout and attaches
     * their click handlers; singleTap calls it again each time the layout opens, because building
     * a popup rebinds the same fields to the popup's views.
     */
    private void initControlLayout() {
        ivMark = findViewById(R.id.ivMark);
        ivAudio = findViewById(R.id.ivAudio);
        ivVideo = findViewById(R.id.ivVideo);
        ivWrite = findViewById(R.id.ivWrite);
        ivFix = findViewById(R.id.ivFix);
        btnMirror = findViewById(R.id.ivMirror);
        ivMoveInOut = findViewById(R.id.ivMoveInOut);
        ivDownSelected = findViewById(R.id.ivDownSelected);

        // This first visibility choice for the mark button is overridden by the mark rule inside
        // updateButtonDisplayState, which runs at the end of this method.
        if (UpimeHelper.getInstance().supportVideoMark() && UserManager.getInstance().isSelfManager()) {
            ivMark.setVisibility(VISIBLE);
            ivMark.setOnClickListener(v -> markVideo());
        } else {
            ivMark.setVisibility(GONE);
        }
        // An image alpha of 40 out of 255 dims the mic or camera button when that device is
        // disabled for the user; the click handlers stay attached either way.
        if ((null != mUser) && mUser.mMicDisable) {
            ivAudio.setImageAlpha(40);
        }
        ivAudio.setOnClickListener(v -> onAudioClick());
        if ((null != mUser) && mUser.mCamDisable) {
            ivVideo.setImageAlpha(40);
        }
        ivVideo.setOnClickListener(v -> onVideoClick());
        ivFix.setOnClickListener(v -> onFixClick());
        ivWrite.setOnClickListener(v -> onWriteClick());
        btnMirror.setOnClickListener(v -> onMirrorClick());
        ivMoveInOut.setOnClickListener(v -> onMoveInOut());
        ivDownSelected.setOnClickListener(v -> onDownSelectedClick());
        updateButtonDisplayState();
    }

    /**
     * Binding without a flag always forces the engine video view to be attached again.
     */
    @Override
    public void bindUser(User user) {
        this.bindUser(user, true);
    }

    /**
     * Applies theme and role backgrounds, the name and the avatar, then runs every state refresh
     * in turn; onThemeChange passes false so a repaint does not pull the video view out of its
     * container and add it again.
     */
    public void bindUser(User user, boolean isNeedBindUserToVideo) {
        super.bindUser(user);

        leftTopLayout.setBackground(isDark()
                ? ResourcesCompat.getDrawable(getResources(), R.drawable.bg_video_view_top_dark, null)
                : ResourcesCompat.getDrawable(getResources(), user.isManager()? R.drawable.bg_video_view_top_white_new : R.drawable.bg_video_view_top_white, null));
        mLlMicOpen.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_video_view_top_dark, null));
        rightTopLayout.setBackground(isDark()
                ? ResourcesCompat.getDrawable(getResources(), R.drawable.bg_view_top_right_dark, null)
                : ResourcesCompat.getDrawable(getResources(), R.drawable.bg_view_top_right_white_new, null));
        bgFull.setBackground(isDark()
                ? ResourcesCompat.getDrawable(getResources(), R.drawable.bg_cl_root_raduis_4, null)
                : ResourcesCompat.getDrawable(getResources(), R.drawable.bg_cl_root_raduis_4_white, null));
        // A self user in any listener role sees the localized "myself" text instead of their name;
        // managers get the teacher name color in both themes.
        if (user.isSelf && (user.isListener() || user.isSuperListener() || user.isWebListener())) {
            tvName.setText(R.string.general_myself);
        } else {
            tvName.setText(user.name);
        }
        if (user.isManager()) {
            tvName.setTextColor(getResources().getColor(R.color.teacher_name_color));
        } else {
            tvName.setTextColor(isDark()
                    ? getResources().getColor(R.color.teacher_name_dark)
                    : getResources().getColor(R.color.teacher_name_white));
        }
        ivRole.setVisibility(GONE);
        // An avatar URL is loaded with Picasso at 100 by 100 px; with no URL a generated text
        // image is used, keyed by loginName or, for a mocked user, by mSourceId.
        String avatar = user.avatar;
        if (!TextUtils.isEmpty(avatar)) {
            Picasso.get().load(avatar).resize(100, 100).into(cameraOff);
        } else {
            String avatar_loginName = user.loginName;
            if (user.mIsMocked) {
                avatar_loginName = user.mSourceId;
            }
            cameraOff.setImageBitmap(ImageUtil.getInstance().createTextImage1609(user.name, avatar_loginName));
        }
        UpimeLog.d(TAG, "user : " + user.loginName + " , camera list: " + user.mCameraList);
        // updateCameraState only picks the placeholder icon; updateVideoState then decides whether
        // the video or the placeholder is visible and may attach the engine view.
        updateCameraState(user, user.mIsCamException);

        updateVideoState(isNeedBindUserToVideo);
        updateMicState(user.mIsMicException);
        updateFixState();
        updateHandingUpState(user);
        updateMicOpenTimes(user);
        if (null != networkStateView) {
            networkStateView.setDark(UserManager.getInstance().isDarkTheme);
        }
        updateBorder();
        showScore();
    }

    /**
     * Only a width change recomputes the name's maximum width, since the name row is only limited
     * horizontally.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            calculateMaxWidth(w);
        }
    }

    /**
     * Caps tvName so the name and score share one row. From the tile width it subtracts, when the
     * score row is visible, 11 dp on phones or 24 dp on tablets, the wider of the measured and
     * painted score text, and 4 dp; then 26 dp and 6 dp always. At density 2 on a phone, a 300 px
     * tile with a 30 px score leaves 300 - 22 - 30 - 8 - 52 - 12 = 176 px.
     */
    private void calculateMaxWidth(int currentWidth) {
        if (currentWidth <= 0 || mLlScore == null || tvName == null) {
            return;
        }

        int maxWidth = currentWidth;

        if (mLlScore.getVisibility() == View.VISIBLE && mMedalCount != null) {
            int measuredWidth = mMedalCount.getMeasuredWidth();
            Paint paint = new Paint();
            Rect rect = new Rect();
            paint.setTypeface(mMedalCount.getTypeface());
            paint.setTextSize(mMedalCount.getTextSize());
            String scoreText = getScore();
            paint.getTextBounds(scoreText, 0, scoreText.length(), rect);
            // The painted bounds cover a text view that has not been measured yet or was measured
            // for an older, shorter score.
            int finalMeasuredWidth = measuredWidth > 0 && measuredWidth >= rect.width() ? measuredWidth : rect.width();

            int reservedPx;
            if (!ResUtil.isTablet(mContext)) {
                reservedPx = (int) ResUtil.convertDpToPixel(11, mContext);
            } else {
                reservedPx = (int) ResUtil.convertDpToPixel(24, mContext);
            }
            maxWidth -= reservedPx;
            maxWidth -= finalMeasuredWidth;
            maxWidth -= (int) ResUtil.convertDpToPixel(4, mContext);
        }

        maxWidth -= (int) ResUtil.convertDpToPixel(26, mContext);
        maxWidth -= (int) ResUtil.convertDpToPixel(6, mContext);

        final int maxWidthPx = maxWidth;
        // The new limit is posted to tvName's queue, so it is applied after the current layout
        // pass rather than inside onSizeChanged.
        tvName.post(() -> {
            tvName.setMaxWidth(maxWidthPx);
            tvName.requestLayout();
            tvName.invalidate();
        });
    }

    /**
     * Video shows only when the camera is open and not in exception, and the placeholder, its
     * state icon and the mirror button follow the same flag. The engine view is attached when
     * forced or when none has been attached yet, so repeated refreshes with false leave the
     * current view in place.
     */
    private void updateVideoState(boolean needBindUserToVideo) {
        boolean isVisible = mUser != null && mUser.isCameraOpen() && !mUser.mIsCamException;
        videoContainer.setVisibility(isVisible ? VISIBLE : INVISIBLE);
        cameraOff.setVisibility(isVisible ? INVISIBLE : VISIBLE);
        cameraState.setVisibility(isVisible ? INVISIBLE : VISIBLE);
        btnMirror.setVisibility(isVisible ? VISIBLE : GONE);
        if (isVisible) {
            if (needBindUserToVideo || !mHasBinderVideo) {
                bindUserToVideo(mUser);
            }
        }
        // Hides the volume meter for a mocked user or closed audio; it never makes the meter
        // visible, which is left to onVolumeChange and updateMicState.
        if (voiceView != null && (mUser != null && !mUser.isAudioOpen() || mUser != null && mUser.mIsMocked)) {
            voiceView.setVisibility(View.GONE);
        }

        // During live connect showScore hides the score row, because the row only shows while no
        // live connect is running.
        if (UserManager.getInstance().getLiveConnecting()) {
            showScore();
        }
    }

    /**
     * Picks the themed exception icon when the flag is true and the themed closed icon otherwise;
     * a null user leaves the icon unchanged.
     */
    private void updateCameraState(User user, boolean micException) {
        if (user == null) {
            return;
        }
        if (micException) {
            cameraState.setImageResource(UserManager.getInstance().isDarkTheme ? R.drawable.ic_video_exception_dark : R.drawable.ic_video_exception_light);
        } else {
            cameraState.setImageResource(UserManager.getInstance().isDarkTheme ? R.drawable.ic_video_close_dark : R.drawable.ic_video_close_light);
        }
    }

    /**
     * The hand-up GIF is loaded with Glide, skipping the memory cache, only when the hand is
     * raised; visibility then follows the flag, so lowering the hand hides the view without
     * clearing the loaded image.
     */
    private void updateHandingUpState(User user) {
        if (user == null) {
            return;
        }

        if (null != mHandingUpView) {
            UpimeLog.i(TAG, "updateHandingUpState : " + user.mIsHandingUp);
            RequestOptions options = new RequestOptions().skipMemoryCache(true);
            if (user.mIsHandingUp) {
                Glide.with(mContext).asGif().apply(options).load(R.drawable.handup_animation).into(mHandingUpView);
            }
            //举手时显示举手动画
            mHandingUpView.setVisibility(user.mIsHandingUp ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 更新开麦次数
     */
    private void updateMicOpenTimes(User user) {
        // Returns early while no self user is known. Mocked users never show the count; others
        // show it when it is above zero, they are not a manager and the tile is in the list.
        // Counts over 99 display as "99+", so 150 shows "99+" and 7 shows "7".
        if (null == user || null == UserManager.getInstance().getSelf()) {
            return;
        }
        if (user.mIsMocked) {
            mLlMicOpen.setVisibility(View.GONE);
            return;
        }
        boolean isShow = (0 < mUser.mMicOpenTimes)
                && !user.isManager()
                && !isMovedOutFromListView();

        if (isShow) {
            mLlMicOpen.setVisibility(View.VISIBLE);
            mTvMicOpenTime.setText(String.valueOf(mUser.mMicOpenTimes > 99 ? "99+" : mUser.mMicOpenTimes));
        } else {
            mLlMicOpen.setVisibility(View.GONE);
        }
    }

    /**
     * Live connect changes only affect the score row in this view.
     */
    private void updateLiveConnect() {
        showScore();
    }

    /**
     * 是否表示音量连线的话筒, 还是音量
     */
    private void updateMicState(boolean micException) {
        // Mocked users and a selected tile show neither meter nor mic icon. Otherwise open audio
        // with an exception shows the exception icon on no background, open audio without one
        // shows the volume meter, and closed audio shows the closed-mic icon on a rounded
        // background whether or not an exception is flagged.
        boolean hasAudio = mUser != null && mUser.isAudioOpen();
        if ((mUser != null && mUser.mIsMocked) || isBeSelected()) {
            voiceView.setVisibility(View.GONE);
            micState.setVisibility(View.GONE);
            micStateBg.setVisibility(View.GONE);
            return;
        }
        UpimeLog.i(TAG, "loginName: " + mUser.loginName + "updateMicState: " + micException + " , isDark: " + isDark() + " , hasAudio: " + hasAudio);
        if (micException && hasAudio) {
            micState.setVisibility(View.VISIBLE);
            micStateBg.setVisibility(View.VISIBLE);
            micStateBg.setBackground(null);
            voiceView.setVisibility(View.GONE);
            micState.setImageResource(UserManager.getInstance().isDarkTheme ? R.drawable.ic_mic_exception_dark : R.drawable.ic_mic_exception_light);
        } else {
            if (hasAudio) {
                micState.setVisibility(View.GONE);
                micStateBg.setVisibility(View.GONE);
                voiceView.setVisibility(View.VISIBLE);
            } else {
                micStateBg.setVisibility(View.VISIBLE);
                micStateBg.setBackgroundResource(R.drawable.rounded_background);
                micState.setVisibility(View.VISIBLE);
                micState.setImageResource(R.drawable.ic_mic_closed);
                voiceView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the TRTC engine gets its local preview refreshed; with no engine or another engine type
     * nothing happens.
     */
    public void updateLocalView() {
        if (Engines.engine == null) {
            return;
        }
        if (Engines.engine instanceof TrtcEngine) {
            Engines.engine.updateLocalView();
        }
    }

    /**
     * Asks the engine for the view of the user's media id on stream index 0 and hosts it full size
     * in videoContainer; gives up quietly when the engine, the id or the view is missing.
     */
    private void bindUserToVideo(User user) {
        if (Engines.engine == null) {
            return;
        }
        String uid = user.getIdOfMedia();
        if (uid == null) {
            return;
        }
        UpimeLog.d(TAG, "bindUserToVideo " + user.getIdOfMedia());
        View videoView = Engines.engine.getVideoView(uid, 0);
        if (videoView == null) {
            UpimeLog.e(TAG, "videoView is null.");
            return;
        }
        // 视频视图仍挂在其他父布局上时，先移除并通知Flutter
        if (videoView.getParent() != null) {
            // A view can have only one parent, so the engine view is taken from its current host
            // first and Flutter is told through NativeViewDetachedCmd that its native view has
            // left.
            UpimeLog.i(TAG, "bindUserToVideo: videoView stolen from parent, notifying Flutter. uid=" + uid);
            ((ViewGroup) videoView.getParent()).removeView(videoView);

            FlutterApi.noticeCmd(new NativeViewDetachedCmd(uid));
        }
        videoView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        videoContainer.addView(videoView);
        // Once attached, the remote stream type is chosen for the tile's current place, and for
        // TRTC the local preview is refreshed when the bound id equals the self user's idOfMedia1.
        mHasBinderVideo = true;
        updateVideoStreamType();
        if (Engines.engine instanceof TrtcEngine) {
            if(UserManager.getInstance().getSelf() == null){
                return;
            }
            if(uid.equals(String.valueOf(UserManager.getInstance().getSelf().idOfMedia1))) {
                Engines.engine.updateLocalView();
            }
        }
    }

    /**
     * Remote users only: a tile moved out onto the board requests stream type 0 and a tile in the
     * list requests 1; the self user and a missing engine are skipped.
     */
    void updateVideoStreamType() {
        if (mUser != null && !mUser.isSelf && null != Engines.engine) {
            Engines.engine.setRemoteVideoStreamType(mUser.getIdOfMedia(), isMovedOutFromListView() ? 0 : 1);
        }
    }

    /**
     * Reuses the root background when present, otherwise builds a GradientDrawable with 4 dp
     * corners. Color priority is the selected border, then the user's group color, then the
     * light-theme border, with the dark border as fallback; a group color like "#3366FF" wins over
     * the theme but not over selection. A background that is not a GradientDrawable is set back
     * unchanged.
     */
    private void updateBorder() {
        if (mUser == null) {
            return;
        }
        Drawable drawable = clRoot.getBackground();
        if (drawable == null) {
            drawable = new GradientDrawable();
            ((GradientDrawable) drawable).setCornerRadius(ResUtil.convertDpToPixel(4, getContext()));
        }
        int color = getResources().getColor(R.color.border_dark);
        if (isBeSelected()) {
            color = getResources().getColor(R.color.border_colors);
        } else if (!TextUtils.isEmpty(mUser.groupColor)) {
            color = Color.parseColor(mUser.groupColor);
        } else if (!isDark()) {
            color = getResources().getColor(R.color.new_border_light);
        }
        if (drawable instanceof GradientDrawable) {
            ((GradientDrawable) drawable).setColor(color);
        }
        clRoot.setBackground(drawable);
    }

    /**
     * A tile on the board counts as selected while its in-tile control layout is visible; a tile
     * in the list counts as selected while its popup is showing.
     */
    private boolean isBeSelected() {
        boolean isBeSelected = false;
        if (isMovedOutFromListView()) {
            isBeSelected = mControlLayout.getVisibility() == VISIBLE;
        } else {
            isBeSelected = mCameraPopWindow != null && mCameraPopWindow.isShowing();
        }
        return isBeSelected;
    }


    /**
     * During live connect a manager acting on another user is blocked with a toast if that user is
     * a speaker and may otherwise only close an open mic; every other live-connect case is
     * allowed. Outside live connect managers may always toggle, others only their own open mic.
     * Allowed clicks send EnableCmd for a closed mic or DisableCmd for an open one, with status 1
     * and the login name.
     */
    private void onAudioClick() {
        if (null == mUser) {
            return;
        }
        boolean isControlSelf = false;
        boolean isControlOther = false;
        boolean isOprFlagEnable = false;
        boolean isSelfAudioOpen = mUser.isSelf && mUser.isAudioOpen();
        boolean isSelfAudioClose = !UserManager.getInstance().isSelfManager() && mUser.isSelf && !mUser.isAudioOpen();

        if (UserManager.getInstance().getLiveConnecting()) {
            if (UserManager.getInstance().isSelfManager() && !mUser.isSelf) {
                if (mUser.isSpeaker()) {
                    FlutterApi.noticeCmd(new ToastCmd(ToastCmd.TOAST_TYPE_FORBIDDEN_CLOSE_MIC));
                    isControlOther = false;
                } else {
                    isControlOther = mUser.isAudioOpen();
                }
            } else {
                isControlSelf = true;
            }
        } else {
            isControlSelf = UserManager.getInstance().isSelfManager() || isSelfAudioOpen;
        }

        // DisableCmd is assigned to an EnableCmd variable, so it is a subclass and both carry the
        // same id and status fields.
        if (isControlSelf || isControlOther) {
            EnableCmd cmd;
            if (!mUser.isAudioOpen()) {
                cmd = new EnableCmd();
            } else {
                cmd = new DisableCmd();
            }
            cmd.id = mUser.loginName;
            cmd.status = 1;
            FlutterApi.noticeCmd(cmd);
        } else {
            // A refused click gives feedback only when a non-manager taps their own closed mic;
            // other refusals are silent.
            if (isSelfAudioClose) {
                isOprFlagEnable = true;
            }
            if (isOprFlagEnable) {
                FlutterApi.noticeCmd(new ToastCmd(ToastCmd.TOAST_TYPE_FORBIDDEN_OPEN_MIC));
            }
        }
    }

    /**
     * Same rules as onAudioClick for the camera, sending status 4, with two differences: outside
     * live connect the own-camera permission covers only listeners and visitors, and it is
     * withdrawn while the video wall is open or avatar monitoring has detection enabled, so such
     * users cannot switch their camera off then.
     */
    private void onVideoClick() {
        if (null == mUser) {
            return;
        }
        boolean isControlSelf = false;
        boolean isControlOther = false;
        boolean isOprFlagEnable = false;
        boolean isSelfVideoOpen = (mUser.isListener() || mUser.isVisitor())
                && mUser.isSelf && mUser.isCameraOpen();
        boolean isSelfVideoClose = !UserManager.getInstance().isSelfManager() && mUser.isSelf
                && !mUser.isCameraOpen();

        if (UserManager.getInstance().getLiveConnecting()) {
            if (UserManager.getInstance().isSelfManager() && !mUser.isSelf) {
                if (mUser.isSpeaker()) {
                    FlutterApi.noticeCmd(new ToastCmd(ToastCmd.TOAST_TYPE_FORBIDDEN_CLOSE_CAMERA));
                    isControlOther = false;
                } else {
                    isControlOther = mUser.isCameraOpen();
                }
            } else {
                isControlSelf = true;
            }
        } else {
            isControlSelf = UserManager.getInstance().isSelfManager() || isSelfVideoOpen;
            boolean mIsEnableAutoVideo = UserManager.getInstance().mVideoWallOpened
                    || Engines.mAvatarMonitoring != null && Engines.mAvatarMonitoring.isDetectionEnabled();
            if (isSelfVideoOpen && mIsEnableAutoVideo) {
                isControlSelf = false;
            }
        }
        if (isControlSelf || isControlOther) {
            EnableCmd cmd;
            if (!mUser.isCameraOpen()) {
                cmd = new EnableCmd();
            } else {
                cmd = new DisableCmd();
            }
            cmd.id = mUser.loginName;
            cmd.status = 4;
            FlutterApi.noticeCmd(cmd);
        } else {
            // A non-manager tapping their own closed camera gets the forbidden-camera toast; other
            // refusals are silent.
            if (isSelfVideoClose) {
                isOprFlagEnable = true;
            }
            if (isOprFlagEnable) {
                FlutterApi.noticeCmd(new ToastCmd(ToastCmd.TOAST_TYPE_FORBIDDEN_OPEN_CAM));
            }
        }
    }

    /**
     * Managers toggle the user's write permission, sending EnableCmd when writing is off and
     * DisableCmd when on, both with status 2; clicks from others are ignored.
     */
    private void onWriteClick() {
        if (null == mUser) {
            return;
        }
        if (UserManager.getInstance().isSelfManager()) {
            EnableCmd cmd;
            if (!mUser.isWriteEnable()) {
                cmd = new EnableCmd();
            } else {
                cmd = new DisableCmd();
            }
            cmd.id = mUser.loginName;
            cmd.status = 2;
            FlutterApi.noticeCmd(cmd);
        }
    }

    /**
     * Managers only; always sends DisableCmd with status 7, whatever the button's selected state.
     */
    private void onDownSelectedClick() {
        if (null == mUser) {
            return;
        }
        if (UserManager.getInstance().isSelfManager()) {
            DisableCmd cmd = new DisableCmd();
            cmd.id = mUser.loginName;
            cmd.status = 7;
            FlutterApi.noticeCmd(cmd);
        }
    }

    /**
     * Flips the mirror flag through updateMirror, then reads mUser.isMirror back for both the
     * engine call on stream 0 and the MirrorChangeCmd, sent as 1 or 0.
     */
    private void onMirrorClick() {
        if (Engines.engine == null) {
            return;
        }
        updateMirror(!mUser.isMirror);
        Engines.engine.setMirror(mUser.getIdOfMedia(), mUser.isMirror, 0);
        FlutterApi.noticeCmd(new MirrorChangeCmd(mUser.isMirror ? 1 : 0, mUser.loginName));
    }

    /**
     * Nulling the field makes the next tap build a new popup, whose initPopupView points the
     * shared button fields at fresh views.
     */
    private void dismissPopwindow() {
        if (null != mCameraPopWindow) {
            mCameraPopWindow.dismiss();
            mCameraPopWindow = null;
        }
    }

    /**
     * Refused when there is no HorizontalListHeadView ancestor or a head conflict is reported.
     * Moving out also needs room in the media count and, with avatar annotation enabled, goes
     * through a location command instead of moving the view here. The popup is closed after any
     * move that was not refused.
     */
    private void onMoveInOut() {
        HorizontalListHeadView rootView = findRootAncestor();
        if (rootView == null) {
            return;
        }
        if (UserManager.getInstance().checkConflictWithHead()) {
            return;
        }
        if (isMovedOutFromListView()) {
            rootView.moveHeaderViewIn(NormalHeaderView.this, true);
        } else {
            //移动之前校验流数量是否已经达到了上限，若是，则不进行移动
            if (!checkMediaCount()) {
                return;
            }
            if (UserManager.getInstance().getAvatarAnnotationEnabled()) {
                moveAvatarOutForAnnotation();
            } else {
                rootView.moveHeaderViewOut(NormalHeaderView.this, true);
            }
        }
        dismissPopwindow();
    }

    /**
     * Sends a location generated by the root strip and flagged isAnnotationByButtonClick, without
     * moving the view here. Skipped on a head conflict, a full media count for a tile still in the
     * list, restricted avatar zoom, or a non-manager tile in a discussion group.
     */
    private void moveAvatarOutForAnnotation() {
        if (UserManager.getInstance().checkConflictWithHead()) {
            return;
        }

        if (isMovedOutFromListView() || checkMediaCount()) {

            if (UserManager.getInstance().restrictAvatarZoom()) {
                return;
            }

            if (UserManager.getInstance().isDiscussGroup() && !mUser.isManager()) {
                return;
            }

            HorizontalListHeadView rootView = findRootAncestor();
            if (rootView == null) {
                return;
            }

            HeaderLocation location = rootView.generateHeaderLocation(this);
            location.isAnnotationByButtonClick = true;
            sendLocation(location);
        }
    }

    /**
     * Only the popup's live-connect button calls this; it needs a non-empty login name.
     */
    private void onCloseLiveConnect() {
        if (mUser != null && !TextUtils.isEmpty(mUser.loginName)) {
            FlutterApi.noticeCmd(new LiveConnectDownCmd(mUser.loginName));
        }
    }

    /**
     * Shows the media-count toast and returns false when the count is exceeded; callers stop when
     * it returns false.
     */
    private boolean checkMediaCount() {
        if (UserManager.getInstance().isExceedMediaCount()) {
            FlutterApi.noticeCmd(new ToastCmd(ToastCmd.TOAST_TYPE_MEDIACOUNT));
            return false;
        }
        return true;
    }

    /**
     * Walks up the parent chain and returns the nearest HorizontalListHeadView, or null when none
     * exists; the direct parent is checked first, which is the moved-out case tested by
     * isMovedOutFromListView.
     */
    private HorizontalListHeadView findRootAncestor() {
        ViewParent temp = getParent();
        HorizontalListHeadView ret = null;
        while (temp != null) {
            if (temp instanceof HorizontalListHeadView) {
                ret = (HorizontalListHeadView) temp;
                break;
            }
            temp = temp.getParent();
        }
        return ret;
    }

    /**
     * Sends HeaderFixCmd with the login name; unlike the write and stage buttons there is no
     * manager check here.
     */
    private void onFixClick() {
        if (null == mUser) {
            return;
        }
        HeaderFixCmd cmd = new HeaderFixCmd();
        cmd.name = mUser.loginName;
        FlutterApi.noticeCmd(cmd);
    }

    /**
     * 标注
     */
    private void markVideo() {
        // Already-marked users are skipped, and a tile still in the list must pass the media-count
        // check before VideoMarkCmd goes out with its media id and login name.
        if (mUser == null) {
            return;
        }
        if (mUser.isMarked) {
            return;
        }
        if (!isMovedOutFromListView()) {
            //标注之前校验流是否达到上限
            if (!checkMediaCount()) {
                return;
            }
        }
        VideoMarkCmd cmd = new VideoMarkCmd();
        cmd.uid = mUser.getIdOfMedia();
        cmd.loginName = mUser.loginName;
        FlutterApi.noticeCmd(cmd);
    }

    /**
     * Subscribing to the root strip's ActivatedStateObservable lets update() close this tile's
     * popup when another tile is activated; the removal is in onDetachedFromWindow.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ObserverManager.getInstance().removeLiveConnectState(this);
        ObserverManager.getInstance().addLiveConnectState(this);
        HorizontalListHeadView root = findRootAncestor();
        if (root != null && null != root.activatedStateObservable) {
            root.activatedStateObservable.addObserver(this);
        }
    }

    /**
     * Teardown closes the popup, drops both observer registrations, tells Flutter the native video
     * view is detached when one was bound and the container still holds a child, and finally calls
     * the base reset().
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        UpimeLog.i(TAG, "onDetachedFromWindow.");
        dismissPopwindow();
        HorizontalListHeadView root = findRootAncestor();
        if (root != null && null != root.activatedStateObservable) {
            root.activatedStateObservable.deleteObserver(this);
        }
        ObserverManager.getInstance().removeLiveConnectState(this);

        // 已绑定视频视图时，通知Flutter该原生视图已脱离
        if (mUser != null && mUser.getIdOfMedia() != null && mHasBinderVideo) {
            if (videoContainer != null && videoContainer.getChildCount() > 0) {
                FlutterApi.noticeCmd(new NativeViewDetachedCmd(mUser.getIdOfMedia()));
            }
        }
        this.reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An ACTION_UP inside the visible score row's screen rectangle sends the score command;
        // any other event goes to the gesture detector first, and a consumed gesture ends handling
        // here.
        int[] viewLoc = new int[2];
        mLlScore.getLocationOnScreen(viewLoc);
        Rect viewRect = new Rect();
        mLlScore.getLocalVisibleRect(viewRect);
        if (mLlScore.getVisibility() == VISIBLE &&
                event.getRawX() >= viewLoc[0] && event.getRawX() <= viewLoc[0] + (viewRect.right - viewRect.left)
                && event.getRawY() >= viewLoc[1] && event.getRawY() <= viewLoc[1] + (viewRect.bottom - viewRect.top)
                && MotionEvent.ACTION_UP == event.getAction()) {
            UpimeLog.i(TAG, "send score command to flutter onTouchEvent.");
            trySendScore();
        } else if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        // Non-managers and a zoom-restricted session consume every remaining touch without moving
        // or resizing.
        if (!this.isSelfManager()) {
            return true;
        }
        if (UserManager.getInstance().restrictAvatarZoom()) {
            return true;
        }
        // On finger up after a move or pinch of a tile on the board, with no double-tap in
        // progress and fill not set, the direct parent gets dragViewUpWindow. opType still holds
        // the value from the down events here, since dealWithTouchEvent runs afterwards.
        if (!isDoubleTap
                && !mIsFill
                && isMovedOutFromListView()
                && event.getAction() == MotionEvent.ACTION_UP
                && opType != 0) {
            ViewParent parent = getParent();
            if (parent instanceof HorizontalListHeadView) {
                ((HorizontalListHeadView) parent).dragViewUpWindow(this);
            }
        }
        // In the list, ACTION_UP is not passed to dealWithTouchEvent, so a tile in the strip never
        // snaps, resizes or reports a position on release; down and move still update the gesture
        // state.
        if (isMovedOutFromListView() || event.getActionMasked() != MotionEvent.ACTION_UP) {
            return dealWithTouchEvent(event);
        }
        return true;
    }

    /**
     * opType tracks the gesture: OP_MOVE after a single finger down, OP_RESIZE after a second
     * finger down, OP_NORMAL once a pinch ends; lastDistance is the pointer spread at the last
     * applied resize step.
     */
    private int opType = OP_NORMAL;  //调节枚举
    private static final int OP_NORMAL = 0;
    private static final int OP_MOVE = 1;
    private static final int OP_RESIZE = 2;
    private float lastDistance = 0f;

    private boolean dealWithTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                UpimeLog.d(TAG, "Action down lastX : " + lastX + " , lastY: " + lastY);
                opType = OP_MOVE;
                break;
            // A second finger switches to pinch mode and records the starting spread.
            case MotionEvent.ACTION_POINTER_DOWN:
                opType = OP_RESIZE;
                lastDistance = getDistance(event);
                break;
            // Ends a pinch: the tile is pulled back inside the upime area, its geometry is
            // reported and the mode returns to OP_NORMAL. Outside the list this always runs; in
            // the list only when fewer than two pointers are reported.
            case MotionEvent.ACTION_POINTER_UP:
                final boolean isOut = isMovedOutFromListView();
                UpimeLog.d(TAG, "Action Pointer Up isOut: " + isOut + " , pointerUpCount: " + event.getPointerCount());
                if (isOut || event.getPointerCount() < 2) {
                    updateHeaderResizeLoc();
                    sendUpTouchEvent();
                    opType = OP_NORMAL;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // A move counts once either axis changes by more than 1 px from the last processed
                // point, or at once while pinching.
                if (Math.abs(event.getRawX() - lastX) > 1
                        || Math.abs(event.getRawY() - lastY) > 1
                        || opType == OP_RESIZE) {
                    mIsMove = true;
                }
                if (isMovedOutFromListView()) {
                    if (opType == OP_MOVE) {
                        translationXYInMove(event);
                    } else if (opType == OP_RESIZE) {
                        // Growing is ignored once the tile already reaches the upime width or
                        // height, while shrinking always applies; lastDistance only advances when
                        // a resize step runs, so a blocked outward pinch keeps measuring from the
                        // older spread.
                        double width = UpimeHelper.getInstance().getUpimeWidth();
                        double height = UpimeHelper.getInstance().getUpimeHeight();
                        float newDistance = getDistance(event);
                        if (newDistance >= lastDistance
                                && (getWidth() >= width || getHeight() >= height)) {
                            break;
                        }
                        resizeHeaderView(newDistance - lastDistance, (int) width, (int) height);
                        lastDistance = newDistance;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The up event that ends a double-tap only clears the flag, so a full-screen
                // change made by doubleTap is not followed by snapping, resizing or another
                // position report.
                if (isDoubleTap) {
                    isDoubleTap = false;
                } else {
                    // After a drag or pinch the tile is clamped into its parent and nudged into
                    // the upime area; after a finished pinch only the upime clamp runs. The layout
                    // is corrected unless annotation mode preserves sizes, the tile is raised
                    // above its siblings, and only a real movement sends the new position.
                    if (opType == OP_MOVE || opType == OP_RESIZE) {
                        translationXYInEventUp(event);
                    } else if (opType == OP_NORMAL) {
                        updateHeaderResizeLoc();
                    }
                    if(!shouldPreserveAvatarListSize()){
                        resizeLayoutIfNeeded();
                    }
                    if (getParent() != null) {
                        getParent().bringChildToFront(this);
                    }
                    if (mIsMove) {
                        mIsMove = false;
                        sendUpTouchEvent();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Reports the tile's window position and size as a HeaderLocation and returns true; returns
     * false for non-managers, tiles in the list and a missing user. A non-full-screen position is
     * also remembered as mLastHeaderLocation, and the remembered location is pushed to the root
     * strip even when the one just sent was full screen.
     */
    boolean sendUpTouchEvent() {
        //只处理自己的事件
        if (!(isSelfManager() && isMovedOutFromListView())) {
            return false;
        }
        if (mUser == null) {
            return false;
        }
        HeaderLocation location = new HeaderLocation(mUser.idOfMedia1, mUser.loginName);
        int[] loc = getLocationInWindow();
        location.left = loc[0];
        location.top = loc[1];
        location.width = getWidth();
        location.height = getHeight();
        sendLocation(location);
        if (!isFullScreen()) {
            mLastHeaderLocation = location;
        }
        if (mLastHeaderLocation != null) {
            HorizontalListHeadView rootView = findRootAncestor();
            if (rootView != null) {
                rootView.updateHeaderLocation(mLastHeaderLocation);
            }
        }
        return true;
    }

    private int[] getLocationInWindow() {
        int[] loc = new int[2];
        getLocationInWindow(loc);
        return loc;
    }

    /**
     * Every outgoing location updates ratio first, as width divided by height when both are
     * non-zero, so 320 by 180 gives about 1.78; a zero dimension leaves ratio unchanged. The
     * HeaderLocCmd then goes to Flutter.
     */
    public void sendLocation(HeaderLocation location) {
        if (location.height != 0 && location.width != 0) ratio = location.width / location.height;
        FlutterApi.noticeCmd(new HeaderLocCmd(location));
    }

    /**
     * Width-to-height ratio used by the proportional pinch; it starts at the helper's standard
     * ratio and is replaced by sendLocation, the free drag resize and free-scale incoming
     * locations.
     */
    double ratio = UpimeHelper.getInstance().standardRatio();

    /**
     * The spread change times ratio becomes the width change, so 18 px at ratio 1.78 gives 32 px;
     * a change that truncates to 0 does nothing. Width is clamped to the upime width and the
     * minimum, height to the upime height, then height is recomputed from width with a final
     * minimum-height pass. Margins shift by half the width change and half the matching height
     * change (32 / 1.78 is 17, halved to 8), growing the tile around its center.
     */
    protected void resizeHeaderView(float dist, int upimeWidth, int upimeHeight) {
        mIsFill = false;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof MarginLayoutParams) {
            float changedWidth = (int) (dist * ratio);
            if (changedWidth == 0) return;

            int oldWidth = ((MarginLayoutParams) params).width;
            ((MarginLayoutParams) params).width += (int) changedWidth;
            //resize出界
            if (((MarginLayoutParams) params).width > upimeWidth) {
                ((MarginLayoutParams) params).width = upimeWidth;
                ((MarginLayoutParams) params).height = (int) (((MarginLayoutParams) params).width / ratio);
            }
            if (((MarginLayoutParams) params).width < getMinWidth(getContext())) {
                ((MarginLayoutParams) params).width = getMinWidth(getContext());
                ((MarginLayoutParams) params).height = (int) (((MarginLayoutParams) params).width / ratio);
            }
            if (((MarginLayoutParams) params).height > upimeHeight) {
                ((MarginLayoutParams) params).height = upimeHeight;
                ((MarginLayoutParams) params).width = (int) (((MarginLayoutParams) params).height * ratio);
            }
            ((MarginLayoutParams) params).height = (int) (((MarginLayoutParams) params).width / ratio);
            if (((MarginLayoutParams) params).height < getMinHeight(getContext())) {
                ((MarginLayoutParams) params).height = getMinHeight(getContext());
                ((MarginLayoutParams) params).width = (int) (((MarginLayoutParams) params).height * ratio);
            }
            changedWidth = ((MarginLayoutParams) params).width - oldWidth;
            if (((MarginLayoutParams) params).width < upimeWidth) {
                ((MarginLayoutParams) params).leftMargin = ((MarginLayoutParams) params).leftMargin - (int) (changedWidth / 2);
            }
            if (((MarginLayoutParams) params).height < upimeHeight) {
                ((MarginLayoutParams) params).topMargin = ((MarginLayoutParams) params).topMargin - (int) (changedWidth / ratio) / 2;
            }
            setLayoutParams(params);
        }
    }

    /**
     * Free resize from the drag handle: width and height change independently by the finger
     * deltas, each clamped between the minimum and the upime size, and ratio is recomputed from
     * the result, so 400 by 200 px sets ratio to 2.0 for later pinches. A zero delta on both axes
     * returns before anything changes.
     */
    protected void resizeHeaderView(float moveX, float moveY, int upimeWidth, int upimeHeight) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof MarginLayoutParams) {
            if(moveX == 0 && moveY == 0){
                return;
            }
            ((MarginLayoutParams) params).width += (int) moveX;
            ((MarginLayoutParams) params).height += (int) moveY;
            //resize出界
            if (((MarginLayoutParams) params).width > upimeWidth) {
                ((MarginLayoutParams) params).width = upimeWidth;
            }
            if (((MarginLayoutParams) params).width < getMinWidth(getContext())) {
                ((MarginLayoutParams) params).width = getMinWidth(getContext());
            }
            if (((MarginLayoutParams) params).height > upimeHeight) {
                ((MarginLayoutParams) params).height = upimeHeight;
            }
            if (((MarginLayoutParams) params).height < getMinHeight(getContext())) {
                ((MarginLayoutParams) params).height = getMinHeight(getContext());
            }
            ratio = (double) ((MarginLayoutParams) params).width / ((MarginLayoutParams) params).height;
            setLayoutParams(params);
        }
    }

    /**
     * Move的时候xy重置
     */
    private void translationXYInMove(MotionEvent event) {
        // Moves by the raw finger delta since the last event and clamps to the parent, so the
        // tile's left and top stay at or above 0 and its right and bottom edges stay inside; lastX
        // and lastY then advance so the next delta is relative to this event.
        float moveX = event.getRawX() - lastX;
        float moveY = event.getRawY() - lastY;
        float x = getX() + moveX;
        float y = getY() + moveY;
        x = Math.max(0, x);
        y = Math.max(0, y);
        ViewParent parent = getParent();
        if (parent != null) {
            if (getWidth() + x > ((ViewGroup) parent).getWidth()) {
                x = ((ViewGroup) parent).getWidth() - getWidth();
            }
            if (getHeight() + y > ((ViewGroup) parent).getHeight()) {
                y = ((ViewGroup) parent).getHeight() - getHeight();
            }
        }
        setX(x);
        setY(y);
        lastX = event.getRawX();
        lastY = event.getRawY();
    }

    /**
     * EventUp时xy重置，不容许出边框
     */
    private void translationXYInEventUp(MotionEvent event) {
        // Applies the same parent clamp, then uses the tile's window position from before this
        // shift: a top above the upime top but not above the head height is pushed down by the
        // gap, and a left or right edge outside the upime columns is pushed back in. With
        // upimeLeft 100 and a tile at window x 60, x grows by 40.
        float moveX = event.getRawX() - lastX;
        float moveY = event.getRawY() - lastY;
        float x = getX() + moveX;
        float y = getY() + moveY;
        x = Math.max(0, x);
        y = Math.max(0, y);
        ViewParent parent = getParent();
        if (parent != null) {
            if (getWidth() + x > ((ViewGroup) parent).getWidth()) {
                x = ((ViewGroup) parent).getWidth() - getWidth();
            }
            if (getHeight() + y > ((ViewGroup) parent).getHeight()) {
                y = ((ViewGroup) parent).getHeight() - getHeight();
            }
        }
        int[] loc = getLocationInWindow();
        double upimeLeft = UpimeHelper.getInstance().getUpimeLeft();
        double upimeTop = UpimeHelper.getInstance().getUpimeTop();
        double headHeight = UpimeHelper.getInstance().getHeadHeight();

        if (loc[1] < upimeTop && loc[1] >= headHeight) {
            y = y + (float) (upimeTop - loc[1]);
        }
        if (loc[0] < UpimeHelper.getInstance().getUpimeLeft()) {
            x = x + (float) (upimeLeft - loc[0]);
        }
        if (loc[0] + getWidth() > upimeLeft + UpimeHelper.getInstance().getUpimeWidth()) {
            x = x - (float) ((loc[0] + getWidth()) - upimeLeft - UpimeHelper.getInstance().getUpimeWidth());
        }
        setX(x);
        setY(y);
        lastX = event.getRawX();
        lastY = event.getRawY();
    }

    /**
     * 将头像位置限制在白板区域内
     */
    private void updateHeaderResizeLoc() {
        // Compares the tile's window position with the upime rectangle and, for each overflowing
        // edge, sets X or Y straight to the matching upime edge; unlike the drag clamp it also
        // checks the bottom. A tile at window top 20 with upimeTop 80 gets Y set to 80.
        int[] loc = getLocationInWindow();
        double upimeLeft = UpimeHelper.getInstance().getUpimeLeft();
        double upimeTop = UpimeHelper.getInstance().getUpimeTop();
        double upimeWidth = UpimeHelper.getInstance().getUpimeWidth();
        double upimeHeight = UpimeHelper.getInstance().getUpimeHeight();

        if (loc[0] < upimeLeft) {
            setX((float) upimeLeft);
        }
        if (loc[1] < upimeTop) {
            setY((float) upimeTop);
        }
        if (loc[0] + getWidth() > upimeLeft + upimeWidth) {
            setX((int) (upimeLeft + upimeWidth - getWidth()));
        }
        if (loc[1] + getHeight() > upimeTop + upimeHeight) {
            setY((int) (upimeTop + upimeHeight - getHeight()));
        }
    }

    /**
     * 获得两点之间的距离
     */
    private float getDistance(MotionEvent event) {
        // Straight-line spread between the first two pointers; if reading them throws, the trace
        // is printed and 1 is returned instead.
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * A tile whose direct parent is the HorizontalListHeadView has been moved out onto the board;
     * any other parent, or none, means it is treated as in the list.
     */
    private boolean isMovedOutFromListView() {
        if (this.getParent() instanceof HorizontalListHeadView) {
            return true;
        }
        return false;
    }

    /**
     * Minimum tile size for resizing and restoring is 182 by 102 dp, which is 364 by 204 px at
     * density 2 and close to 16:9.
     */
    static int getMinWidth(Context context){
        return (int) ResUtil.convertDpToPixel(182, context);
    }

    static int getMinHeight(Context context){
        return (int) ResUtil.convertDpToPixel(102, context);
    }

    /**
     * Avatar annotation mode keeps the tile's own size instead of applying the minimum and upime
     * corrections.
     */
    private boolean shouldPreserveAvatarListSize() {
        return UserManager.getInstance().getAvatarAnnotationEnabled();
    }

    private boolean isSelfManager() {
        return UserManager.getInstance().isSelfManager();
    }

    /**
     * Full screen means the tile's pixel size equals the upime width and height exactly; a
     * difference of even one pixel counts as not full screen.
     */
    private boolean isFullScreen() {
        return getWidth() == UpimeHelper.getInstance().getUpimeWidth()
                && getHeight() == UpimeHelper.getInstance().getUpimeHeight();
    }

    /**
     * Must run before a full-screen change moves the tile, since afterwards the tile is out of the
     * list either way.
     */
    public void updateInListViewBeforeFullScreen() {
        mInListViewBeforeFullScreen = !isMovedOutFromListView();
    }

    /**
     * 全屏
     */
    private void enterFullScreen() {
        // Refused on a head conflict, a full media count for a tile in the list, restricted avatar
        // zoom, or a non-manager tile in a discussion group.
        if (UserManager.getInstance().checkConflictWithHead()) {
            return;
        }

        if (!isMovedOutFromListView() && !checkMediaCount()) {
            return;
        }

        if (UserManager.getInstance().restrictAvatarZoom()) {
            return;
        }

        if (UserManager.getInstance().isDiscussGroup() && !mUser.isManager()) {
            return;
        }

        HeaderLocation location = createFullScreenHeaderLocation();
        updateInListViewBeforeFullScreen();
        // For a tile already on the board, the current geometry is saved first when nothing is
        // remembered; the layout change is posted so it runs after the current touch handling, and
        // translations are reset so the margins alone place the tile before the location is sent.
        if (!mInListViewBeforeFullScreen) {
            //未在列表中
            if (mLastHeaderLocation == null) {
                int[] curLoc = getLocationInWindow();
                mLastHeaderLocation = new HeaderLocation(mUser.idOfMedia1, mUser.loginName);
                mLastHeaderLocation.left = curLoc[0];
                mLastHeaderLocation.top = curLoc[1];
                mLastHeaderLocation.width = getWidth();
                mLastHeaderLocation.height = getHeight();
            }
            post(() -> {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                if (params != null) {
                    params.width = (int) location.width;
                    params.height = (int) location.height;
                } else {
                    params = new FrameLayout.LayoutParams((int) location.width, (int) location.height);
                }
                params.leftMargin = (int) location.left;
                params.topMargin = (int) location.top;
                setLayoutParams(params);
                setTranslationX(0);
                setTranslationY(0);
                isDoubleTap = false;
                sendLocation(location);
            });
        } else {
            // A tile in the list is handed to the root strip to move out with the full-screen
            // location, and the location is sent at once rather than from a posted task.
            HorizontalListHeadView rootView = findRootAncestor();
            if (rootView != null) {
                rootView.moveHeaderViewOut(NormalHeaderView.this, location, false, true);
            }
            isDoubleTap = false;
            //在列表中
            sendLocation(location);
        }

        UpimeLog.d(TAG, "enterFullScreen: " + getX() + "," + getY());
    }

    /**
     * Covers the upime rectangle; with no user it uses media id 0 and an empty login name.
     */
    private HeaderLocation createFullScreenHeaderLocation() {
        HeaderLocation location = new HeaderLocation(null != mUser ? mUser.idOfMedia1 : 0, null != mUser ? mUser.loginName : "");
        location.left = UpimeHelper.getInstance().getUpimeLeft();
        location.top = UpimeHelper.getInstance().getUpimeTop();
        location.width = UpimeHelper.getInstance().getUpimeWidth();
        location.height = UpimeHelper.getInstance().getUpimeHeight();
        return location;
    }

    /**
     * Only managers react. When double-tap is set to move an in-list tile out, that replaces the
     * full-screen toggle; otherwise the tile switches between full screen and its previous place.
     */
    @Override
    protected void doubleTap() {
        if (isSelfManager()) {
            if (shouldMoveAvatarOutOnDoubleTap()) {
                moveAvatarOutOnDoubleTap();
                return;
            }
            if (!isFullScreen()) {
                enterFullScreen();
            } else {
                exitFullScreen();
            }
        }
    }

    private boolean shouldMoveAvatarOutOnDoubleTap() {
        return UserManager.getInstance().shouldMoveAvatarOutOnDoubleTap()
                && !isMovedOutFromListView();
    }

    /**
     * Sends a full-upime location, with the height replaced by the standard board height when
     * avatar annotation is on, without moving the view here; the same refusals as enterFullScreen
     * apply.
     */
    private void moveAvatarOutOnDoubleTap() {
        if (UserManager.getInstance().checkConflictWithHead()) {
            return;
        }

        if (isMovedOutFromListView() || checkMediaCount()) {

            if (UserManager.getInstance().restrictAvatarZoom()) {
                return;
            }

            if (UserManager.getInstance().isDiscussGroup() && !mUser.isManager()) {
                return;
            }

            HeaderLocation location = createFullScreenHeaderLocation();
            if(UserManager.getInstance().getAvatarAnnotationEnabled()){
                location.height = HeaderLocation.getActualValue(UpimeHelper.getInstance().getStandardBoardHeight());
            }
            isDoubleTap = false;
            sendLocation(location);
        }
    }

    /**
     * A tile that came from the list goes back into it. A tile that was on the board is restored
     * to mLastHeaderLocation, at least the minimum size, in a posted layout change, while the
     * location itself is sent right away. With neither, only the log line runs.
     */
    private void exitFullScreen() {
        if (mInListViewBeforeFullScreen) {
            HorizontalListHeadView rootView = findRootAncestor();
            if (rootView != null) {
                rootView.moveHeaderViewIn(NormalHeaderView.this, true);
            }
        } else if (mLastHeaderLocation != null) {
            post(() -> {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
                params.width = Math.max((int) mLastHeaderLocation.width, getMinWidth(getContext()));
                params.height = Math.max((int) mLastHeaderLocation.height, getMinHeight(getContext()));
                params.leftMargin = (int) mLastHeaderLocation.left;
                params.topMargin = (int) mLastHeaderLocation.top;
                setLayoutParams(params);
            });
            sendLocation(mLastHeaderLocation);
        }
        UpimeLog.d(TAG, "exitFullScreen: " + getX() + "," + getY());
    }

    /**
     * The score row shows only for non-manager users while no live connect runs, and showing it
     * also reveals the left top layout; otherwise only the score row is hidden.
     */
    private void showScore() {
        if (!mUser.isManager() && !UserManager.getInstance().getLiveConnecting()) {
            leftTopLayout.setVisibility(VISIBLE);
            mLlScore.setVisibility(View.VISIBLE);
            mMedalCount.setTextColor(getResources().getColor(R.color.score_text_color));
            mMedalCount.setText(getScore());
        } else {
            mLlScore.setVisibility(View.GONE);
        }
    }

    /**
     * 给Flutter发送单击了点赞
     */
    private void trySendScore() {
        // Managers have no score, so taps on their tile send nothing.
        if (null == mUser || mUser.isManager()) {
            return;
        }
        FlutterApi.noticeCmd(new ScoreCmd(mUser.loginName));
    }

    /**
     * Below 1000 the plain number is shown, 1000 to 8999 becomes whole thousands with "k+", and
     * 9000 or more becomes "9k+". So 999 gives "999", 2500 gives "2k+" and 12000 gives "9k+"; with
     * no user it is "0".
     */
    private String getScore() {
        if (null == mUser) {
            return String.valueOf(0);
        }
        int score = mUser.score;
        int temp = score / 1000;
        String scoreStr;
        if (temp >= 9) {
            scoreStr = 9 + "k" + "+";
        } else if (temp >= 1) {
            scoreStr = temp + "k" + "+";
        } else {
            scoreStr = String.valueOf(score);
        }
        return scoreStr;
    }

    /**
     * 单击点选
     */
    @Override
    protected void singleTap() {
        // On the board a tap toggles the in-tile control layout, hiding the right top layout and
        // rebinding the shared buttons when it opens, and reports the position. In the list a tap
        // opens the popup or closes an open one. Border, fix and mic state are refreshed because
        // they depend on selection, and opening a popup activates this user on the root observable
        // so other tiles close theirs.
        mSingleTapTime = System.currentTimeMillis();
        boolean needSelectBoarderColor = false;
        if (isMovedOutFromListView()) {
            if (mControlLayout.getVisibility() == VISIBLE) {
                mControlLayout.setVisibility(GONE);
                if (null != rightTopLayout) {
                    rightTopLayout.setVisibility(VISIBLE);
                }
            } else {
                mControlLayout.setVisibility(VISIBLE);
                if (null != rightTopLayout) {
                    rightTopLayout.setVisibility(INVISIBLE);
                }
                initControlLayout();
            }
            sendUpTouchEvent();
        } else {
            if (mCameraPopWindow == null || !mCameraPopWindow.isShowing()) {
                needSelectBoarderColor = true;
                showCameraActionPop();
            } else {
                mCameraPopWindow.dismiss();
            }
        }

        updateBorder();
        updateFixState();
        updateMicState(mUser != null && mUser.mIsMicException);

        if (needSelectBoarderColor) {
            HorizontalListHeadView rootView = findRootAncestor();
            if (rootView != null && null != rootView.activatedStateObservable) {
                rootView.activatedStateObservable.activateUser(mUser);
            }
        }
    }

    private void showCameraActionPop() {
        // A tap arriving less than 400 ms after a dismiss is dropped so the popup does not reopen
        // at once; a dismiss at 1000 ms followed by a tap at 1250 ms is ignored.
        if (mDismissTime != 0 && mSingleTapTime != 0 && ((mSingleTapTime - mDismissTime < 400))) {
            //popupwindow dismiss时会触发view的singletap事件，此处避免两次相应
            return;
        }
        if (null == mCameraPopWindow) {
            mCameraPopWindow = new VideoActionPopupWindow(this);
        }
        // updateUI sizes the popup to the visible buttons before it shows; the dismiss listener
        // refreshes the same states as singleTap once the tile stops counting as selected.
        mCameraPopWindow.updateUI();
        mCameraPopWindow.showAsDropDown();
        mCameraPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mDismissTime = System.currentTimeMillis();
                NormalHeaderView.this.updateBorder();
                NormalHeaderView.this.updateFixState();
                NormalHeaderView.this.updateMicState(mUser.mIsMicException);
            }
        });
    }

    /**
     * Clears the user's cached payload before the base update, then syncs the mirror button's
     * selected state and shows it only with the camera open; returns early while no button is
     * bound.
     */
    @Override
    public void updateMirror(boolean bMirror) {
        mUser.setPayload(null);
        super.updateMirror(bMirror);
        if (btnMirror == null) {
            return;
        }
        btnMirror.setSelected(mUser.isMirror);
        btnMirror.setVisibility(mUser.isCameraOpen() ? VISIBLE : GONE);
    }

    /**
     * Watermark handling runs for every non-null location, even one skipped afterwards. An
     * assistant's own tile receives no geometry update; everything else goes to the three-argument
     * overload as a non-rotation change.
     */
    public void onLocationChanged(HeaderLocation location, boolean isResize) {
        UpimeLog.i(TAG, "location: " + location);
        if (location == null) {
            return;
        }

        if (location.waterMarkOption.mShowWaterMark) {
            mWaterMarkView.setVisibility(View.VISIBLE);
            mWaterMarkView.mWaterMarkOption = location.waterMarkOption;
            mWaterMarkView.startTimer();
        } else {
            mWaterMarkView.stopTimer();
            mWaterMarkView.setVisibility(View.GONE);
        }

        if ((UserManager.getInstance().isSelfAssistant() && null != location.loginName && null != UserManager.getInstance().getSelf()
                && location.loginName.equals(UserManager.getInstance().getSelf().loginName))) {
            UpimeLog.d(TAG, "onLocationChanged assistant self.");
            return;
        }
        onLocationChanged(location, isResize, false);
    }

    /**
     * Applies a location only when its uid equals this user's idOfMedia1, and remembers it as
     * mLastHeaderLocation unless it has the full upime size. When it asks to move out, the size
     * comes from it, raised to the
     * minimum on rotation unless annotation mode preserves sizes, and the position is pulled back
     * so the right and bottom edges stay in the upime area. The mic-count row is refreshed in
     * every matched case.
     */
    public void onLocationChanged(HeaderLocation location, boolean isResize, boolean isRotate) {
        if (null == mUser || location == null) {
            return;
        }
        if (mUser.idOfMedia1 != location.uid) {
            return;
        }
        if (location.width != UpimeHelper.getInstance().getUpimeWidth()
                || location.height != UpimeHelper.getInstance().getUpimeHeight()) {
            mLastHeaderLocation = location;
        }
        if (location.shouldMoveOut()) {
            ViewGroup.LayoutParams params = getLayoutParams();
            if (!(params instanceof FrameLayout.LayoutParams)) {
                // Copying into FrameLayout.LayoutParams keeps the width and height and makes the
                // margins writable for the resize branch.
                params = new FrameLayout.LayoutParams(params);
            }
            if (isRotate && !shouldPreserveAvatarListSize()) {
                int layoutWidth = Math.max((int) location.width, getMinWidth(getContext()));
                int layoutHeight = Math.max((int) location.height, getMinHeight(getContext()));
                params.width = layoutWidth;
                params.height = layoutHeight;
            } else {
                params.width = (int) location.width;
                params.height = (int) location.height;
            }
            double left = location.left;
            double top = location.top;
            // With upimeLeft 100, upimeWidth 1600, location.left 1500 and width 400, the right
            // edge 1900 passes 1700, so left becomes 1300.
            if (params.width + location.left > UpimeHelper.getInstance().getUpimeLeft() + UpimeHelper.getInstance().getUpimeWidth()) {
                left = (int) (UpimeHelper.getInstance().getUpimeLeft() + UpimeHelper.getInstance().getUpimeWidth() - params.width);
            }
            if (params.height + location.top > UpimeHelper.getInstance().getUpimeTop() + UpimeHelper.getInstance().getUpimeHeight()) {
                top = (int) (UpimeHelper.getInstance().getUpimeTop() + UpimeHelper.getInstance().getUpimeHeight() - params.height);
            }
            if (isResize) {
                ((FrameLayout.LayoutParams) params).topMargin = (int) top;
                ((FrameLayout.LayoutParams) params).leftMargin = (int) left;
            } else {
                setX((float)left);
                setY((float)top);
            }
            setLayoutParams(params);

            // Only free scaling adopts the incoming aspect as ratio; otherwise later pinches keep
            // the previous ratio.
            if (UserManager.getInstance().getAvatarFreeScale()) {
                ratio = (double) params.width / params.height;
            }
            if(getParent() != null){
                getParent().bringChildToFront(this);
            }
        }
        updateMicOpenTimes(mUser);
    }

    /**
     * resize后，是否需要做一层矫正，避免exit出界
     */
    void resizeLayoutIfNeeded() {
        // Corrects the layout size of a tile on the board after a gesture; unless annotation mode
        // preserves sizes, the current size is raised to the minimum first.
        if (!isMovedOutFromListView()) {
            return;
        }
        UpimeLog.d(TAG, "resizeLayoutIfNeeded.");
        int maxHeight = getHeight();
        int maxWidth = getWidth();
        if (!shouldPreserveAvatarListSize()) {
            maxWidth = Math.max(getMinWidth(getContext()), maxWidth); //最小宽度与标准宽度一致
            maxHeight = Math.max(getMinHeight(getContext()), maxHeight);//最小高度与标准高度一致
        }

        boolean modified = false;
        // With free scaling each dimension is capped at the upime size on its own. Otherwise
        // reaching the upime width or height in either dimension snaps the tile to the full upime
        // size and moves it to the upime origin, so a 1700 px wide tile on a 1600 px upime becomes
        // full size.
        if (UserManager.getInstance().getAvatarFreeScale()) {
            if (maxHeight >= UpimeHelper.getInstance().getUpimeHeight()) {
                maxHeight = (int) UpimeHelper.getInstance().getUpimeHeight();
            }
            if (maxWidth >= UpimeHelper.getInstance().getUpimeWidth()) {
                maxWidth = (int) UpimeHelper.getInstance().getUpimeWidth();
            }
        } else {
            if (maxHeight >= UpimeHelper.getInstance().getUpimeHeight()
                    || maxWidth >= UpimeHelper.getInstance().getUpimeWidth()) {
                modified = true;
                maxHeight = (int) UpimeHelper.getInstance().getUpimeHeight();
                maxWidth = (int) UpimeHelper.getInstance().getUpimeWidth();
            }
        }

        boolean needChange = false;
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Layout params are only set again when a value differs, which avoids a needless layout
        // request.
        if (null == lp) {
            lp = new ViewGroup.LayoutParams(maxWidth, maxHeight);
            needChange = true;
        } else {
            if (lp.width != maxWidth) {
                lp.width = maxWidth;
                needChange = true;
            }
            if (lp.height != maxHeight) {
                lp.height = maxHeight;
                needChange = true;
            }
        }
        if (needChange) {
            setLayoutParams(lp);
        }

        if (modified) {
            setX((float) UpimeHelper.getInstance().getUpimeLeft());
            setY((float) UpimeHelper.getInstance().getUpimeTop());
        }
    }

    @Override
    protected void onVolumeChange(Map<String, Integer> levelMap) {
        // The meter is hidden for no user, closed audio, mocked users, or a tile on the board with
        // its control layout open. The self user's level is looked up under key "0", others under
        // their media id.
        if (voiceView == null || levelMap == null) {
            return;
        }
        if (mUser == null || !mUser.isAudioOpen()) {
            voiceView.setVisibility(GONE);
            return;
        }
        if (mUser.mIsMocked) {
            voiceView.setVisibility(GONE);
            return;
        }
        if (isMovedOutFromListView() && mControlLayout.getVisibility() == View.VISIBLE) {
            voiceView.setVisibility(GONE);
            return;
        }
        String mediaId = null;
        if (mUser.isSelf) {
            mediaId = String.valueOf(0);
        } else {
            mediaId = mUser.getIdOfMedia();
        }
        for (String uid : levelMap.keySet()) {
            int level = levelMap.get(uid);
            if (mediaId != null && mediaId.equals(uid)) {
                if (isShowVoice) {
                    voiceView.setVisibility(View.VISIBLE);
                    // Bar count is level / 20, plus one below 100 so any level shows a bar: 0
                    // gives 1, 45 gives 3, 99 gives 5, 100 gives 5 and 120 gives 6. When the
                    // inherited isShowVoice is false a matching level hides the meter instead.
                    voiceView.setRect(level / 20 + (level < 100 ? 1 : 0));
                } else {
                    voiceView.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * Applies one change from Flutter chosen by state.type, after clearing the cached payload.
     * Each case writes the value into mUser and refreshes only the views it affects, and expects a
     * specific boxed type for state.value: Integer, Boolean or String. Unknown types are ignored.
     */
    public void updateHeadState(UpdateHeadStateCmd.State state) {
        mUser.setPayload(null);
        switch (state.type) {
            case 1://分数
                mUser.score = (Integer) state.value;
                mMedalCount.setText(getScore());
                // A new score can widen the badge, so the name limit is recalculated from the
                // measured width.
                calculateMaxWidth(getMeasuredWidth());
                break;
            case 3://禁音/禁视频
                int status = (Integer) state.value;

                int oldStatus1 = mUser.getStatus1();
                mUser.setStatus1(status);
                // XOR of old and new status marks the changed bits: old 5 and new 1 give 4, so
                // only the video state refreshes. A self user on a resident camera refreshes
                // without rebinding the video view, and bit 1 changing to closed hides the meter.
                // Buttons refresh in place, or through the popup's updateUI while it shows, which
                // also resizes it.
                int delta = oldStatus1 ^ status;
                if ((delta & 4) != 0) {
                    if (UserManager.getInstance().isResidentCamera() && mUser.isSelf) {
                        updateVideoState(false);
                    } else {
                        updateVideoState(true);
                    }
                }
                if ((delta & 1) != 0) {
                    if (!mUser.isAudioOpen()) {
                        voiceView.setVisibility(GONE);
                    }
                }
                if (null == mCameraPopWindow || !mCameraPopWindow.isShowing()) {
                    updateButtonDisplayState();
                } else {
                    mCameraPopWindow.updateUI();
                }

                break;
            case 4://固定状态
                mUser.fixState = (Integer) state.value;
                updateFixState();
                break;
            case 5://视频标记
                mUser.isMarked = (boolean) state.value;
                break;
            case 6://组边框色
                mUser.groupColor = (String) state.value;
                updateBorder();
                break;
            case 7://状态2
                mUser.status2 = (Integer) state.value;
                break;
            case 8:
                mUser.mIsInPreview = (Boolean) state.value;
                updateVideoState(true);
                if (null == mCameraPopWindow || !mCameraPopWindow.isShowing()) {
                    updateButtonDisplayState();
                } else {
                    mCameraPopWindow.updateUI();
                }
                break;
            case 9:
                mUser.mIsMicException = ((Integer) state.value).intValue() != User.NO_ERROR_CODE;
                updateMicState(mUser.mIsMicException);
                break;
            case 10:
                boolean mIsCamException = ((Integer) state.value).intValue() != User.NO_ERROR_CODE;
                // The video view is rebound only when a camera exception clears; entering or
                // staying in an exception just refreshes visibility.
                boolean needBindUserToVideo = mUser.mIsCamException && !mIsCamException;
                mUser.mIsCamException = mIsCamException;
                updateVideoState(needBindUserToVideo);
                updateCameraState(mUser, mUser.mIsCamException);
                break;
            case 11:
                // Any value other than User.HANDING_UP lowers the hand.
                mUser.mIsHandingUp = ((Integer) state.value).intValue() == User.HANDING_UP;
                updateHandingUpState(mUser);
                break;
            case 12:
                mUser.mMicOpenTimes = (Integer) state.value;
                updateMicOpenTimes(mUser);
                break;
            case 13:
                mUser.mLiveConnect = (Boolean) state.value;
                updateLiveConnect();
                break;
            case 15:
                // A value of 1 turns mirroring on, anything else turns it off.
                updateMirror((Integer) state.value == 1);
                break;
            default:
        }
    }

    private void updateFixState() {
        updateFixState(false);
    }

    /**
     * ivFix shows for fix states 3 and 1 while the controls are visible, or when forced as the
     * popup does before it opens, and is selected only for 3. The standalone fixed icon shows for
     * state 3 while the controls are hidden.
     */
    private void updateFixState(boolean forceForward) {
        boolean isControlLayoutVisible = (mCameraPopWindow != null && mCameraPopWindow.isShowing()) || mControlLayout.getVisibility() == VISIBLE;
        boolean isFullFix = mUser.fixState == 3;
        boolean isSelectFixZone = mUser.fixState == 1;
        boolean isFixShow = (isFullFix || isSelectFixZone) && (isControlLayoutVisible || forceForward);
        ivFix.setVisibility(isFixShow ? VISIBLE : GONE);
        ivFix.setSelected(isFullFix);
        boolean isFullScreenFixActionVisibleChange = isFullFix && !isControlLayoutVisible;
        mIvFixed.setVisibility(
                isFullScreenFixActionVisibleChange ? VISIBLE : GONE
        );
    }

    private void updateButtonDisplayState() {
        updateButtonDisplayState(false);
    }

    /**
     * Sets visibility and selected state of every control button and returns how many are visible,
     * which the popup turns into its width. The outcome depends on the local user's role,
     * live-connect mode, session restrictions and the tile's user; lazyCameraState is passed on as
     * the force flag of updateFixState.
     */
    private int updateButtonDisplayState(boolean lazyCameraState) { //控制全屏和popwindow中按钮的显示状态
        if (null == mUser) {
            return 0;
        }
        UpimeLog.d(TAG, "updateButtonDisplayState." + mUser.loginName + " , user mocked: " + mUser.mIsMocked);
        boolean selfIsManager = UserManager.getInstance().isSelfManager();
        boolean isDiscussGroup = UserManager.getInstance().isDiscussGroup();
        boolean isVideoOn = mUser.isCameraOpen() && !mUser.mIsCamException;
        videoContainer.setVisibility(isVideoOn ? VISIBLE : INVISIBLE);
        cameraOff.setVisibility(isVideoOn ? INVISIBLE : VISIBLE);
        cameraState.setVisibility(isVideoOn ? INVISIBLE : VISIBLE);

        ivVideo.setSelected(mUser.isCameraOpen());
        ivAudio.setSelected(mUser.isAudioOpen());

        // The local manager or the tile's own user gets the audio button; during an audio-only
        // live connect the video button is hidden, otherwise it is shown.
        if (selfIsManager || mUser.isSelf) {
            //老师默认打开麦克风选项
            if (UserManager.getInstance().getLiveConnecting()
                    && !UserManager.getInstance().getVideoLiveConnect()) {
                ivVideo.setVisibility(GONE);
                ivAudio.setVisibility(VISIBLE);
            } else {
                ivVideo.setVisibility(VISIBLE);
                ivAudio.setVisibility(VISIBLE);
            }
        } else {
            ivVideo.setVisibility(GONE);
            ivAudio.setVisibility(GONE);
        }

        if (mUser.mIsMocked || (UserManager.getInstance().restrictAvatarMic() && !mUser.isSelf)) {
            ivAudio.setVisibility(GONE);
        }

        if (UserManager.getInstance().restrictAvatarCam() && !mUser.isSelf) {
            ivVideo.setVisibility(GONE);
        }

        // The live-connect close button shows for a non-manager on their own connected tile, and
        // for a manager on a connected non-speaker unless stage-down is restricted, in which case
        // only the manager's own tile qualifies.
        boolean isSelfDmLiveConnect = mUser.mLiveConnect && !UserManager.getInstance().isSelfManager() && mUser.isSelf;
        boolean isOtherDMLiveConnect = mUser.mLiveConnect && UserManager.getInstance().isSelfManager() && !mUser.isSpeaker();

        if (ivLiveConnect != null) {
            if (isSelfDmLiveConnect ||
                    ((isOtherDMLiveConnect)
                            && !UserManager.getInstance().restrictAvatarDownInLiveConnect())
                    || (isOtherDMLiveConnect && UserManager.getInstance().restrictAvatarDownInLiveConnect() && mUser.isSelf)) {
                ivLiveConnect.setVisibility(VISIBLE);
            } else {
                ivLiveConnect.setVisibility(GONE);
            }
        }

        boolean isDrawEnable = mUser.isWriteEnable();
        ivWrite.setSelected(isDrawEnable);
        ivWrite.setVisibility(VISIBLE);
        if (mUser.isManager()
                || !selfIsManager
                || mUser.mIsMocked
                || (UserManager.getInstance().restrictAvatarDraw() && !mUser.isSelf)) {
            ivWrite.setVisibility(GONE);
        }

        ivMoveInOut.setSelected(isMovedOutFromListView());

        if ((mUser.isManager() || !isDiscussGroup)
                && selfIsManager
                && !UserManager.getInstance().getLiveConnecting()
                && !UserManager.getInstance().restrictAvatarZoom()) {
            ivMoveInOut.setVisibility(VISIBLE);
        } else {
            ivMoveInOut.setVisibility(GONE);
        }

        updateMicOpenTimes(mUser);
        updateFixState(lazyCameraState);
        updateMirror(mUser.isMirror);

        updateMicState(mUser.mIsMicException);

        if ((mUser.isManager() || !isDiscussGroup)
                && selfIsManager
                && !UserManager.getInstance().getLiveConnecting()
                && !UserManager.getInstance().restrictAvatarMark()) {
            ivMark.setVisibility(VISIBLE);
        } else {
            ivMark.setVisibility(GONE);
        }

        if (mUser.isListener() || mUser.isVisitor() || mUser.isSuperListener() || mUser.isWebListener()) {
            mMedalCount.setText(getScore());
        }
        // Each visible button counts once; the popup multiplies the total by 44 dp, so five
        // buttons give a 220 dp wide popup.
        int visibleSize = 0;

        if (ivVideo.getVisibility() == VISIBLE) {
            ++visibleSize;
        }
        if (ivAudio.getVisibility() == VISIBLE) {
            ++visibleSize;
        }
        if (ivWrite.getVisibility() == VISIBLE) {
            ++visibleSize;
        }
        if (ivMoveInOut.getVisibility() == VISIBLE) {
            ++visibleSize;
        }
        if (ivFix.getVisibility() == VISIBLE) {
            ++visibleSize;
        }
        if (btnMirror.getVisibility() == VISIBLE) {
            ++visibleSize;
        }
        if (ivMark.getVisibility() == VISIBLE) {
            ++visibleSize;
        }
        if (null != ivLiveConnect && ivLiveConnect.getVisibility() == VISIBLE) {
            ++visibleSize;
        }
        if (null != ivDownSelected) {
            // The stage button is selected while the user has mic, camera or write on, and is
            // offered only to a manager for non-manager, non-mocked users when staging is not
            // restricted.
            boolean isDownSelected = mUser.isAudioOpen() || mUser.isCameraOpen() || mUser.isWriteEnable();
            ivDownSelected.setSelected(isDownSelected);
            boolean canSelectedStage = selfIsManager && !mUser.isManager() && !mUser.mIsMocked && !UserManager.getInstance().restrictAvatarStage();
            ivDownSelected.setVisibility(canSelectedStage ? VISIBLE : GONE);
            if(canSelectedStage){
                ++visibleSize;
            }
        }
        return visibleSize;
    }

    /**
     * Popup version of the control buttons shown under a tile in the list. Building it rebinds the
     * outer class's button fields to its own views, and updateUI sizes it from
     * updateButtonDisplayState before each show.
     */
    private class VideoActionPopupWindow extends PopupWindow {

        private View mPopContentView;
        private final View mParentView;

        /**
         * initPopupView runs before the anchor is stored, which works because it never reads
         * mParentView.
         */
        public VideoActionPopupWindow(View anchor) {
            initPopupView();
            mParentView = anchor;
        }

        private final int LAYOUT_CHANGE = 1000;
        private int mCurWidth = 0;
        private int mInitXoff = 0;
        private int mHeight = 0;
        private int mWidth = 0;
        private int mMarginTop = 0;
        private boolean mListenerAdded = false;

        /**
         * Height is 40 dp and width 44 dp per visible button; the new width is queued to the
         * layout handler so the horizontal offset is recentered, and the light theme adds
         * elevation to the content.
         */
        void updateUI() {
            int visibleSize = updateButtonDisplayState(true);
            this.mHeight = (int) ResUtil.convertDpToPixel(40, getContext());
            this.mWidth = (int) ResUtil.convertDpToPixel(visibleSize * 44, mContext);
            mMarginTop = (int) ResUtil.convertDpToPixel(3, mContext);
            setWidth(mWidth);
            setHeight(mHeight);
            setFocusable(false);
            if (isDark()) {
                mPopContentView.setBackgroundResource(R.drawable.bg_raduis_4_dark);
            } else {
                mPopContentView.setBackgroundResource(R.drawable.bg_raduis_4_light);
                mPopContentView.setTranslationZ(30);
            }
            Message msg = mLayoutChgHandler.obtainMessage(LAYOUT_CHANGE);
            msg.arg1 = mWidth;
            mLayoutChgHandler.sendMessage(msg);
        }

        // 弹窗宽度变化时重新计算水平偏移，使其居中于头像
        private final Handler mLayoutChgHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The offset is half the width difference between popup and anchor, so a 352 px
                // popup over a 300 px tile gives 26, applied as -26 to center it; an unchanged
                // offset skips the update call.
                if (msg.what == LAYOUT_CHANGE) {
                    int topMarginPixel = (int) ResUtil.convertDpToPixel(3, getContext());
                    int xOffPixel = (int) (msg.arg1 - mCurWidth) / 2;
                    if (mInitXoff != xOffPixel) {
                        mInitXoff = xOffPixel;
                        update(mParentView, -xOffPixel, topMarginPixel, -2, mHeight);
                    }
                }
            }
        };

        /**
         * Each content layout pass reports the new content width through the same handler, so the
         * popup recenters after its buttons change.
         */
        private void addListener() {
            if (mListenerAdded) {
                return;
            }
            mListenerAdded = true;
            mPopContentView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    Message msg = mLayoutChgHandler.obtainMessage(LAYOUT_CHANGE);
                    msg.arg1 = v.getWidth();
                    mLayoutChgHandler.sendMessage(msg);
                }
            });
        }

        /**
         * The light theme raises the anchor tile too; the initial offset centers the popup under
         * the anchor using the width set by updateUI, and the layout listener is added after
         * showing.
         */
        public void showAsDropDown() {
            if (!isDark()) {
                mParentView.setTranslationZ(30);
            }
            mCurWidth = mParentView.getWidth();
            mInitXoff = (mWidth - mCurWidth) / 2;
            showAsDropDown(mParentView, -mInitXoff, mMarginTop, Gravity.CENTER);
            addListener();
        }

        /**
         * Inflates the popup content and points ivFix, btnMirror, ivMark, ivAudio, ivVideo,
         * ivWrite, ivDownSelected, ivMoveInOut and ivLiveConnect at its views, using the same
         * handlers as the in-tile layout. Being outside-touchable, the popup is dismissed by
         * touches outside it.
         */
        private void initPopupView() {
            mPopContentView = LayoutInflater.from(getContext()).inflate(R.layout.video_view_pop_action, null);
            mPopContentView.setActivated(true);
            ivFix = mPopContentView.findViewById(R.id.ivFix);
            // The fix button is refreshed with force on, so it reflects fix states 3 and 1 before
            // the popup is showing.
            updateFixState(true);
            ivFix.setOnClickListener(v -> onFixClick());
            btnMirror = mPopContentView.findViewById(R.id.ivMirror);
            btnMirror.setOnClickListener(v -> onMirrorClick());
            ivMark = mPopContentView.findViewById(R.id.ivMark);
            ivMark.setOnClickListener(v -> {
                markVideo();
            });
            ivAudio = mPopContentView.findViewById(R.id.ivVoice);
            if ((null != mUser) && mUser.mMicDisable) {
                ivAudio.setImageAlpha(40);
            }
            ivAudio.setOnClickListener(v -> onAudioClick());
            ivVideo = mPopContentView.findViewById(R.id.ivCamera);
            if ((null != mUser) && mUser.mCamDisable) {
                ivVideo.setImageAlpha(40);
            }
            ivVideo.setOnClickListener(v -> onVideoClick());
            ivWrite = mPopContentView.findViewById(R.id.ivHanler);
            ivWrite.setOnClickListener(v -> onWriteClick());
            ivDownSelected = mPopContentView.findViewById(R.id.ivDownSelected);
            if (ivDownSelected != null) {
                ivDownSelected.setOnClickListener(v -> onDownSelectedClick());
                ivDownSelected.setClickable(true);
                ivDownSelected.setEnabled(true);
            }
            ivMoveInOut = mPopContentView.findViewById(R.id.ivFullScreen);
            ivMoveInOut.setOnClickListener(v -> onMoveInOut());
            ivLiveConnect = mPopContentView.findViewById(R.id.ivLiveConnect);
            ivLiveConnect.setOnClickListener(v -> onCloseLiveConnect());
            setContentView(mPopContentView);
            setOutsideTouchable(true);
        }
    }

    /**
     * Repaints for the new theme without forcing the video view to be reattached.
     */
    @Override
    public void onThemeChange(boolean isDark) {
        super.onThemeChange(isDark);
        mUser.setPayload(null);
        bindUser(mUser, false);
    }

    /**
     * In the list, any activation other than this tile's user, including a null argument, closes
     * this tile's open popup; tiles on the board ignore activations.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof ActivatedStateObservable) {
            if (isMovedOutFromListView()) {
                return;
            }
            if (arg == null || !arg.equals(mUser)) {
                if (mCameraPopWindow != null && mCameraPopWindow.isShowing()) {
                    mCameraPopWindow.dismiss();
                }
            }
        }
    }

    /**
     * Only entering live connect matters here; the video state refresh also hides the score row.
     */
    @Override
    public void onLiveConnectStateChange() {
        if (UserManager.getInstance().getLiveConnecting()) {
            updateVideoState(false);
        }
    }

    @Override
    public boolean isDark() {
        return UserManager.getInstance().isDarkTheme;
    }

    /**
     * A tile on the board reports its in-tile control layout's visibility; in the list the base
     * class decides.
     */
    @Override
    public boolean isShowControlView() {
        if (isMovedOutFromListView()) {
            return this.mControlLayout.getVisibility() == VISIBLE;
        }
        return super.isShowControlView();
    }
}
