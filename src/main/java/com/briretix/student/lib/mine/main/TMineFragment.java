/*
 * The phone teacher's mine section (layout fragment_user_t): the profile, account security,
 * downloads, weekly report, report, teaching groups (TeachingGroupFragment), homework defaults
 * (THomeworkSetFragment), network test, push switch, lab, about page with the version, and logout.
 * Each row opens its screen as the student's mine page and settings open theirs.
 */
package com.briretix.student.lib.mine.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.briretix.student.lib.R;
import com.briretix.student.lib.app.SSActivity;
import com.briretix.student.lib.databinding.FragmentUserTBinding;
import com.briretix.student.lib.download.my.MyDownloadFragment;
import com.briretix.student.lib.mine.settings.SSettingFragment;
import com.briretix.util.BriretixProp;

import cn.briretix.yxt.base.activity.CommonWebFragment;
import cn.briretix.yxt.base.base.BaseFragment;
import cn.briretix.yxt.base.global.FragmentContainerActivity;
import cn.briretix.yxt.base.global.FragmentContainerBuilder;
import cn.briretix.yxt.base.util.BaseLoginUtil;
import cn.briretix.yxt.http.api.response.OrgSettingResp;
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil;
import cn.briretix.yxt.util.sp.SpUtil;
import cn.briretix.yxt.web.url.SingleUrlGetter;

public class TMineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * openPage appends a sub-package and class name to this prefix. For example, LIB +
     * "settings.about.AboutFragment" gives
     * com.briretix.student.lib.mine.settings.about.AboutFragment, which the container opens by
     * class name.
     */
    private static final String LIB = "com.briretix.student.lib.mine.";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A local is enough because onClick uses only view ids.
        FragmentUserTBinding binding = FragmentUserTBinding.inflate(inflater, container, false);
        OrgSettingResp orgSetting = OrgSettingUtil.Companion.getInstance().getOrgSettingResp();
        // The lab row is visible only when the org settings are loaded and allow it.
        binding.myLabLl.setVisibility(orgSetting != null && orgSetting.showSettingLab() ? View.VISIBLE : View.GONE);
        binding.tvVersion.setText(BriretixProp.getApp_ver());
        // The switch starts from the stored "notice_switch", true when nothing is stored. The
        // listener is attached after setChecked, so restoring the stored state does not call
        // setNotice.
        binding.noticeCheck.setChecked(SpUtil.INSTANCE.getBoolenBriretix("notice_switch", true));
        binding.noticeCheck.setOnCheckedChangeListener((check, isChecked) -> SSettingFragment.setNotice(requireContext(), check, isChecked));
        // A single listener serves all rows, and onClick tells them apart by id.
        for (View row : new View[]{binding.llPersonalInfo, binding.llAccountSecurity, binding.llMyDownload, binding.llMyWeek,
                binding.myReportLl, binding.llTeachingCenter, binding.llWorkSet, binding.llNetworkDetection, binding.myLabLl,
                binding.llUserAbout, binding.llNewVersion, binding.tvLogout}) {
            row.setOnClickListener(this);
        }
        return binding.getRoot();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_personal_info) {
            openKey("user_info", 0);
        } else if (id == R.id.ll_account_security) {
            startActivity(new Intent(requireActivity(), SSActivity.class));
        } else if (id == R.id.ll_my_download) {
            MyDownloadFragment.Companion.launchActivityFrom(requireActivity(), true);
        } else if (id == R.id.ll_my_week) {
            openKey("my_week_paper", 0);
        } else if (id == R.id.my_report_ll) {
            openKey("fragment_report", R.string.report);
        } else if (id == R.id.ll_teaching_center) {
            openPage(LIB + "jiaoyan.TeachingGroupFragment");
        } else if (id == R.id.llWorkSet) {
            openPage(LIB + "settings.work.THomeworkSetFragment");
        } else if (id == R.id.ll_network_detection) {
            CommonWebFragment.Companion.launchActivityFrom(requireActivity(), SingleUrlGetter.getNetworkDetection(true));
        } else if (id == R.id.my_lab_ll) {
            openPage(LIB + "settings.lab.PadLabFragment");
        } else if (id == R.id.ll_user_about || id == R.id.ll_new_version) {
            openPage(LIB + "settings.about.AboutFragment");
        } else if (id == R.id.tv_logout) {
            BaseLoginUtil.doLogout(requireActivity(), false);
        }
    }

    /** A page by its fragment_content key; title 0 leaves the page its own header. */
    private void openKey(String key, int title) {
        // openKey("fragment_report", R.string.report) keeps the container's title bar with that
        // text. openKey("user_info", 0) hides the bar and sends no title.
        Intent intent = new Intent(requireActivity(), FragmentContainerActivity.class)
                .putExtra("fragment_content", key)
                .putExtra("no_title_bar", title == 0);
        if (title != 0) {
            intent.putExtra("title", getString(title));
        }
        startActivity(intent);
    }

    private void openPage(String page) {
        // Opens the page by class name through fragment_content_class, always without a title bar.
        new FragmentContainerBuilder(requireContext())
                .putExtra("fragment_content_class", page)
                .putExtra("no_title_bar", true)
                .start();
    }
}
