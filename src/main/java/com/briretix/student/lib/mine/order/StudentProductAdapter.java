/*
 * Renders each product as a list row with its cover, name and a price line whose currency marks
 * and point parts are drawn at a smaller absolute size. onCreateViewHolder picks a tablet or phone
 * layout, and ViewHolder finds the row views and reports every tap through the single
 * OnItemClickListener. onBindViewHolder casts the item to ProductBean and builds the price text in
 * one of two layouts: the "TCOIN" layout when the stored payment string starts with that prefix,
 * the ¥ layout otherwise. setPayment must be called before rows are bound, because the payment
 * value is read only at bind time.
 */
package com.briretix.student.lib.mine.order;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.briretix.yxt.commonui.recycleview.BaseRecyclerAdapter;
import cn.briretix.yxt.commonui.util.view.ViewUtil;
import cn.briretix.yxt.http.model.ProductBean;
import cn.briretix.yxt.util.string.StringUtil;
import cn.briretix.yxt.util.system.DeviceUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.briretix.student.lib.R;

public class StudentProductAdapter<T> extends BaseRecyclerAdapter<T, StudentProductAdapter<T>.ViewHolder> {
    private OnItemClickListener mListener;
    /**
     * Null, empty, or any value not starting with "TCOIN" selects the ¥ price layout in
     * onBindViewHolder.
     */
    private String mPayment;

    public StudentProductAdapter(Context context, OnItemClickListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    public StudentProductAdapter<T>.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root's XML layout params, which is why ViewHolder
        // sets MATCH_PARENT width on root itself.
        return new ViewHolder(inflater.inflate(DeviceUtil.isPad() ? R.layout.layout_pad_student_product_item : R.layout.layout_student_product_item, null));
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        // Items must be ProductBean, or the cast throws ClassCastException; a null item returns
        // early and leaves the recycled holder showing whatever it showed before.
        ProductBean object = (ProductBean) getItem(i);
        if (object == null) {
            return;
        }
        viewHolder.dropCourse.setVisibility(object.getStatus() == 4 ? View.VISIBLE : View.GONE);
        viewHolder.name.setText(object.getProduct_name());

        Glide.with(context).load(object.getProduct_img())
                .transform(new CenterCrop(), new RoundedCorners(ViewUtil.dp2px(context, 6)))
                .placeholder(context.getDrawable(R.drawable.placeholder_material))
                .into(viewHolder.cover);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        int total = object.getTotal();
        int totalPoint = object.getTotalPoint();
        // indexOf(...) == 0 means "starts with", so "TCOIN" and "TCOIN_X" both match, while
        // "X_TCOIN" does not.
        if (!TextUtils.isEmpty(mPayment) && mPayment.indexOf("TCOIN") == 0) {
            String T_COIN = context.getResources().getString(R.string.t_coin);
            builder.append(StringUtil.converMoneyToString(total)).append(getTextPartTextSize(T_COIN, T_COIN, ViewUtil.sp2px(context, 12)));
            // When total is not positive, the converted total plus the coin label stays only if
            // there are no points; with points the builder is cleared and only
            // "<points><my_record>" is shown.
            if (total <= 0) {
                if (totalPoint > 0) {
                    builder.clear();
                    String POINT = context.getResources().getString(R.string.my_record);
                    builder.append(getTextPartTextSize(totalPoint + POINT, POINT, ViewUtil.dp2px(context, 12)));
                }
            } else {
                if (totalPoint > 0) {
                    String PLUS = "+";
                    String POINT = context.getResources().getString(R.string.my_record);
                    builder.append(getTextPartTextSize(PLUS, PLUS, ViewUtil.sp2px(context, 12)))
                            .append(getTextPartTextSize(totalPoint + POINT, POINT, ViewUtil.sp2px(context, 12)));
                }
            }
        } else {
            // Example with total 0: 0 points shows "¥0" from the raw int, not the converted
            // string, while 30 points shows "30" followed by the my_record string in the smaller
            // size.
            if (total <= 0) {
                if (totalPoint == 0) {
                    String CHINA = "¥";
                    String money = CHINA + total;
                    builder.append(getTextPartTextSize(money, CHINA, ViewUtil.sp2px(context, 12)));
                } else {
                    String POINT = context.getResources().getString(R.string.my_record);
                    builder.append(getTextPartTextSize(totalPoint + POINT, POINT, ViewUtil.dp2px(context, 12)));
                }
            } else {
                String money = StringUtil.converMoneyToString(total);
                String CHINA = "¥";
                builder.append(getTextPartTextSize(CHINA, CHINA, ViewUtil.sp2px(context, 12)));
                // Only the fraction is shrunk: if the converted money is "12.50", the span covers
                // ".50" and "12" keeps the TextView's size.
                if (money.contains(".")) {
                    builder.append(getTextPartTextSize(money, money.substring(money.indexOf(".")), ViewUtil.sp2px(context, 12)));
                } else {
                    // An empty type matches at index 0 with length 0, so the span covers no
                    // characters and the whole amount keeps the default size.
                    builder.append(getTextPartTextSize(money, "", ViewUtil.sp2px(context, 12)));
                }
                if (totalPoint > 0) {
                    String PLUS = "+";
                    String POINT = context.getResources().getString(R.string.my_record);
                    builder.append(getTextPartTextSize(PLUS, PLUS, ViewUtil.sp2px(context, 12)))
                            .append(getTextPartTextSize(totalPoint + POINT, POINT, ViewUtil.sp2px(context, 12)));
                }
            }
        }
        viewHolder.price.setText(builder);

        // Only the value 1 shows the refund tag, and the name then drops to one line so that the
        // row keeps the same height.
        if (object.getSevenDaysRefund() == 1) {
            viewHolder.name.setMaxLines(1);
            viewHolder.tvSevenDaysRefund.setVisibility(View.VISIBLE);
        } else {
            viewHolder.name.setMaxLines(2);
            viewHolder.tvSevenDaysRefund.setVisibility(View.GONE);
        }
    }

    // Applies an absolute text size to the first occurrence of type within totalText
    private SpannableString getTextPartTextSize(String totalText, String type, int textSize) {
        // A type not found in totalText (-1) returns the text without a span; passing false to
        // AbsoluteSizeSpan means textSize is in pixels, so callers convert with sp2px or dp2px
        // first.
        int typeIndex = totalText.indexOf(type);
        SpannableString spannableString = new SpannableString(totalText);
        if (typeIndex >= 0) {
            AbsoluteSizeSpan textSizeSpan = new AbsoluteSizeSpan(textSize, false);
            spannableString.setSpan(textSizeSpan, typeIndex, typeIndex + type.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout root;
        public TextView name;
        public TextView price;
        public ImageView cover;
        public TextView dropCourse;
        public TextView tvSevenDaysRefund;

        public ViewHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.root);
            cover = itemView.findViewById(R.id.cover);
            name = itemView.findViewById(R.id.name);
            price = itemView.findViewById(R.id.price);
            dropCourse = itemView.findViewById(R.id.drop_course);
            tvSevenDaysRefund = itemView.findViewById(R.id.tv_seven_days_refund);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            root.setLayoutParams(layoutParams);

            cover.clearAnimation();

            // The listener receives no position or item, so every row reports the same callback; a
            // null listener makes taps do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick();
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        public void onItemClick();
    }

    /**
     * Does not refresh the adapter; rows already bound keep their old price layout until they are
     * bound again.
     */
    public void setPayment(String payment) {
        mPayment = payment;
    }
}
