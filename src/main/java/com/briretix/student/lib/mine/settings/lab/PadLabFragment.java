/*
 * The pad settings' lab page: switches for trial features. The web core switch chooses the
 * embedded chromium core for web pages (SpUtil.isUseChromiumCore); the new live switch is shown
 * only when the organisation opens that trial (OrgSettingResp.labNewLiveOpen). Back hands the
 * close to the settings hub through the BackInter.
 */
package com.briretix.student.lib.mine.settings.lab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cn.briretix.yxt.base.base.BaseFragment;
import cn.briretix.yxt.http.api.response.OrgSettingResp;
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil;
import cn.briretix.yxt.util.sp.SpUtil;

import com.briretix.student.lib.databinding.FragmentSettingLabBinding;
import com.briretix.student.lib.mine.BackInter;

public class PadLabFragment extends BaseFragment {

    private static final String KEY_LAB_NEW_LIVE = "lab_new_live";

    private final BackInter backInter;

    /** Phone settings open the page on its own screen, where back closes that screen. */
    public PadLabFragment() {
        this(null);
    }

    public PadLabFragment(BackInter backInter) {
        this.backInter = backInter;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentSettingLabBinding binding = FragmentSettingLabBinding.inflate(inflater, container, false);
        OrgSettingResp orgSetting = OrgSettingUtil.Companion.getInstance().getOrgSettingResp();
        binding.llNewLive.setVisibility(orgSetting != null && orgSetting.labNewLiveOpen() ? View.VISIBLE : View.GONE);
        binding.switchNewLive.setChecked(SpUtil.INSTANCE.getBoolean(KEY_LAB_NEW_LIVE, false));
        binding.switchNewLive.setOnCheckedChangeListener((buttonView, isChecked) -> SpUtil.INSTANCE.saveBooleanApply(KEY_LAB_NEW_LIVE, isChecked));
        binding.switchUseChromium.setChecked(SpUtil.INSTANCE.isUseChromiumCore());
        binding.switchUseChromium.setOnCheckedChangeListener((buttonView, isChecked) -> SpUtil.INSTANCE.setUseChromiumCore(isChecked));
        binding.rlBack.setOnClickListener(v -> {
            if (backInter != null) {
                backInter.back();
            } else {
                requireActivity().finish();
            }
        });
        return binding.getRoot();
    }
}
