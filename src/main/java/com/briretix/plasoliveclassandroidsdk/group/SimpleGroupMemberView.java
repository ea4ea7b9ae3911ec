/*
 * A compact member card showing a user's avatar, star count and name. bind stores the user and
 * draws it. While attached, the card also follows user status updates that equal the bound user,
 * replacing its copy and redrawing, and it redraws the star count on any score event. Both
 * subscriptions are scoped to the view, so they end when it detaches and are made again on each
 * attach.
 */
package com.briretix.plasoliveclassandroidsdk.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import autodispose2.AutoDispose;
import autodispose2.android.ViewScopeProvider;

import cn.briretix.Globals;
import cn.briretix.bridge.SubjectManager;
import cn.briretix.data.User;

import com.briretix.plasoliveclassandroidsdk.R;
import com.briretix.plasoliveclassandroidsdk.util.ImageUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class SimpleGroupMemberView extends ConstraintLayout {

    ImageView ivHead;

    TextView tvMedalCount;

    TextView tvName;
    private User user;

    public SimpleGroupMemberView(Context context) {
        this(context,null);
    }

    public SimpleGroupMemberView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SimpleGroupMemberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);

        // Inflating with this as root adds the layout's children to this ConstraintLayout, so v is
        // this view.
        View v = inflate(context, R.layout.layout_simple_group_member, this);

        ivHead = v.findViewById(R.id.ivHead);
        tvMedalCount = v.findViewById(R.id.tvMedalCount);
        tvName = v.findViewById(R.id.tvName);

        // Visibility is decided once here; the update methods only set text, so a hidden count
        // stays hidden.
        if (!Globals.INSTANCE.getEnvFactory().isShowStar()) {
            tvMedalCount.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        SubjectManager.getInstance().subjectUserStatus()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(ViewScopeProvider.from(this)))
                .subscribe(u -> {
                    // Only the bound user's updates matter; the incoming object replaces the
                    // stored one so later score reads come from it.
                    if (u.equals(user)) {
                        this.user = u;
                        updateView();
                    }
                });

        SubjectManager.getInstance()
                .subjectScoreInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(ViewScopeProvider.from(this)))
                .subscribe(scoreInfo -> {
            // The score event's payload is ignored; the count is re-read from the bound user's
            // score field.
            updateMedal();
        });
    }

    private void updateMedal() {
        if (user != null) {
            tvMedalCount.setText(String.valueOf(user.score));
        }
    }

    public void bind(User user) {
        this.user = user;
        updateView();
    }

    private void updateView() {
        if (user != null) {
            ImageUtil.getInstance().loadAvatar(user, ivHead,getContext());
            tvMedalCount.setText(String.valueOf(user.score));
            tvName.setText(user.getName());
        }
    }
}
