/*
 * A popup that lets a class creator turn the class invite code on or off, copy it as ready-made
 * text to the clipboard, or render an invite image and save it to the gallery. The constructor
 * runs init to inflate and wire the views, then fills in the code and syncs the switch and detail
 * panel with canInvite. Flipping the switch shows or hides the details and reports the new state
 * through CanInviteResult. Copy and save read the code back from the shown text and hand it to
 * static helpers that also work without a dialog. showLocation places the popup below or above an
 * anchor, using the size measured in init.
 */
package com.briretix.student.lib.clazz.student.invite;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.briretix.yxt.commonui.util.screen.ScreenUtils;
import cn.briretix.yxt.commonui.util.view.ViewUtil;
import cn.briretix.yxt.homework.util.HomeworkDialogUtil;
import cn.briretix.yxt.util.sp.SpUtil;

import com.daasuu.bl.ArrowDirection;
import com.daasuu.bl.BubbleLayout;
import com.briretix.student.lib.R;
import com.briretix.util.BriretixProp;

import net.evtatec.image.picturelib.utils.Utils;

public class InviteStudentDialog extends PopupWindow implements View.OnClickListener {
    Context context;
    boolean canInvite;
    View popView;
    RelativeLayout rlDetail;


    /**
     * init must run first because it creates every view used here. result is assigned before
     * setChecked because changing the checked state fires the switch listener, which calls
     * result.invite.
     */
    public InviteStudentDialog(Context context, String code, String className, boolean canInvite, CanInviteResult result) {
        super(context);
        init(context);
        this.canInvite = canInvite;
        this.className = className;
        this.result = result;
        tvCode.setText(code);
        rlDetail.setVisibility(canInvite ? View.VISIBLE : View.GONE);
        switchCode.setChecked(canInvite);
    }


    private void init(Context context) {
        this.context = context;
        popView = LayoutInflater.from(context).inflate(R.layout.dialog_invite_student, null);
        switchCode = popView.findViewById(R.id.switchCode);
        rlDetail = popView.findViewById(R.id.rlDetail);
        tvCode = popView.findViewById(R.id.tvCode);
        tvCopy = popView.findViewById(R.id.tvCopy);
        tvGenerate = popView.findViewById(R.id.tvGenerate);
        tvCopy.setOnClickListener(this);
        tvGenerate.setOnClickListener(this);
        // Each toggle, whether from the user or from the constructor's setChecked, both shows or
        // hides the detail panel and reports the new state to the caller.
        switchCode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            rlDetail.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            result.invite(isChecked);
        });
        // The popup is focusable and outside-touchable with a transparent non-null background, so
        // a tap outside it closes it.
        setContentView(popView);
        setFocusable(true);
        setOutsideTouchable(true);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        // The view is measured up front so that showLocation can use its measured width and height
        // before the popup has ever been shown.
        popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tvCopy) {
            copy();
        } else if (viewId == R.id.tvGenerate) {
            saveInvite();
        }
    }


    TextView tvGenerate;
    TextView tvCopy;
    Switch switchCode;
    String className;
    TextView tvCode;
    CanInviteResult result;

    /**
     * The code is read from tvCode, so it is always the value the constructor put there.
     */
    private void saveInvite() {
        saveInviteDoc(context, className, tvCode.getText().toString());
    }

    private void copy() {
        copyInvite(context, className, tvCode.getText().toString());
    }

    /**
     * Does nothing when context is null. Otherwise it fills the copy_code template with the class
     * name and code, puts it on the clipboard as plain text, and shows a success dialog whose
     * callback does nothing.
     */
    public static void copyInvite(Context context, String className, String code) {
        if (context == null) return;
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("Label", String.format(context.getString(R.string.copy_code), className, code));
        clipboardManager.setPrimaryClip(mClipData);

        HomeworkDialogUtil.showMiniBookDialog(context, true, R.string.copy_succeed, () -> {

        });
    }

    /**
     * Builds the share image off-screen: it inflates view_invite, fills in three text lines, lays
     * the view out at a fixed size, draws it into a bitmap and saves that to the gallery. A dialog
     * then reports success or failure. Any exception is only printed, and then no dialog appears.
     */
    public static void saveInviteDoc(Context context, String className, String code) {
        if (context == null) return;
        try {
            View view = LinearLayout.inflate(context, R.layout.view_invite, null);
            TextView tvInviteGroup = view.findViewById(R.id.tv_invite_group);
            TextView tvInvitePc = view.findViewById(R.id.tv_invite_pc);
            TextView tvInviteMobile = view.findViewById(R.id.tv_invite_mobile);
            // The app name and download URL come from stored preferences, and one OEM build
            // overrides both with fixed values.
            String appName = SpUtil.INSTANCE.getStringBriretix("client_name");
            String downloadUrl = SpUtil.INSTANCE.getStringBriretix("client_download_url");
            if (BriretixProp.getOem().equals("yangguan")) {
                appName = "示例网校";
                downloadUrl = "http://oem-portal.example/#/root/home/downloadCenter/";
            }
            // A null or empty class name becomes an empty string, so the title never shows the
            // text "null".
            tvInviteGroup.setText(context.getString(R.string.invite_title_group, TextUtils.isEmpty(className) ? "" : className));
            tvInvitePc.setText(context.getString(R.string.invite_pc, downloadUrl, appName, code));
            tvInviteMobile.setText(context.getString(R.string.invite_mobile, downloadUrl, code));
            int width = 900;
            // The height is a dp-based size plus 100 px. For example, if dp2px gives 1650 px, the
            // bitmap is 900 × 1750.
            int height = ViewUtil.dp2px(context, 550) + 100;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            // The file name comes from the current millisecond time, so repeated saves create
            // separate files.
            boolean isSave = Utils.saveToGallery(context, bitmap, System.currentTimeMillis() + ".jpg");
            HomeworkDialogUtil.showMiniBookDialog(context, isSave, isSave ? R.string.group_invite_save_succ : R.string.group_invite_save_fail, () -> {

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the space below the anchor's top is larger than the popup's height, the popup goes just
     * under the anchor, overlapping it by 10 dp and ending 20 dp from the right screen edge.
     * Otherwise it opens above the anchor, left of its x, with the bubble arrow pointing down. For
     * example, with a screen height of 2000, an anchor at y = 1500 and a popup 600 tall, 500 is
     * not more than 600, so the popup opens above.
     */
    public void showLocation(View moreTv) {
        if (context == null) return;
        int[] loc = new int[2];
        moreTv.getLocationInWindow(loc);

        int width = ScreenUtils.getScreenWidth(context);
        int height = ScreenUtils.getScreenHeight(context);
        if ((height - loc[1]) > popView.getMeasuredHeight()) {
            showAtLocation(moreTv, Gravity.START | Gravity.TOP, (width - popView.getMeasuredWidth() - ViewUtil.dp2px(context, 20)), loc[1] + moreTv.getHeight() - ViewUtil.dp2px(context, 10));
        } else {
            showAtLocation(moreTv, Gravity.START | Gravity.TOP, (loc[0] - popView.getMeasuredWidth() / 2 - ViewUtil.dp2px(context, 8)), loc[1] - popView.getMeasuredHeight() + ViewUtil.dp2px(context, 10));
            BubbleLayout bubbleLayout = popView.findViewById(R.id.bubbleLayout);
            bubbleLayout.setArrowDirection(ArrowDirection.BOTTOM);
        }
    }

    /**
     * Receives the switch's new checked state every time it changes.
     */
    public interface CanInviteResult {
        void invite(boolean canInvite);
    }

}
