/*
 * Shows a list of coupons as RecyclerView rows and reports taps on a row's use button to a
 * listener. setData swaps in a new list together with the current tab, and every bind reads both.
 * The entity fields pick the amount, condition, scope, eligibility and validity texts. The tab
 * picks active or greyed colours and whether the use button is shown.
 */
package com.briretix.student.lib.market;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.briretix.yxt.http.model.CouponsEntity;
import cn.briretix.yxt.util.string.StringUtil;

import com.briretix.student.lib.R;
import com.briretix.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {

    /**
     * Holds the caller's list itself after setData, so changes the caller makes to that list
     * appear on the next bind.
     */
    List<CouponsEntity> mValue = new ArrayList<>();
    Context mContext;
    /**
     * At 0, rows are styled as usable; any other value greys them out and hides the use button.
     */
    int currentTab = 0;
    CouponAdapter.Listener mListener;
    public CouponAdapter(Context context, CouponAdapter.Listener listener) {
        mContext = context;
        mListener = listener;
    }


    /**
     * Replaces the list and the tab together, then redraws every row.
     */
    public void setData(List<CouponsEntity> list,int currentTab) {
        mValue = list;
        this.currentTab = currentTab;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_coupon, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CouponsEntity couponsEntity = mValue.get(position);
        // The price is formatted by StringUtil and prefixed with the yuan sign.
        holder.moneyTv.setText("¥" + StringUtil.converMoneyToString(couponsEntity.getPrice()));
        // 0 shows the no-limit text; 1 fills the threshold string with the formatted getLimitPrice
        // value.
        switch (couponsEntity.getUseConditionType()) {
            case 0:
                holder.moneyNoteTv.setText(mContext.getString(R.string.use_nolimit));
                break;
            case 1:
                holder.moneyNoteTv.setText(mContext.getString(R.string.coupon_money_can_use, StringUtil.converMoneyToString(couponsEntity.getLimitPrice())));
                break;

        }
        // 0 and 1 select the all-products or part-products text.
        switch (couponsEntity.getApplyProductType()) {
            case 0:
                holder.couponTypeTv.setText(R.string.coupon_all_can_use);
                break;
            case 1:
                holder.couponTypeTv.setText(R.string.coupon_part_can_use);
                break;

        }
        // Each of the four eligibility codes maps to its own string resource.
        switch (couponsEntity.getApplyUserType()) {
            case 0:
                holder.couponFromTypeTv.setText(R.string.coupon_all_can_get);
                break;
            case 1:
                holder.couponFromTypeTv.setText(R.string.coupon_new_can_get);
                break;
            case 2:
                holder.couponFromTypeTv.setText(R.string.coupon_nouse_user_can_get);
                break;
            case 3:
                holder.couponFromTypeTv.setText(R.string.coupon_part_can_get);
                break;

        }
        // Runs after the product-scope switch because it appends the stacking note to the text set
        // there.
        if (couponsEntity.getUseMode()==1) {
            String string = holder.couponTypeTv.getText() + mContext.getResources().getString(R.string.can_stacked);
            holder.couponTypeTv.setText(string);
        }

        // Text is the validity label, then the start date, " - " and the end date, both dates
        // formatted with TimeUtil.formatStringYMDd.
        holder.couponTimeTv.setText(String.format("%s %s - %s",
                mContext.getString(R.string.coupon_validity_period),
                TimeUtil.format(couponsEntity.getActiveBegin(), TimeUtil.formatStringYMDd),
                TimeUtil.format(couponsEntity.getActiveEnd(), TimeUtil.formatStringYMDd)));
        // Tab 0 uses the usable colours and shows the use button; other tabs grey the texts and
        // make the button invisible, so it takes no taps.
        if (currentTab == 0) {
            holder.moneyTv.setTextColor(Color.parseColor("#ff6376"));
            holder.moneyNoteTv.setTextColor(Color.parseColor("#4a4a4a"));
            holder.couponTypeTv.setTextColor(Color.parseColor("#333333"));
            holder.rl_toUse.setVisibility(View.VISIBLE);
        } else {
            holder.moneyTv.setTextColor(Color.parseColor("#898989"));
            holder.moneyNoteTv.setTextColor(Color.parseColor("#9b9b9b"));
            holder.couponTypeTv.setTextColor(Color.parseColor("#9b9b9b"));
            holder.rl_toUse.setVisibility(View.INVISIBLE);
        }
        // A new listener is set on every bind, so a recycled row reports the coupon it now shows.
        holder.rl_toUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.couponAdapterItemClicked(couponsEntity);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValue.size();
    }

    /**
     * Finds the row views once per inflated row, so binds do not repeat the lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView moneyTv;
        TextView moneyNoteTv;
        TextView couponTypeTv;
        TextView couponFromTypeTv;
        TextView couponTimeTv;
        RelativeLayout rl_toUse;

        public ViewHolder(View itemView) {
            super(itemView);
            moneyTv = itemView.findViewById(R.id.tv_money);
            moneyNoteTv = itemView.findViewById(R.id.tv_money_note);
            couponTypeTv = itemView.findViewById(R.id.tv_coupon_type);
            couponFromTypeTv = itemView.findViewById(R.id.tv_coupon_from_type);
            couponTimeTv = itemView.findViewById(R.id.tv_coupon_time);
            rl_toUse = itemView.findViewById(R.id.rl_to_use);
        }
    }

    /**
     * Receives the coupon whose use button was tapped.
     */
    public interface Listener{
        void couponAdapterItemClicked(CouponsEntity couponsEntity);
    }
}
