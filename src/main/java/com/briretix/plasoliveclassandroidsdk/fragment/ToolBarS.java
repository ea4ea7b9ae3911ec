/*
 * Student-side toolbar that reuses the view built by ToolBar, wires the settings and exit buttons,
 * and keeps a star counter up to date. onCreateView must run before onActivityCreated, because the
 * stream callbacks write into tvStar and tbStar, which are looked up there. ToolBarPowerMessage
 * control messages enable or disable the whole toolbar. Score-info pushes show either a right or
 * wrong answer animation for quizzes, or a medal animation for each person or group awarded,
 * through medalAnimation. Every stream subscription is bound to ON_DESTROY, so it stops when the
 * fragment is destroyed.
 */
package com.briretix.plasoliveclassandroidsdk.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.briretix.Globals;
import cn.briretix.bridge.DataManager;
import cn.briretix.bridge.SubjectManager;
import cn.briretix.bridge.msg.CtrlMessageKey;
import cn.briretix.bridge.msg.MessageCenter;
import cn.briretix.bridge.msg.ToolBarPowerMessage;
import cn.briretix.data.GroupSetting;
import cn.briretix.data.ScoreInfo;
import cn.briretix.data.User;

import com.briretix.plasoliveclassandroidsdk.R;
import com.briretix.plasoliveclassandroidsdk.upimefActivity;
import com.briretix.plasoliveclassandroidsdk.util.CommUtil;
import com.briretix.plasoliveclassandroidsdk.util.MedalAnimationUtilForListener;
import com.briretix.plasoliveclassandroidsdk.view.v2.ListenerSetPhone;
import com.briretix.plasoliveclassandroidsdk.view.v2.MedalAnimationLayout;
import com.briretix.plasoliveclassandroidsdk.view.v2.ToolButton;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * 学生端工具条
 */
public class ToolBarS extends ToolBar {
    /**
     * Text colour of the tip shown with the wrong-answer animation.
     */
    private static final String GREEN_COLOR = "#03c777";
    /**
     * Star button; its window position and measured size are passed as the target of every
     * animation aimed at the current user.
     */
    ToolButton tbStar;
    /**
     * Current user's score as text; written by the me stream, the red-packet stream, the initial
     * seed and the animation end callbacks.
     */
    TextView tvStar;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout comes from ToolBar; the star views are looked up only if it returned a view.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null) {
            tvStar = view.findViewById(R.id_2.tv_star);
            tbStar = view.findViewById(R.id_2.tb_star);
        }
        // The settings and exit buttons come from the base class, and each gets a listener only
        // when present.
        if (tb_setting != null) {
            tb_setting.setOnClickListener(v -> {
                onSettingClick();
            });
        }

        if (tb_out != null) {
            tb_out.setOnClickListener(v -> {
                out();
            });
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables or disables the toolbar from the flag carried by each ToolBarPowerMessage under
        // this control key.
        MessageCenter.INSTANCE.subscribe(this, (message, channel) -> {
            if (message instanceof ToolBarPowerMessage) {
                setEnable(((ToolBarPowerMessage) message).isToolbarEnable());
            }
            return false;
        }, new CtrlMessageKey(2007, ToolBarPowerMessage.class));

        //更新自己星星的数量
        SubjectManager.getInstance().subjectMe().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(new io.reactivex.rxjava3.functions.Consumer<User>() {
                    // Each update of the current user replaces the counter with the user's score.
                    @Override
                    public void accept(User user) throws Exception {
                        //更新星星数目
                        tvStar.setText(String.valueOf(user.score));
                    }
                }); //当前登录用户被更新了
        //有人获得勋章
        SubjectManager.getInstance().subjectScoreInfo().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(it -> {
                    // Becomes true once a quiz item matches the current user; if it stays false,
                    // the wrong-answer animation plays instead.
                    boolean containsMe = false;
                    // The current user is matched against each item by login name, and their group
                    // id is compared for group awards.
                    User me = DataManager.getInstance().getMe();
                    // Quiz pushes are handled entirely here and return before the medal logic. For
                    // example, with item ids "a" and "b" and login name "b", one correct-answer
                    // animation runs and then the counter shows me.score.
                    if (it.isQuiz()) { //加分推送
                        for (ScoreInfo.ScoreItem scoreItem : it.scoreItemList) {
                            if (TextUtils.equals(scoreItem.id, me.getLoginName())) {
                                containsMe = true;
                                // location[0] and location[1] receive the star button's x and y in
                                // the window, which are passed with its measured width and height.
                                int[] location = new int[2];
                                tbStar.getLocationInWindow(location);
                                MedalAnimationLayout medalAnimationLayout = new MedalAnimationLayout(getContext());
                                medalAnimationLayout.showTvtip(true, getString(R.string.general_answer_right_tip));
                                MedalAnimationUtilForListener.getInstance(getActivity(), ((upimefActivity) getActivity()).viewMain)
                                        .correctAnswer(mContext, medalAnimationLayout, () -> {
                                            tvStar.setText(String.valueOf(me.score));
                                        }, location[0], location[1], tbStar.getMeasuredWidth(), tbStar.getMeasuredHeight());
                            }
                        }
                        // No item named the current user, so a wrong-answer image with the green
                        // tip plays and its end callback does nothing.
                        if (!containsMe) {
                            MedalAnimationLayout medalAnimationLayout = new MedalAnimationLayout(getContext());
                            medalAnimationLayout.changeImageResource(R.drawable.image_answer_wrong);
                            medalAnimationLayout.setTextColor(GREEN_COLOR);
                            medalAnimationLayout.showTvtip(true, getString(R.string.general_answer_wrong_tip));
                            MedalAnimationUtilForListener.getInstance(getActivity(), ((upimefActivity) getActivity()).viewMain)
                                    .errorAnswer(mContext, medalAnimationLayout, () -> {
                                    });
                        }
                        return;
                    }
                    // Non-quiz pushes: a personal item's id is a login name, and a group item's id
                    // is a group id (it is compared with groupId and passed to findGroupById).
                    for (ScoreInfo.ScoreItem scoreItem : it.scoreItemList) {

                        // Awardees that DataManager doesn't know are skipped.
                        if (scoreItem.isPersonal()) {
                            User user = DataManager.getInstance().getUserByLoginName(scoreItem.id);
                            boolean isMe = TextUtils.equals(scoreItem.id, me.getLoginName());
                            if (user != null) {
                                GroupSetting groupSetting = DataManager.getInstance().getGroupSetting();
                                // With split groups, only awards to someone in my own group
                                // animate, and they are shown as mine with my score and name. For
                                // example, if my groupId is "g1" and the awardee is in "g1", the
                                // call is medalAnimation(true, me.score, me.getName()).
                                if (groupSetting != null && groupSetting.isSplit()) {
                                    if (TextUtils.equals(me.groupId, user.groupId)) {
                                        medalAnimation(true, me.score, me.getName());
                                    }
                                } else {
                                    // Without splitting, the animation names the awardee and
                                    // counts as mine only when the login names match.
                                    medalAnimation(isMe, user.score, user.getName());
                                }
                            }
                        } else {
                            // Group award: with split groups only my own group's award animates.
                            // Without splitting, other groups' awards animate under the group's
                            // name. With no group setting, nothing is shown.
                            GroupSetting groupSetting = DataManager.getInstance().getGroupSetting();
                            if (groupSetting != null && groupSetting.isSplit()) {
                                if (TextUtils.equals(me.groupId, scoreItem.id)) {
                                    medalAnimation(true, me.score, me.getName());
                                }
                            } else if (groupSetting != null && !groupSetting.isSplit()) {
                                if (TextUtils.equals(me.groupId, scoreItem.id)) {
                                    medalAnimation(true, me.score, me.getName());
                                } else {
                                    // The score 0 is never read, because medalAnimation ignores
                                    // the score when isMe is false.
                                    medalAnimation(false, 0, groupSetting.findGroupById(scoreItem.id).getGroupName());

                                }
                            }
                        }
                    }
                });
        // Red-packet score values are written straight into the counter; unlike the other two
        // streams, this one sets no subscribeOn.
        SubjectManager.getInstance().subjectRedpacketScore().observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(integer -> {
                    tvStar.setText(String.valueOf(integer));
                });
        // Seeds the counter from the cached current user when one exists.
        User user = DataManager.getInstance().getMe();
        if (user != null) {
            tvStar.setText(String.valueOf(user.score));
        }

        // On a pad, settings becomes INVISIBLE (it keeps its space) while exit and shape are
        // shown. On a phone, settings shows and exit and shape are GONE. Focus is always hidden
        // here.
        boolean isPad = CommUtil.isPad(requireContext());
        tb_setting.setVisibility(isPad ? View.INVISIBLE : View.VISIBLE);
        tb_out.setVisibility(isPad ? View.VISIBLE: View.GONE);
        mTbShape.setVisibility(isPad ? View.VISIBLE: View.GONE);
        mTbFocus.setVisibility(View.GONE);


    }

    @Override
    protected int[] getCheckColorIndex() {
        // Supplies {2, 2} to the colour-index hook of ToolBar.
        return new int[] {2, 2};
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When the environment disables stars, the button and counter are hidden, but the streams
        // still write to the hidden counter.
        if (!Globals.INSTANCE.getEnvFactory().isShowStar()) {
            tbStar.setVisibility(View.GONE);
            tvStar.setVisibility(View.GONE);
        }
    }

    /**
     * Set only while a settings popup is showing; its dismiss listener clears it.
     */
    private ListenerSetPhone listenerSetPhone;

    void onSettingClick() {
        // Every click builds a new popup anchored to tb_setting.
        listenerSetPhone = new ListenerSetPhone(getContext());
        listenerSetPhone.show(tb_setting);
        listenerSetPhone.setOnDismissListener(() -> {
            listenerSetPhone = null;
        });
    }

    void out() {
        // Exit clicks go to the click listener held by the base class; nothing happens when none
        // is set.
        if (clickListener != null) {
            clickListener.onClick(tb_out);
        }
    }

    @Override
    public void exit() {
        // Confirmation dialog: back and cancel close it, touches outside don't. Confirm closes it
        // and finishes the host activity only if the fragment is still attached.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,R.style.dialogNoBg);
        View view = View.inflate(mContext, R.layout.dialog_liveclass_out_layout, null);
        Button button_confirm =  view.findViewById(R.id_2.button_confirm_liveclass);
        Button button_cancle =  view.findViewById(R.id_2.button_cancle_liveclass);
        builder.setView(view);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        button_confirm.setOnClickListener((View rsrc) ->{
            dialog.dismiss();
            if (isAdded() &&  getActivity() != null) {
                getActivity().finish();
            }
        });
        button_cancle.setOnClickListener((View rsrc) -> dialog.dismiss());
        dialog.show();
    }

    private void medalAnimation(boolean isMe, int score, String targetName) {
        // The tip names "you" or the target. For me, the animation flies to the star button and
        // then writes score into the counter; for others, a plain animation plays with an empty
        // callback. The star sound plays in both cases.
        String tipString = getString(R.string.general_congratulations_on_your_medal, isMe ? getString(R.string.you) : targetName);
        if (isMe) {
            int[] location = new int[2];
            tbStar.getLocationInWindow(location);
            MedalAnimationLayout medalAnimationLayout = new MedalAnimationLayout(getContext());

            medalAnimationLayout.showTvtip(true, tipString);
            MedalAnimationUtilForListener.getInstance(getActivity(), ((upimefActivity) getActivity()).viewMain)
                    .medalMeAnimation(mContext, medalAnimationLayout, () -> {
                        tvStar.setText(String.valueOf(score));
                    }, location[0], location[1], tbStar.getMeasuredWidth(), tbStar.getMeasuredHeight());
        } else {
            MedalAnimationLayout medalAnimationLayout = new MedalAnimationLayout(getContext());
            medalAnimationLayout.showTvtip(true, tipString);
            MedalAnimationUtilForListener.getInstance(getActivity(), ((upimefActivity) getActivity()).viewMain)
                    .medalOthersAnimation(mContext, medalAnimationLayout, () -> {
                    });
        }
        //播放音乐
        CommUtil.playStarMedia(getContext());
    }
}
