/*
 * Estimates how many receiver names fit in a row before the rest must give way to an "and N
 * people" count label. An unattached 14sp TextView is measured for the count label and for each
 * name. Each name's chip width, plus its gaps, is subtracted from the available width until the
 * remainder is no more than the count label's width, and the index reached is returned.
 */
package com.briretix.student.lib.msg.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.briretix.yxt.util.ObjectUtils;
import cn.briretix.yxt.util.logger.YXTLog;

import com.briretix.student.lib.R;

import java.util.List;

public class MsgViewUtils {

    private static final String TAG = "MsgViewUtils";

    /**
     * 根据最大宽度，计算能显示几个 View（简单归纳，不适用所有View的测量）
     * @param layoutWidth ViewGroup 的宽度
     */
    public static int measureViewsWidth(Context c, int layoutWidth, List<String> names) {
        // -1 means no cut-off: a null context, an empty list, or every name fits.
        int maxEachName = -1;
        if (c == null || ObjectUtils.isEmpty(names)) {
            return maxEachName;
        }

        //最大限制宽度
        int itemMaxWidth = c.getResources().getDimensionPixelOffset(R.dimen.dp_80);

        // 间距
        int margin_8dp = c.getResources().getDimensionPixelOffset(R.dimen.dp_8);
        int margin_30dp = c.getResources().getDimensionPixelOffset(R.dimen.dp_30);
        int margin_16dp = c.getResources().getDimensionPixelOffset(R.dimen.dp_16);

        // “等(9)人” TextView
        TextView tvCount = new TextView(c);
        // 测量前要给 spToPx，得到确切的值
        //总人数的大小
        tvCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvCount.setText(String.format(c.getString(R.string.message_receiver_count), names.size()));
        // (1 << 30) - 1 is the largest size a MeasureSpec holds, so AT_MOST with it lets the text
        // take its natural width.
        int widthSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
        tvCount.measure(widthSpec, heightSpec);
        // Space reserved for the count label: its text plus 16dp padding and an 8dp gap.
        int tvCountWidth = margin_16dp + tvCount.getMeasuredWidth() + margin_8dp;

        for (int i = 0; i < names.size(); i++) {
            String each = names.get(i);

            // Empty names take no width, but they still count in the indexes and in the total
            // shown by the count label.
            if (TextUtils.isEmpty(each)) {
                continue;
            }

            TextView tvEach = new TextView(c);
            // 测量前要给 spToPx，得到确切的值
            tvEach.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tvEach.setText(each);
            widthSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
            heightSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
            tvEach.measure(widthSpec, heightSpec);
            //单个人名的大小
            int tvEachWidth = tvEach.getMeasuredWidth() + margin_16dp > itemMaxWidth ?
                    itemMaxWidth : tvEach.getMeasuredWidth() + margin_16dp;

            // Each chip also uses an 8dp and a 30dp gap.
            layoutWidth -= tvEachWidth + margin_8dp + margin_30dp;

            // Example: width 300, count label 60, each chip 70 wide, so each step subtracts 108:
            // 192, 84, then -24 at i=2. That is negative, so 1 is returned. A remainder between 0
            // and 60 at i=2 would return 2.
            if (layoutWidth <= tvCountWidth) {
                if (layoutWidth < 0) {
                    maxEachName = Math.max(i - 1, 0);
                } else {
                    maxEachName = i;
                }

                // If the cut-off lands on the last name and the count label is wider than that
                // name's chip, -1 is returned, as if every name fits.
                if (maxEachName >= (names.size() - 1) && tvCountWidth > tvEachWidth) {
                    maxEachName = -1;
                }
                break;
            }
        }

        YXTLog.i(TAG, "Measure view`s Width: " + maxEachName);

        return maxEachName;
    }
}
