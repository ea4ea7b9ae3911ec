/*
 * Draws one listener's row: avatar, name, device icon, star count, and a platform or raised-hand
 * indicator. It fills the UserView hooks for the layout id, the extra view lookup and the refresh,
 * and reads the user, tvName and ivDevice it inherits from UserView.
 */
package com.briretix.plasoliveclassandroidsdk.group;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briretix.Globals;

import com.briretix.plasoliveclassandroidsdk.R;
import com.briretix.plasoliveclassandroidsdk.util.Res;

public class ListenerUserView extends UserView {

    ImageView ivPlatformState;

    ImageView ivHandsup;

    TextView tvMedal;

    public ListenerUserView(Context context) {
        this(context,null);
    }

    public ListenerUserView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public ListenerUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews(View view) {
        // The parent's views are found first; the three listener-only views come from the same
        // inflated view.
        super.initViews(view);
        ivPlatformState = view.findViewById(R.id.ivPlatformState);
        ivHandsup = view.findViewById(R.id.ivHandsup);
        tvMedal = view.findViewById(R.id.tvMedal);
    }

    @Override
    protected int viewLayoutId() {
        return R.layout.view_listener_user;
    }

    @Override
    protected void updateView() {
        // With no user bound the row is left exactly as it was.
        if (user != null) {
            boolean isOnline = user.isOnline();
            boolean isHandsUp = user.handsUp;
            boolean isPlatformOn = user.isPlatformOn();

            updateUserAvatar();

            {
                tvMedal.setVisibility(isOnline ? View.VISIBLE : View.GONE);
                // The environment check runs after the online check so that, when stars are turned
                // off, the count stays hidden even for online users.
                if (!Globals.INSTANCE.getEnvFactory().isShowStar()) {
                    tvMedal.setVisibility(View.GONE);
                }
                tvName.setText(user.getName());
                ivDevice.setVisibility(isOnline ? View.VISIBLE: View.GONE);
            }

            tvMedal.setText(String.valueOf(user.score));
            // An empty device string leaves the current device image in place.
            if (!TextUtils.isEmpty(user.getDevice())) {
                ivDevice.setImageResource(Res.getDevice(user.getDevice()));
            }
            // Indicator precedence: offline hides both; online on the platform shows only the
            // selected platform icon, even with a hand raised; online off the platform with a hand
            // up shows only the selected hand icon; otherwise only the platform icon shows.
            // Example: online, handsUp true, platform on gives the platform icon.
            if (!isOnline) {
                ivPlatformState.setVisibility(View.GONE);
                ivHandsup.setVisibility(View.GONE);
            } else {
                if (isPlatformOn) {
                    ivPlatformState.setVisibility(View.VISIBLE);
                    ivHandsup.setVisibility(View.GONE);
                    ivPlatformState.setSelected(true);
                } else {
                    if (isHandsUp) {
                        ivPlatformState.setVisibility(View.GONE);
                        ivHandsup.setVisibility(View.VISIBLE);
                        ivHandsup.setSelected(true);
                    } else {
                        ivPlatformState.setVisibility(View.VISIBLE);
                        ivHandsup.setVisibility(View.GONE);
                        ivPlatformState.setSelected(false);
                    }
                }
            }
        }
    }
}
