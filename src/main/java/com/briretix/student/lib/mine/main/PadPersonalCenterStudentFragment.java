/*
 * The pad student's mine section (layout layout_pad_personalcenter_student): the student's name
 * and login name over the rows of the section. The profile, collection, follows, teacher shares,
 * report and settings pages open beside the rows (rl_container), as the pad pages are made for;
 * the other rows open their screens as the phone's mine page does. The avatar opens the preset
 * avatars (PadSelectHeadPopupwindow); a preset one picked becomes the user's avatar.
 */
package com.briretix.student.lib.mine.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.briretix.student.lib.R;
import com.briretix.student.lib.databinding.LayoutPadPersonalcenterStudentBinding;
import com.briretix.student.lib.download.my.MyDownloadFragment;
import com.briretix.student.lib.mine.ReportFragment;
import com.briretix.student.lib.mine.collection.MyCollectionFragment;
import com.briretix.student.lib.mine.focus.PadMyFocusFragment;
import com.briretix.student.lib.mine.info.PadStudentMyMessageFragment;
import com.briretix.student.lib.mine.info.UpdateMessageSucceed;
import com.briretix.student.lib.mine.order.SMyOrderActivity;
import com.briretix.student.lib.mine.settings.APadSettingFragment;
import com.briretix.student.lib.mine.teachershare.PadTeacherShareFragment;

import cn.briretix.yxt.base.activity.CommonWebFragment;
import cn.briretix.yxt.base.base.BaseFragment;
import cn.briretix.yxt.base.global.FragmentContainerActivity;
import cn.briretix.yxt.base.util.BaseLoginUtil;
import cn.briretix.yxt.http.api.response.LoginResp;
import cn.briretix.yxt.http.util.login.LoginRespUtil;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.web.url.SingleUrlGetter;

public class PadPersonalCenterStudentFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "PadPersonalCenterStudentFragment";

    private LayoutPadPersonalcenterStudentBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = LayoutPadPersonalcenterStudentBinding.inflate(inflater, container, false);
        // No file names a screen for the schedule, arithmetic, star and QR code parts.
        for (View part : new View[]{binding.rlSchedule, binding.rlSuanshu, binding.rlStar.getRoot(), binding.qrCodeParent}) {
            part.setVisibility(View.GONE);
        }
        // A single listener serves all these views, and onClick tells them apart by id. A row
        // added here with no branch in onClick does nothing when tapped.
        for (View row : new View[]{binding.rlInfo, binding.rlMyOrder, binding.rlMyCollection, binding.rlMyFocus,
                binding.rlTeacherShare, binding.rlWeeklyReporter, binding.rlReport, binding.rlMyWrongQuestion,
                binding.rlMyCoupon, binding.rlMyDownload, binding.rlNetworkDetection, binding.rlGrowSpace,
                binding.rlSetting, binding.ivHead, binding.tvLogout}) {
            row.setOnClickListener(this);
        }
        showUser();
        return binding.getRoot();
    }

    /**
     * Reads the stored user on each call, and no user gives an empty name and login name. The
     * profile's succeed callback calls it again.
     */
    private void showUser() {
        LoginResp user = LoginRespUtil.getUser();
        binding.tvStudentName.setText(user == null ? "" : user.getName());
        binding.tvStudentLoginName.setText(user == null ? "" : user.getLoginName());
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.rlInfo) {
            PadStudentMyMessageFragment profile = new PadStudentMyMessageFragment();
            // A success redraws the name from the stored user and ignores the string it is given.
            // back removes this profile instance from the child fragments.
            profile.setSucceed(new UpdateMessageSucceed() {
                @Override
                public void succeed(String s) {
                    showUser();
                }

                @Override
                public void back() {
                    getChildFragmentManager().beginTransaction().remove(profile).commitAllowingStateLoss();
                }
            });
            showBeside(profile);
        } else if (id == R.id.rlMyCollection) {
            showBeside(new MyCollectionFragment());
        } else if (id == R.id.rlMyFocus) {
            showBeside(new PadMyFocusFragment());
        } else if (id == R.id.rlTeacherShare) {
            showBeside(new PadTeacherShareFragment());
        } else if (id == R.id.rlReport) {
            showBeside(new ReportFragment());
        } else if (id == R.id.rlSetting) {
            showBeside(new APadSettingFragment());
        } else if (id == R.id.rlMyOrder) {
            // Orders open as a separate activity, not beside the rows.
            startActivity(new Intent(requireActivity(), SMyOrderActivity.class));
        } else if (id == R.id.rlWeeklyReporter) {
            // the week paper's page closes the screen it is on: a screen of its own
            openPage("my_week_paper");
        } else if (id == R.id.rlMyWrongQuestion) {
            openPage("my_wrong_question");
        } else if (id == R.id.rlMyCoupon) {
            openPage("coupon");
        } else if (id == R.id.rlMyDownload) {
            MyDownloadFragment.Companion.launchActivityFrom(requireActivity(), true);
        } else if (id == R.id.rlNetworkDetection) {
            CommonWebFragment.Companion.launchActivityFrom(requireActivity(), SingleUrlGetter.getNetworkDetection(true));
        } else if (id == R.id.rlGrowSpace) {
            CommonWebFragment.Companion.launchActivityFrom(requireActivity(), SingleUrlGetter.getGrowSpace(true));
        } else if (id == R.id.ivHead) {
            // The popup is anchored at the avatar view through showLocation.
            new PadSelectHeadPopupwindow(requireContext(), new PadSelectHeadPopupwindow.Operation() {
                @Override
                public void selectAblum() {
                    // no file names the album pick of the pad's avatar
                    YXTLog.i(TAG, "album avatar not offered");
                }

                @Override
                public void headPath(String path) {
                    // The chosen preset path goes to UpdateNormalHeadIconUtil. Both outcomes are
                    // only logged, and the avatar view here is not redrawn.
                    UpdateNormalHeadIconUtil.updateHead(path, new UpdateNormalHeadIconUtil.UpdateResult() {
                        @Override
                        public void succeed() {
                            YXTLog.i(TAG, "avatar " + path);
                        }

                        @Override
                        public void failed() {
                            YXTLog.e(TAG, "avatar not saved: " + path);
                        }
                    });
                }
            }).showLocation(binding.ivHead);
        } else if (id == R.id.tvLogout) {
            BaseLoginUtil.doLogout(requireActivity(), false);
        }
    }

    /**
     * replace means each page shown beside the rows takes the place of the previous one, so
     * rl_container holds at most one. A new instance is made on each tap.
     */
    private void showBeside(Fragment page) {
        getChildFragmentManager().beginTransaction().replace(R.id.rl_container, page).commitAllowingStateLoss();
    }

    /**
     * FragmentContainerActivity picks the page by its fragment_content key. no_title_bar true
     * leaves the page to draw its own header.
     */
    private void openPage(String key) {
        startActivity(new Intent(requireActivity(), FragmentContainerActivity.class)
                .putExtra("no_title_bar", true)
                .putExtra("fragment_content", key));
    }
}
