/*
 * Shows a consultant's WeChat QR code, with a subtitle built from a ConsultantBean passed in the
 * arguments under "fragment_param_info". onCreateView binds the views and then fills them in
 * initData. Clicks go through onClick: back calls the BackInter set by the host, the save button
 * stores the QR image on a background thread, and tapping the subtitle copies the WeChat number to
 * the clipboard. mConsultantBean stays null when no bean was passed, and both the save and copy
 * paths check for that.
 */
package com.briretix.student.lib.mine;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briretix.yxt.base.base.BaseWebViewFragment;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.commonui.util.BitmapUtil;
import cn.briretix.yxt.commonui.util.StringResUtil;
import cn.briretix.yxt.http.model.ConsultantBean;

import com.bumptech.glide.Glide;
import com.briretix.student.lib.R;

// 课程咨询
public class CourseConsultantFragment extends BaseWebViewFragment implements View.OnClickListener {
    private static final String TAG = "CourseConsultantFragment";

    /**
     * 返回按钮
     */
    private RelativeLayout mBackRoot;
    /**
     * 二维码
     */
    private ImageView mQrCode;
    /**
     * 副标题
     */
    private TextView mSubtitle;
    /**
     * 保存二维码
     */
    private Button mSaveQrCode;

    private BackInter mBackInter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_course_consultant, container, false);

        initViews(rootView);

        initData();

        return rootView;
    }

    @Override
    public void initViews(View view) {
        // Returns before any view lookups when there is no view, leaving every view field null.
        if (view == null) return;

        mBackRoot = view.findViewById(R.id.back_rl);
        mQrCode = view.findViewById(R.id.qr_code);
        mSubtitle = view.findViewById(R.id.subtitle);
        mSaveQrCode = view.findViewById(R.id.save_qr_code);
        mSaveQrCode.setSelected(true);

        // All three clickable views share this fragment as their listener, and onClick tells them
        // apart by view id.
        mBackRoot.setOnClickListener(this);
        mSubtitle.setOnClickListener(this);
        mSaveQrCode.setOnClickListener(this);

    }

    private void initData() {
        mConsultantBean = getArguments().getParcelable("fragment_param_info");
        // Without a bean the subtitle keeps its layout text and no QR image is loaded.
        if (mConsultantBean == null) {
            return;
        }
        // With an empty guide, the title is consultant_qr_dlg_title formatted with the nickname,
        // then a full-width comma, then either the scan prompt (no WeChat number) or
        // consultant_qr_dlg_desc formatted with the number. With a guide set, the guide is used as
        // written, followed by a full-width colon and the number if there is one; for example,
        // guide "Add me" and number "abc" give "Add me：abc".
        String title = TextUtils.isEmpty(mConsultantBean.getGuide()) ?
                TextUtils.isEmpty(mConsultantBean.getWechatNumber()) ?
                        (String.format(getString(R.string.consultant_qr_dlg_title), mConsultantBean.getNickName())) + "，" + getString(R.string.prompt_wechat_scan_code)
                        :
                        String.format(getString(R.string.consultant_qr_dlg_title), mConsultantBean.getNickName()) + "，" + String.format(getString(R.string.consultant_qr_dlg_desc), mConsultantBean.getWechatNumber())
                :
                (TextUtils.isEmpty(mConsultantBean.getWechatNumber()) ? mConsultantBean.getGuide() : mConsultantBean.getGuide() + "：" + mConsultantBean.getWechatNumber());


        mSubtitle.setText(title);
        Glide.with(this).load(mConsultantBean.getWechatQrCode()).into(mQrCode);

    }


    private ConsultantBean mConsultantBean;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_rl) {
            if (mBackInter != null) {
                mBackInter.back();
            }
        } else if (id == R.id.save_qr_code) {
            if (mConsultantBean == null) {
                return;
            }
            final Activity activity = getActivity();
            // The image is fetched and saved off the main thread. Both outcomes switch back to the
            // UI thread to show a toast, and any exception thrown in the try block shows the error
            // toast instead of the success one.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mConsultantBean != null) {
                            BitmapUtil.INSTANCE.url2bitmap(mConsultantBean.getWechatQrCode(), activity);
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShort(activity, activity.getString(R.string.group_invite_save_succ));
                            }
                        });
                    } catch (Exception e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showShort(activity, activity.getString(R.string.save_error));
                            }
                        });
                    }
                }
            }).start();
        } else if (id == R.id.subtitle) {
            // Copies only the WeChat number, with an empty clip label, and does nothing when there
            // is no bean or no number.
            if (mConsultantBean == null || TextUtils.isEmpty(mConsultantBean.getWechatNumber())) {
                return;
            }
            StringResUtil.copyTextToClipboard(getContext(), "", mConsultantBean.getWechatNumber());
        }

    }

    /**
     * The host supplies this callback; until it is set, tapping back_rl does nothing.
     */
    public void setBackInter(BackInter backInter) {
        mBackInter = backInter;
    }
}
