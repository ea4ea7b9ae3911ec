/*
 * Builds the student's "mine" page: it inflates a list of menu rows, hides rows according to
 * organization settings, the mall flag and the OEM, and asks the server whether the report row
 * should appear. Every row click goes to onClick. Most rows open FragmentContainerActivity with
 * string extras that choose the screen. The rest start their own activity or call a launch helper.
 * The inflated root is kept in a field because the asynchronous report callback reads it after
 * onCreateView returns.
 */
package com.briretix.student.lib.mine.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import autodispose2.AutoDispose;
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider;

import cn.briretix.yxt.base.activity.CommonWebFragment;
import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.base.global.FragmentContainerActivity;
import cn.briretix.yxt.base.global.FragmentContainerBuilder;
import cn.briretix.yxt.http.api.RetrofitHelper;
import cn.briretix.yxt.http.api.request.BasicReq;
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.web.url.SingleUrlGetter;

import com.briretix.student.lib.R;
import com.briretix.student.lib.app.SSActivity;
import com.briretix.student.lib.app.util.MallTabUtil;
import com.briretix.student.lib.clazz.list.view.SMyClassFragment;
import com.briretix.student.lib.download.my.MyDownloadFragment;
import com.briretix.student.lib.mine.order.SMyOrderActivity;
import com.briretix.util.BriretixProp;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * main mine fragmnet
 */

public class SMineFragmentOps extends BaseWebViewFragment implements View.OnClickListener {
    /**
     * Root of the inflated layout, kept so isShowAiLearnAssess and the asynchronous report
     * callback can look up rows after onCreateView has returned.
     */
    View view;
    private RelativeLayout mPersonalInfoRoot;
    public static String ACTION_SHOW_NEWS_MSG = "action_show_news_msg";

    private static final String TAG = "SMineFragmentOps";

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_user_s, container, false);
        mPersonalInfoRoot = view.findViewById(R.id.personal_info_root);
        // Every menu row, plus the personal info header, routes to onClick below; rows hidden
        // later keep their listener but cannot be tapped while GONE.
        view.findViewById(R.id.rl_order).setOnClickListener(this);
        view.findViewById(R.id.rl_collection).setOnClickListener(this);
        view.findViewById(R.id.rl_focus).setOnClickListener(this);
        view.findViewById(R.id.rl_weekpaper).setOnClickListener(this);
        view.findViewById(R.id.rl_recent_browse).setOnClickListener(this);
        view.findViewById(R.id.rl_my_class).setOnClickListener(this);
        view.findViewById(R.id.rl_coupon).setOnClickListener(this);
        view.findViewById(R.id.rl_acount).setOnClickListener(this);
        view.findViewById(R.id.rl_network_detection).setOnClickListener(this);
        view.findViewById(R.id.rl_set).setOnClickListener(this);
        view.findViewById(R.id.rl_teacher_share).setOnClickListener(this);
        view.findViewById(R.id.rl_my_wrong_quesetion).setOnClickListener(this);
        view.findViewById(R.id.rl_my_download).setOnClickListener(this);
        view.findViewById(R.id.rl_report).setOnClickListener(this);
        view.findViewById(R.id.rl_grow_space).setOnClickListener(this);
        mPersonalInfoRoot.setOnClickListener(this);
        // Rows start as the layout defines them and are then hidden according to organization
        // settings; the account row needs isShowSS.
        if (!OrgSettingUtil.Companion.getInstance().isShowSS()) {
            view.findViewById(R.id.rl_acount).setVisibility(View.GONE);
        }
        // The order, coupon and focus rows are hidden together when the mall is off, or when the
        // OEM is exactly "yangguan" even with the mall on.
        if (!MallTabUtil.shouldShowMall() || BriretixProp.getOem().equals("yangguan")) {
            view.findViewById(R.id.rl_order).setVisibility(View.GONE);
            view.findViewById(R.id.rl_coupon).setVisibility(View.GONE);
            view.findViewById(R.id.rl_focus).setVisibility(View.GONE);
        }
        if (!OrgSettingUtil.Companion.getInstance().enableTestCenter()) {
            view.findViewById(R.id.rl_my_wrong_quesetion).setVisibility(View.GONE);
        }
        boolean enableStudentWeekly = OrgSettingUtil.Companion.getInstance().enableStudentWeekly();
        if (!enableStudentWeekly) {
            view.findViewById(R.id.rl_weekpaper).setVisibility(View.GONE);
        }
        YXTLog.i(TAG, "enableStudentWeekly=" + enableStudentWeekly);
        // The report row keeps its layout visibility until the server answers, while the
        // grow-space row is decided right away from settings.
        isShowReport();

        isShowAiLearnAssess();
        return view;
    }

    private void isShowReport() {
        // The request runs on an IO thread and its result is delivered on the main thread, where
        // views may be touched; AutoDispose ties the subscription to this fragment's lifecycle, so
        // it is disposed at the matching end event and the callback does not run on a torn-down
        // view.
        RetrofitHelper.getService().isShowReport(new BasicReq())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(isShowReportResp -> {
                    // When isShowMenu is true the row is shown; when false it is set to GONE and
                    // takes no space.
                    view.findViewById(R.id.rl_report).setVisibility(isShowReportResp.isShowMenu ? View.VISIBLE : View.GONE);
                }, throwable -> YXTLog.i(TAG, "isShowReport failed: " + throwable));
    }

    private void isShowAiLearnAssess() {
        // Both branches set the visibility, so the row always matches the current setting,
        // whatever the layout default is.
        if(OrgSettingUtil.Companion.getInstance().getAILearnAssess()){
            view.findViewById(R.id.rl_grow_space).setVisibility(View.VISIBLE);
        }
        else {
            view.findViewById(R.id.rl_grow_space).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Built up front for the FragmentContainerActivity cases, where the "fragment_content"
        // extra picks the screen and "title" or "no_title_bar" shape its header; the order and
        // account cases replace this intent, and the last four cases ignore it and use their own
        // launch helpers.
        Intent intent = new Intent(getActivity(), FragmentContainerActivity.class);
        switch (view.getId()) {
            case R.id.personal_info_root:
                intent.putExtra("title", getString(R.string.user_info));
                intent.putExtra("no_title_bar", true);
                intent.putExtra("fragment_content", "user_info");
                startActivity(intent);
                break;
            case R.id.rl_teacher_share:
                //教师分享
                intent.putExtra("no_title_bar", true);
                intent.putExtra("fragment_content", "teacher_share");
                startActivity(intent);
                break;
            case R.id.rl_recent_browse:
                //最近浏览
                intent.putExtra("title", getString(R.string.recent_browse));
                intent.putExtra("fragment_content", "recent_browse");
                startActivity(intent);
                break;
            case R.id.rl_set:
                //设置
                intent.putExtra("title", getString(R.string.setting));
                intent.putExtra("fragment_content", "setting_student");
                startActivity(intent);
                break;
            case R.id.rl_my_wrong_quesetion:
                //我的错题
                intent.putExtra("no_title_bar", true);
                intent.putExtra("fragment_content", "my_wrong_question");
                startActivity(intent);
                break;
            case R.id.rl_focus:
                //关注
                intent.putExtra("title", getString(R.string.my_focus));
                intent.putExtra("fragment_content", "my_focus");
                startActivity(intent);
                break;
            case R.id.rl_coupon:
                //优惠券
                intent.putExtra("no_title_bar", true);
                intent.putExtra("fragment_content", "coupon");
                startActivity(intent);
                break;
            case R.id.rl_order:
                //订单
                intent = new Intent(getActivity(), SMyOrderActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets Android choose the order screen's task by affinity,
                // instead of simply stacking it on this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.rl_collection:
                //收藏
                intent.putExtra("title", getString(R.string.collection));
                intent.putExtra("fragment_content", "my_collection");
                startActivity(intent);
                break;

            case R.id.rl_report:
                // This is the only case that passes no_title_bar as false explicitly, together
                // with a title.
                intent.putExtra("no_title_bar", false);
                intent.putExtra("fragment_content", "fragment_report");
                intent.putExtra("title", getString(R.string.report));
                startActivity(intent);

                break;
            case R.id.rl_weekpaper:
                intent.putExtra("fragment_content", "my_week_paper");
                intent.putExtra("no_title_bar", true);
                startActivity(intent);
                break;
            case R.id.rl_acount:
                intent = new Intent(getActivity(), SSActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_network_detection:
                // Opens a web page screen for the URL from
                // SingleUrlGetter.getNetworkDetection(true); requireActivity throws if the
                // fragment is not attached.
                CommonWebFragment.Companion.launchActivityFrom(requireActivity(), SingleUrlGetter.getNetworkDetection(true));
                break;
            case R.id.rl_my_class:
                // Passes the fragment class under "fragment_content_class" instead of a string key
                // under "fragment_content".
                new FragmentContainerBuilder(requireActivity())
                        .putExtra("fragment_content_class", SMyClassFragment.class)
                        .putExtra("no_title_bar", true)
                        .start();
                break;
            case R.id.rl_my_download:
                MyDownloadFragment.Companion.launchActivityFrom(requireActivity(), true);
                break;
            case R.id.rl_grow_space:
                // Same web launch as network detection, but with the URL from
                // SingleUrlGetter.getGrowSpace(true).
                CommonWebFragment.Companion.launchActivityFrom(requireActivity(), SingleUrlGetter.getGrowSpace(true));
                break;
            // Unmatched ids do nothing, and the pre-built intent is dropped.
            default:
                break;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
