/*
 * Shows a class join code with actions to copy it or save an invitation image, plus a close
 * button. init inflates the layout and binds the views, and the main constructor then fills in the
 * code and the class name. Copy and save both post their outcome in a tip banner that hideTip
 * hides 1.5 seconds later. saveInvite draws an offscreen invite view to a bitmap and saves it to
 * the gallery. On phones, onStart widens the window to the screen width minus 20dp, while pads
 * keep the default size.
 */
package com.briretix.student.lib.clazz.view;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briretix.yxt.commonui.util.screen.ScreenUtils;
import cn.briretix.yxt.commonui.util.view.ViewUtil;
import cn.briretix.yxt.util.sp.SpUtil;
import cn.briretix.yxt.util.system.DeviceUtil;

import com.briretix.student.lib.R;
import com.briretix.util.BriretixProp;

import net.evtatec.image.picturelib.utils.Utils;

/**
 * 加入班级弹出框
 */

public class TJoinCodeDialog extends Dialog implements View.OnClickListener {

    /**
     * The join code is read back from tv_join_code by copy and saveInvite, so the text set in the
     * constructor is the single source of the code.
     */
    TextView tv_save;
    ImageView iv_close;
    TextView tv_join_code, tv_copy;
    RelativeLayout rl_parent, rl_copy_tip;
    Context context;
    private TextView tvTip;

    /**
     * Created on the constructing thread, so the delayed hide in hideTip runs on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    String className;

    /**
     * init must run first because tv_join_code is only bound there. The two-argument-free
     * constructor leaves the code text and className unset.
     */
    public TJoinCodeDialog(Context context, String inviatCode, String className) {
        super(context);

        init(context);

        this.className = className;

        //邀请码为11位时缩小字号
        if (inviatCode.length() == 11) {
            tv_join_code.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
        }

        tv_join_code.setText(inviatCode);

        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public TJoinCodeDialog(Context context) {
        super(context);
        init(context);

        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void init(Context context) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.setContentView(R.layout.dialog_join_code);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_join_code = (TextView) findViewById(R.id.tv_join_code);
        rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
        rl_copy_tip = (RelativeLayout) findViewById(R.id.rl_copy_tip);
        tv_copy = (TextView) findViewById(R.id.tv_copy);
        tvTip = (TextView) findViewById(R.id.tvTip);
        iv_close.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        tv_copy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
                this.dismiss();
        } else if (id == R.id.tv_copy) {
                copy();
        } else if (id == R.id.tv_save) {
                saveInvite();
        }
    }

    private void saveInvite() {
        if (context == null){
            return;
        }
        View view;
        TextView title;
        TextView groupName;
        TextView pcDownload;
        TextView appDownload;
        try {
            view = LinearLayout.inflate(context, R.layout.view_invite, null);
            title = view.findViewById(R.id.tv_invite_title);
            groupName = view.findViewById(R.id.tv_invite_group);
            pcDownload = view.findViewById(R.id.tv_invite_pc);
            appDownload = view.findViewById(R.id.tv_invite_mobile);

            //适配OEM产品，该OEM需要分享独立的链接地址
            String clientName = SpUtil.INSTANCE.getStringBriretix("client_name");
            String downloadUrl = SpUtil.INSTANCE.getStringBriretix("client_download_url");
            if (BriretixProp.getOem().equals("yangguan")) {
                clientName = "示例教室";
                downloadUrl = "http://oem-portal.example/#/root/home/downloadCenter/";
            }

            // A null or empty class name is passed as an empty string into the formatted title.
            groupName.setText(context.getString(R.string.invite_title_group, TextUtils.isEmpty(className) ? "" : className));
            pcDownload.setText(context.getString(R.string.invite_pc, downloadUrl, clientName, tv_join_code.getText().toString()));
            appDownload.setText(context.getString(R.string.invite_mobile, downloadUrl, tv_join_code.getText().toString()));


            // The view is never attached to a window, so it is measured and laid out by hand
            // before draw. The bitmap is fixed at 900px wide, and its height is 550dp in pixels
            // plus 100; if dp2px gives 1100, the image is 900×1200.
            view.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(ViewUtil.dp2px(context, 550)+100, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 900, ViewUtil.dp2px(context, 550)+100);
            Bitmap inviteBitmap = Bitmap.createBitmap(900, ViewUtil.dp2px(context, 550)+100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(inviteBitmap);
            view.draw(canvas);

            // The file name is the current millisecond time, so repeated saves get distinct names.
            if (Utils.saveToGallery(context, inviteBitmap, String.valueOf(System.currentTimeMillis()) + ".jpg")) {
                showTip(R.string.group_invite_save_succ);
            } else {
                showTip(R.string.group_invite_save_fail);
            }
            // Runs after both success and failure, so either tip disappears after 1.5 seconds. A
            // failure while building the image is only printed, and no tip is shown.
            hideTip();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void copy() {
        if (context == null){
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy_code format receives the class name and then the code. className may be null
        // when the one-argument constructor was used.
        ClipData clip = ClipData.newPlainText("Label", String.format(context.getString(R.string.copy_code),
                className, tv_join_code.getText().toString()));
        clipboard.setPrimaryClip(clip);
        showTip(R.string.copy_succeed);
        hideTip();
    }

    private void hideTip() {
        if (handler == null || tvTip == null) {
            return;
        }
        // Repeated taps each post their own hide runnable, and each one fires 1.5 seconds after
        // its tap.
        handler.postDelayed(() -> rl_copy_tip.setVisibility(View.GONE), 1500);
    }

    private void showTip(int textRes) {
        tvTip.setText(context.getString(textRes));
        rl_copy_tip.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (DeviceUtil.isPad()) {
            return;
        }

        Window win = getWindow();
        if (win == null) {
            return;
        }
        // Clearing the decor padding lets the width set below be the full visible width. The 20dp
        // margin is split around the centered dialog.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ScreenUtils.getScreenWidthPixels(context) - ViewUtil.dp2px(context, 20);
        win.setAttributes(lp);
    }

}
