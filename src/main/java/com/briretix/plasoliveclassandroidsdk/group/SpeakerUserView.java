/*
 * A member row as seen by a speaker: it shows the user's online, platform, hand, audio, video,
 * drawing and appearance state and lets the speaker change them. Each control sends an
 * EnableRequest, DisableRequest or ScoreRequest built from the user's login name. The row itself
 * changes only when updateView runs again from the user's fields. The appearance toggle is the one
 * control that acts locally, flipping user.isAppear, muting or unmuting that user's video stream
 * and telling DataManager.
 */
package com.briretix.plasoliveclassandroidsdk.group;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briretix.bridge.AVManager;
import cn.briretix.bridge.DataManager;
import cn.briretix.data.GroupSetting;
import cn.briretix.data.User;
import cn.briretix.server.req.control.DisableRequest;
import cn.briretix.server.req.control.EnableRequest;
import cn.briretix.server.req.control.ScoreRequest;

import com.briretix.plasoliveclassandroidsdk.R;
import com.briretix.plasoliveclassandroidsdk.util.Res;

public class SpeakerUserView extends UserView {

    TextView tvPlatformOn;

    TextView tvPlatformOff;

    TextView tvPlatformOnHandsUp;

    TextView tvMedal;

    View platformLayout;

    ImageView ivWriting;

    ImageView ivVideo;

    ImageView ivAudio;

    ImageView ivAppear;


    public SpeakerUserView(Context context) {
        this(context, null);
    }

    public SpeakerUserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeakerUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // findViews searches this view's own children, so it relies on the layout being in place
        // when the super constructor returns.
        initViews();
    }

    private void initViews() {
        findViews();
        setupClickListeners();
    }

    private void findViews() {
        tvPlatformOn = (TextView) findViewById(R.id.tvPlatformOn);
        tvPlatformOff = (TextView) findViewById(R.id.tvPlatformOff);
        tvPlatformOnHandsUp = (TextView) findViewById(R.id.tvPlatformOnHandsUp);
        tvMedal = (TextView) findViewById(R.id.tvMedal);
        platformLayout = findViewById(R.id.platformLayout);
        ivWriting = (ImageView) findViewById(R.id.ivWriting);
        ivVideo = (ImageView) findViewById(R.id.ivVideo);
        ivAudio = (ImageView) findViewById(R.id.ivAudio);
        ivAppear = (ImageView) findViewById(R.id.ivAppear);
    }

    private void setupClickListeners() {
        // The plain and raised-hand invite buttons both send the same platform-on request.
        tvPlatformOn.setOnClickListener(view -> onPlatformOnClick());
        tvPlatformOnHandsUp.setOnClickListener(view -> onPlatformOnClick());
        tvPlatformOff.setOnClickListener(view -> onPlatformOff());
        ivWriting.setOnClickListener(view -> onWritingClick());
        tvMedal.setOnClickListener(view -> onMedalClick());
        ivVideo.setOnClickListener(view -> onVideoClick());
        ivAudio.setOnClickListener(view -> onAudioClick());
        ivAppear.setOnClickListener(view -> onAppearClick());
    }

    @Override
    protected int viewLayoutId() {
        return R.layout.view_speaker_user;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void updateView() {
        // With no user bound the row is left as it was.
        if (user != null) {
            DataManager.getInstance().isVideoClass();
            boolean isOnline = user.isOnline();
            boolean isHandsUp = user.handsUp;
            boolean isPlatformOn = user.isPlatformOn();
            boolean isCamera = user.isCameraOpened();
            boolean isMicro = user.isMicroOpened();
            boolean isDraw = user.isDrawOpened();
            GroupSetting groupSetting = DataManager.getInstance().getGroupSetting();

            updateUserAvatar();

            tvName.setText(user.getName());
            tvMedal.setVisibility(isOnline ? View.VISIBLE : View.GONE);
            ivDevice.setVisibility(isOnline ? View.VISIBLE: View.GONE);

            tvMedal.setText(String.valueOf(user.score));
            if (!TextUtils.isEmpty(user.getDevice())) {
                ivDevice.setImageResource(Res.getDevice(user.getDevice()));
            }
            // At most one platform button shows, and only for an online user: on the platform, the
            // off button; off the platform with a hand up, the raised-hand invite; otherwise the
            // plain invite. Offline users get none. Example: online, handsUp true, platform off
            // gives tvPlatformOnHandsUp.
            tvPlatformOnHandsUp.setVisibility(isOnline && !isPlatformOn && isHandsUp ? View.VISIBLE : View.GONE);
            tvPlatformOn.setVisibility(isOnline && !isPlatformOn && !isHandsUp ? View.VISIBLE : View.GONE);
            tvPlatformOff.setVisibility(isOnline && isPlatformOn ? View.VISIBLE : View.GONE);

            // Selected states mirror microphone, camera and drawing, which are the same fields the
            // toggle clicks below read.
            ivAudio.setSelected(isMicro);
            ivVideo.setSelected(isCamera);
            ivWriting.setSelected(isDraw);

            // The appearance toggle needs all three: a split group session, an open camera and a
            // video class.
            if (groupSetting != null && groupSetting.isSplit() && isCamera && DataManager.getInstance().isVideoClass()) {
                ivAppear.setVisibility(VISIBLE);
                ivAppear.setSelected(user.isAppear);
            } else {
                ivAppear.setVisibility(GONE);
            }

            // The control strip appears only for users on the platform, and inside it the video
            // toggle shows only in a video class.
            if (isPlatformOn) {
                platformLayout.setVisibility(View.VISIBLE);
                ivVideo.setVisibility(DataManager.getInstance().isVideoClass() ? View.VISIBLE : View.GONE);
             } else {
                platformLayout.setVisibility(View.GONE);
             }
        }
    }

    void onPlatformOnClick() {
        if (user != null) {
            // One request grants audio and drawing, plus video in a video class.
            EnableRequest request = new EnableRequest(user.getLoginName(), 1);
            request.setAudioEnable()
                    .setDrawEnable();
            if (DataManager.getInstance().isVideoClass()) {
                request.setVideoEnable();
            }
            request.send();
        }
    }

        void onPlatformOff() {
            if (user != null) {
                // Leaving the platform revokes all three, whatever the class type.
                DisableRequest request = new DisableRequest(user.getLoginName(), 1);
                request.setAudioDisable()
                        .setDrawDisable()
                        .setVideoDisable();
                request.send();
            }
        }

    /**
     * Each toggle reads the user's current state and sends the opposite: an open drawing right is
     * disabled and a closed one enabled.
     */
    void onWritingClick() {
        if (user != null) {
            if (user.isDrawOpened()) {
                disableWriting(user);
            } else {
                enableWriting(user);
            }
        }
    }

    /**
     * Stars are sent only for online users, matching the medal's visibility.
     */
    void onMedalClick() {
        if (user != null && user.isOnline()) {
            new ScoreRequest(2, user).send();
        }
    }

    void onVideoClick() {
        if (user != null) {
            if (user.isCameraOpened()) {
                disableVideo(user);
            } else {
                enableVideo(user);
            }
        }
    }

    void onAudioClick() {
        if (user != null) {
            if (user.isMicroOpened()) {
                disableAudio(user);
            } else {
                enableAudio(user);
            }
        }
    }

    void onAppearClick() {
        if (user != null) {
            // The flag flips first and the stream is muted when the user is no longer appearing.
            // Example: isAppear false becomes true, so the mute argument is false and the stream
            // is unmuted. updateView is not called here, so the icon's selection refreshes on the
            // next redraw.
            user.isAppear = !user.isAppear;
            AVManager.getInstance().muteUserVideoStream(user, !user.isAppear);
            // 通知观众在分屏视频布局中变化
            DataManager.getInstance().listenerAppearStateChanged();
        }
    }

    /**
     * Each helper sends a request naming just one capability.
     */
    private void enableVideo(User user) {
        EnableRequest request = new EnableRequest(user.getLoginName(), 1);
        request.setVideoEnable();
        request.send();
    }

    private void disableVideo(User user) {
        DisableRequest request = new DisableRequest(user.getLoginName(), 1);
        request.setVideoDisable();
        request.send();
    }
    private void enableAudio(User user) {
        EnableRequest request = new EnableRequest(user.getLoginName(), 1);
        request.setAudioEnable();
        request.send();
    }

    private void disableAudio(User user) {
        DisableRequest request = new DisableRequest(user.getLoginName(), 1);
        request.setAudioDisable();
        request.send();
    }
    private void enableWriting(User user) {
        EnableRequest request = new EnableRequest(user.getLoginName(), 1);
        request.setDrawEnable();
        request.send();
    }

    private void disableWriting(User user) {
        DisableRequest request = new DisableRequest(user.getLoginName(), 1);
        request.setDrawDisable();
        request.send();
    }

}
