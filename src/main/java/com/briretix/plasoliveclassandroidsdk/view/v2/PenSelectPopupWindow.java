/*
 * Shows a popup beside an anchor view for choosing a drawing colour and either a line width or a
 * text size, and reports each choice through the OnClick listener. Choices are remembered per mode
 * in two-slot arrays, slot 0 for the pen and slot 1 for text, so switching modes restores each
 * tool's own colour and size. Both show methods pick which size row is visible, measure the
 * content to size the window, place it, then re-highlight the stored choices without calling back.
 * doSelectTool replays the stored choices through the listener, and onClick routes each tapped
 * item to checkText, checkLine or checkColor.
 */
package com.briretix.plasoliveclassandroidsdk.view.v2;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briretix.plasoliveclassandroidsdk.R;
import com.briretix.plasoliveclassandroidsdk.util.Res;
import com.briretix.plasoliveclassandroidsdk.view.PenColorView;
import com.briretix.plasoliveclassandroidsdk.view.PenSizeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PenSelectPopupWindow extends BasePopupWindow implements View.OnClickListener {
    /**
     * These modes double as indexes into checkColorIndex and checkSizeIndex, so they must stay 0
     * and 1.
     */
    public static int MODE_PEN = 0;
    public static int MODE_TEXT = 1;
    /**
     * Text colours for the selected text-size item and for the unselected ones.
     */
    public static int COLOR_S = Color.parseColor("#03C777");
    public static int COLOR = Color.parseColor("#A3A6A9");

    /**
     * Colour triples in the same order as penColorRes; the chosen triple is passed unchanged to
     * checkLineColor.
     */
    public final static int[][] penColorArray;

    static final int[] penSizeArray;
    static final int[] textSizeArray;

    static {
        penColorArray = new int[][]{
                new int[]{255, 255, 255},          //白色
                new int[]{171, 204, 199},
                new int[]{30, 31, 34},          //黑色
                new int[]{251, 40, 2},         // 红色
                new int[]{255, 88, 0},         // 橙色
                new int[]{253, 213, 6},        // 黄色
                new int[]{150, 205, 59},       // 草绿色
                new int[]{42, 215, 208},       // 天蓝色
                new int[]{22, 149, 243},       // 蓝色
                new int[]{82, 146, 191},       // 蓝色
                new int[]{178, 90, 205},      // 紫色
                new int[]{251, 153, 155},      // 粉色
        };

        // Values reported to the listener, matched by position to penSizeRes and textSizeRes.
        penSizeArray = new int[]{2, 3, 6};
        textSizeArray = new int[]{18, 24, 32};
    }

    final int[] penSizeRes = new int[]{R.id.line_thin, R.id.line_normal, R.id.line_hard};

    final int[] textSizeRes = new int[]{R.id.text_thin, R.id.text_normal, R.id.text_hard};

    final int[] penColorRes = new int[]{
            R.id.pen1, R.id.pen2, R.id.pen3, R.id.pen4,
            R.id.pen5, R.id.pen6, R.id.pen7, R.id.pen8,
            R.id.pen9, R.id.pen10, R.id.pen11, R.id.pen12};

    OnClick onClickListener;

    /**
     * Per-mode selected positions: colour starts at position 9 in both modes, and size starts at 0
     * for the pen and 1 for text. Slot 0 of checkSizeIndex holds a pen-size position and slot 1 a
     * text-size position.
     */
    int[] checkColorIndex = new int[]{9, 9};
    int[] checkSizeIndex = new int[]{0, 1};
    int mode = MODE_PEN;
    View viewShow, pSelectPenView;
    Context context;
    int themeMode = 0;

    /**
     * Inflates the content once and makes this window the click listener of every size and colour
     * item, so every id in the three arrays must exist in the inflated layout.
     */
    public PenSelectPopupWindow(Context context) {
        this.context = context;
        pSelectPenView = LinearLayout.inflate(context, R.layout.pop_pen_select, null);
        setContentView(pSelectPenView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);

        setAnimationStyle(R.style.popwindow_select_pen_style);

        for (int i = 0; i < textSizeRes.length; i++) {
            pSelectPenView.findViewById(textSizeRes[i]).setOnClickListener(this);
        }
        for (int i = 0; i < penSizeRes.length; i++) {
            pSelectPenView.findViewById(penSizeRes[i]).setOnClickListener(this);
        }
        for (int i = 0; i < penColorRes.length; i++) {
            pSelectPenView.findViewById(penColorRes[i]).setOnClickListener(this);
        }
    }

    /**
     * Writes a default colour list and width 3 into gPen. The listener user type gets the same
     * triple as penColorArray entry 2, and any other type gets entry 9, which is also the default
     * checkColorIndex.
     */
    public static void setDefaultPen(Map<String, Object> gPen, String userType) {
        List color = new ArrayList();
        if ("listener".equals(userType)) {
            color.add(30);
            color.add(31);
            color.add(34);
        } else {
            color.add(82);
            color.add(146);
            color.add(191);
        }
        gPen.put("color", color);
        gPen.put("width", 3);
    }

    /**
     * Theme 0 selects the first background pair and any other value the second, for the panel and
     * for every colour item.
     */
    public void setThemeMode(int mode) {
        themeMode = mode;
        pSelectPenView.setBackgroundResource(themeMode == 0 ? R.drawable.bg_pen_color : R.drawable.bg_pen_color2);
        for (int i = 0; i < penColorRes.length; i++) {
            ((PenColorView) pSelectPenView.findViewById(penColorRes[i])).setRes(themeMode == 0 ? R.drawable.bg_pen : R.drawable.bg_pen2);
        }
    }

    /**
     * Places the popup's top-left corner at the anchor's right edge, level with its top, in window
     * coordinates.
     */
    public void show(View view, int mode) {
        this.mode = mode;
        if (mode == MODE_PEN) {
            pSelectPenView.findViewById(R.id.ll_pen_size).setVisibility(View.VISIBLE);
            pSelectPenView.findViewById(R.id.ll_text_size).setVisibility(View.GONE);
        } else if (mode == MODE_TEXT) {
            pSelectPenView.findViewById(R.id.ll_text_size).setVisibility(View.VISIBLE);
            pSelectPenView.findViewById(R.id.ll_pen_size).setVisibility(View.GONE);
        }
        // Measuring with UNSPECIFIED gives the content's natural width after the size row swap,
        // and that width becomes the window width.
        pSelectPenView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        this.setWidth(pSelectPenView.getMeasuredWidth());
        // Callbacks are off here, so showing only restores the highlight and reports no choice.
        checkColor(penColorRes[checkColorIndex[mode]], false);
        viewShow = view;
        int[] position = new int[2];
        viewShow.getLocationInWindow(position);
        showAtLocation(view, Gravity.TOP | Gravity.LEFT, position[0] + view.getWidth(), position[1]);
        // Both rows are re-highlighted with the same stored position; only the row for the current
        // mode is visible.
        checkLine(penSizeRes[checkSizeIndex[mode]], false);
        checkText(textSizeRes[checkSizeIndex[mode]], false);
    }

    public void show(View view, int mode, int offset, POPUP_DIRECTION direction) {
        this.mode = mode;
        if (mode == MODE_PEN) {
            pSelectPenView.findViewById(R.id.ll_pen_size).setVisibility(View.VISIBLE);
            pSelectPenView.findViewById(R.id.ll_text_size).setVisibility(View.GONE);
        } else if (mode == MODE_TEXT) {
            pSelectPenView.findViewById(R.id.ll_text_size).setVisibility(View.VISIBLE);
            pSelectPenView.findViewById(R.id.ll_pen_size).setVisibility(View.GONE);
        }
        pSelectPenView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        this.setWidth(pSelectPenView.getMeasuredWidth());
        checkColor(penColorRes[checkColorIndex[mode]], false);
        viewShow = view;
        int[] position = new int[2];
        viewShow.getLocationInWindow(position);
        // TO_RIGHT widens the gap after the anchor by the offset passed through Res.dp2px; TO_TOP
        // lifts the window by its measured height plus that offset, so it sits above the anchor.
        if (POPUP_DIRECTION.TO_RIGHT == direction) {
            showAtLocation(view, Gravity.TOP | Gravity.LEFT, position[0] + view.getWidth() + Res.dp2px(context, offset), position[1]);
        } else if (POPUP_DIRECTION.TO_TOP == direction) {
            showAtLocation(view, Gravity.TOP | Gravity.LEFT, position[0], position[1] - pSelectPenView.getMeasuredHeight() - Res.dp2px(context, offset));
        }
        checkLine(penSizeRes[checkSizeIndex[mode]], false);
        checkText(textSizeRes[checkSizeIndex[mode]], false);
    }

    /**
     * Marks only the item whose id matches, reports the matching width when asked, and stores the
     * position in the current mode's slot. An id not in penSizeRes leaves index at 0, so position
     * 0 is reported and stored.
     */
    private void checkLine(int id, boolean isCallBack) {
        int index = 0;
        for (int i = 0; i < penSizeRes.length; i++) {
            if (id == penSizeRes[i]) {
                index = i;
            }
            ((PenSizeView) pSelectPenView.findViewById(penSizeRes[i])).setChecked(id == penSizeRes[i]);
        }
        if (onClickListener != null && isCallBack) {
            onClickListener.checkLineSize(penSizeArray[index]);
        }
        checkSizeIndex[mode] = index;
    }

    /**
     * Follows the same pattern as checkLine for text sizes, highlighting by text colour and
     * writing into the same checkSizeIndex slot.
     */
    private void checkText(int id, boolean isCallBack) {
        int index = 0;
        for (int i = 0; i < textSizeRes.length; i++) {
            if (id == textSizeRes[i]) {
                index = i;
            }
            ((TextView) pSelectPenView.findViewById(textSizeRes[i])).setTextColor(id == textSizeRes[i] ? COLOR_S : COLOR);
        }
        if (onClickListener != null && isCallBack) {
            onClickListener.checkTextSize(textSizeArray[index]);
        }
        checkSizeIndex[mode] = index;
    }

    /**
     * Marks the chosen colour and, when reporting, passes viewShow, the last anchor, along with
     * the triple; the position is stored for the current mode.
     */
    private void checkColor(int id, boolean isCallBack) {
        int index = 0;
        for (int i = 0; i < penColorRes.length; i++) {
            if (id == penColorRes[i]) {
                index = i;
            }
            ((PenColorView) pSelectPenView.findViewById(penColorRes[i])).setChecked(id == penColorRes[i]);
        }
        if (onClickListener != null && isCallBack) {
            onClickListener.checkLineColor(penColorArray[index], viewShow);
        }
        checkColorIndex[mode] = index;
    }

    /**
     * Makes tool the current mode and reports its stored colour and size without showing the
     * popup; any tool other than MODE_PEN reports a text size.
     */
    public void doSelectTool(int tool, View view) {
        viewShow = view;
        mode = tool;
        checkColor(penColorRes[checkColorIndex[tool]], true);
        if (tool == MODE_PEN) {
            checkLine(penSizeRes[checkSizeIndex[tool]], true);
        } else {
            checkText(textSizeRes[checkSizeIndex[tool]], true);
        }
    }

    /**
     * Reads pen slot 0 directly, whatever the current mode.
     */
    public int[] getPenColor() {
        return penColorArray[checkColorIndex[0]];
    }

    public int[] getTextColor() {
        return penColorArray[checkColorIndex[1]];
    }

    public int getTextSize() {
        return textSizeArray[checkSizeIndex[1]];
    }

    /**
     * The array is kept by reference, so later selections write into the caller's array, which
     * needs at least two slots indexed by mode.
     */
    public void setCheckColorIndex(int[] checkColorIndex) {
        this.checkColorIndex = checkColorIndex;
    }

    public void setCheckSizeIndex(int[] checkSizeIndex) {
        this.checkSizeIndex = checkSizeIndex;
    }

    public void setOnClickListener(OnClick OnClick) {
        this.onClickListener = OnClick;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Text-size and line-size ids are tested explicitly; every other clicked id is treated as
        // a colour item.
        if (id == R.id.text_thin || id == R.id.text_normal || id == R.id.text_hard) {
            checkText(id, true);
        } else if (id == R.id.line_hard || id == R.id.line_thin || id == R.id.line_normal) {
            checkLine(v.getId(), true);
        } else {
            checkColor(v.getId(), true);
        }
    }

    public interface OnClick {
        void checkLineSize(int lineSize);

        void checkLineColor(int[] color, View view);

        void checkTextSize(int fontSize);
    }
}
