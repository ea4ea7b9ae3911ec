/*
 * Shows a popup that offers four preset avatars and an album option, and loads each preset image
 * from a relative default path resolved against the OEM server. A click on any item reports the
 * choice to the caller's Operation and then closes the popup. headPath receives the relative path
 * itself, not the resolved URL. The caller builds the popup with an Operation and then calls
 * showLocation with an anchor view.
 */
package com.briretix.student.lib.mine.main;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.briretix.yxt.commonui.util.view.ViewUtil;
import cn.briretix.yxt.commonui.view.CircleImage;
import cn.briretix.yxt.util.string.StringUtil;

import com.bumptech.glide.Glide;
import com.daasuu.bl.BubbleLayout;
import com.briretix.student.lib.R;
import com.briretix.util.BriretixProp;

public class PadSelectHeadPopupwindow extends PopupWindow implements View.OnClickListener {
    Context context;
    View popView;

    /**
     * Callback the popup reports to; for each handled click exactly one method runs, before
     * dismissal.
     */
    public interface Operation {
        void selectAblum();

        void headPath(String path);
    }
    CircleImage head1;
    CircleImage head2;
    CircleImage head3;
    CircleImage head4;
    TextView tvAblum;
    private BubbleLayout bubbleLayout;

    Operation operation;
    public PadSelectHeadPopupwindow(Context context, Operation operation) {
        super(context);
        this.operation = operation;
        init(context);
    }

    /**
     * Relative paths of the preset avatars; these exact strings are passed to headPath, and
     * updateHead turns them into full URLs only for display.
     */
    private static final String HEAD1 = "default/userAvatar/head1.png";
    private static final String HEAD2 = "default/userAvatar/head2.png";
    private static final String HEAD3 = "default/userAvatar/head3.png";
    private static final String HEAD4 = "default/userAvatar/head4.png";

    private void init(Context context) {
        this.context = context;
        popView = LayoutInflater.from(context).inflate(R.layout.pad_popupwindow_sethead, null);
        head1 = popView.findViewById(R.id.head1);
        head2 = popView.findViewById(R.id.head2);
        head3 = popView.findViewById(R.id.head3);
        head4 = popView.findViewById(R.id.head4);
        tvAblum = popView.findViewById(R.id.tvAblum);
        bubbleLayout = popView.findViewById(R.id.bubbleLayout);
        head1.setOnClickListener(this);
        head2.setOnClickListener(this);
        head3.setOnClickListener(this);
        head4.setOnClickListener(this);
        tvAblum.setOnClickListener(this);
        setContentView(popView);
        setFocusable(true);
        setOutsideTouchable(true);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent background means only the popup's own layout is visible; combined with
        // the focusable and outside-touchable settings above, a tap outside or the back key
        // dismisses it.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        popView.measure(0, 0);
        // Image loading uses the stored context, so these calls must come after the assignment at
        // the start of init.
        updateHead(HEAD1, head1);
        updateHead(HEAD2, head2);
        updateHead(HEAD3, head3);
        updateHead(HEAD4, head4);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tvAblum :
                operation.selectAblum();
                break;
            case R.id.head1:
                operation.headPath(HEAD1);
                break;
            case R.id.head2:
                operation.headPath(HEAD2);
                break;
            case R.id.head3:
                operation.headPath(HEAD3);
                break;
            case R.id.head4:
                operation.headPath(HEAD4);
                break;
        }
        // Dismisses after every click, including one whose id matched no case.
        dismiss();
    }

    public void showLocation(View view) {
        if (context == null) {
            return;
        }
        int[] local = new int[2];
        view.getLocationInWindow(local);
        // Puts the popup's top-left corner 10dp right of the anchor's right edge and 20dp below
        // its top, in window coordinates; for an anchor at (100, 200), 80px wide, at a density of
        // 2, x = 100 + 80 + 20 = 200 and y = 200 + 40 = 240.
        int x = local[0] + view.getWidth() + ViewUtil.dp2px(context, 10);
        int y = local[1] + ViewUtil.dp2px(context, 20);
        showAtLocation(view, Gravity.TOP | Gravity.START, x, y);
        // Sets the bubble arrow's position to 16dp once the popup is showing.
        bubbleLayout.setArrowPosition(ViewUtil.dp2px(context, 16));
    }

    private void updateHead(String path, CircleImage imageView) {
        String newUrl = StringUtil.getRealImgUrl(path, BriretixProp.getOem_server());
        // The placeholder stays while the picture loads, and when it cannot be loaded, so that
        // each preset can still be seen and pressed.
        Glide.with(context).load(newUrl).placeholder(R.drawable.mine_head_placeholder)
                .error(R.drawable.mine_head_placeholder).into(imageView);
    }
}
