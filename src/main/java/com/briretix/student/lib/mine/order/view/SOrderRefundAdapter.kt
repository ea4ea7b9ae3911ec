/*
 * Renders each product of an order as a row in a refund-selection list and reports taps on
 * refundable rows to the owner through a callback. For every item, convert loads a rounded cover,
 * greys out and masks rows that cannot be refunded, picks a refund-status label from the status
 * and sevenDaysRefund fields, and builds a mixed-size price text. The price is shown in coin or
 * yuan form depending on the payMent string passed in at construction. getTextPartTextSize is the
 * shared helper that shrinks one part of each price fragment. The ViewHolder looks up all row
 * views once for reuse.
 */
package com.briretix.student.lib.mine.order.view

import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.http.model.ProductBean
import cn.briretix.yxt.util.string.StringUtil

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briretix.student.lib.R

class SOrderRefundAdapter(
    val payMent: String,
    data: MutableList<ProductBean>
) : BaseQuickAdapter<ProductBean, SOrderRefundAdapter.ViewHolder>(R.layout.layout_order_refund_item, data) {
    /**
     * Called with the item and its new selected state each time a refundable row is tapped; it is
     * never called for rows that cannot be refunded, since they get no click listener.
     */
    var onSelected: ((ProductBean, Boolean) -> Unit)? = null
    private val selectedItems = mutableSetOf<ProductBean>()

    override fun convert(holder: ViewHolder, item: ProductBean) {
        holder.run {

            Glide.with(context)
                .load(item.product_img)
                .transform(CenterCrop(), RoundedCorners(ViewUtil.dp2px(context, 6f)))
                .placeholder(
                    ContextCompat.getDrawable(
                        context,
                        com.briretix.student.lib.R.drawable.placeholder_material
                    )
                )
                .into(ivCover)
            tvName.text = item.product_name
            // Only refundable rows get the selectable icon and a click handler.
            if (item.isCanRefund) {
                ivSelect.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_select_selector)
                )
                ivSelect.isSelected = item in selectedItems
                tvName.setTextColor(defaultNameColors)
                tvPrice.setTextColor(defaultPriceColors)
                vCoverMask.visibility = View.GONE
                llRoot.setOnClickListener {
                    // selectedItems keeps the selection, so a rebound row shows its own item's
                    // state; the selector drawable set above displays it, and the callback
                    // receives the toggled value.
                    ivSelect.isSelected = !ivSelect.isSelected
                    if (ivSelect.isSelected) selectedItems.add(item) else selectedItems.remove(item)
                    onSelected?.invoke(item, ivSelect.isSelected)
                }
            } else {
                // Non-refundable rows keep the disabled icon, show the cover mask and have their
                // name and price recoloured.
                tvName.setTextColor(context.getColor(R.color.ask_class_op))
                tvPrice.setTextColor(context.getColor(R.color.ask_class_op))
                vCoverMask.visibility = View.VISIBLE
                llRoot.setOnClickListener(null)
                ivSelect.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.bg_select_unable)
                )
            }
            tvDropCourse.visibility = View.GONE
            // Status 4 is checked first, so a row with that status shows the withdrawn label and
            // the drop-course view whatever sevenDaysRefund holds.
            if (4 == item.status) {
                tvSevenDaysRefund.text = context.getString(R.string.this_course_has_been_withdrawn)
                tvDropCourse.visibility = View.VISIBLE
                tvSevenDaysRefund.setTextColor(context.getColor(R.color.titleColor))
                tvSevenDaysRefund.background = null
                tvSevenDaysRefund.setTypeface(null, Typeface.BOLD)
            } else if (item.sevenDaysRefund == 1) {
                // The no-reason refund label needs both sevenDaysRefund == 1 and a positive cash
                // total; with a total of 0 the row reads as not refundable.
                if (item.total > 0) {
                    tvSevenDaysRefund.text = context.getString(R.string.no_reason_refund)
                    tvSevenDaysRefund.setTextColor(context.getColor(R.color.color_1677ff))
                    tvSevenDaysRefund.setTextSize(12f)
                    tvSevenDaysRefund.setTypeface(null, Typeface.NORMAL)
                    tvSevenDaysRefund.background =
                        ContextCompat.getDrawable(context, R.drawable.bg_radius_2dp_color_e6f4ff)
                } else {
                    tvSevenDaysRefund.text = context.getString(R.string.no_refund_possible)
                    tvSevenDaysRefund.setTextColor(context.getColor(R.color.titleColor))
                    tvSevenDaysRefund.background = null
                    tvSevenDaysRefund.setTypeface(null, Typeface.BOLD)
                }

            } else {
                tvSevenDaysRefund.text = context.getString(R.string.not_eligible_for_refund)
                tvSevenDaysRefund.setTextColor(context.getColor(R.color.titleColor))
                tvSevenDaysRefund.background = null
                tvSevenDaysRefund.setTypeface(null, Typeface.BOLD)
            }


            val price: SpannableStringBuilder = SpannableStringBuilder()
            val cashPrice: Int = item.total
            val integralPrice: Int = item.totalPoint
            // A payment string that starts with TCOIN gets coin formatting: the formatted amount
            // followed by a small coin suffix.
            if (!TextUtils.isEmpty(payMent) && payMent.indexOf("TCOIN") == 0) {
                price
                    .append(StringUtil.converMoneyToString(cashPrice))
                    .append(
                        getTextPartTextSize(context.resources.getString(R.string.t_coin) , context.resources.getString(R.string.t_coin), ViewUtil.sp2px(context, 12f))
                    )
                // With no cash but some points, the coin text built above is cleared and replaced
                // by points only. With both at zero, the zero-amount coin text is kept.
                if (cashPrice <= 0) {
                    if (integralPrice > 0) {
                        price.clear()
                        price.append(
                            getTextPartTextSize((integralPrice.toString() + context.resources.getString(R.string.my_record)), context.resources.getString(R.string.my_record), ViewUtil.dp2px(context, 12f))
                        )
                    }
                } else {
                    if (integralPrice > 0) {
                        price
                            .append(getTextPartTextSize("+", "+", ViewUtil.sp2px(context, 12f)))
                            .append(
                                getTextPartTextSize((integralPrice.toString() + context.resources.getString(R.string.my_record)), context.resources.getString(R.string.my_record), ViewUtil.sp2px(context, 12f))
                            )
                    }
                }
            } else {
                // Yuan form. With cash and points both at zero this shows "¥" plus the raw
                // integer, for example "¥0", unlike the formatted amount used when cash is
                // positive.
                if (cashPrice <= 0) {
                    if (integralPrice == 0) {
                        price.append(
                            getTextPartTextSize(
                                "¥$cashPrice",
                                "¥",
                                ViewUtil.sp2px(context, 12f)
                            )
                        )
                    } else {
                        price.append(
                            getTextPartTextSize(integralPrice.toString() + context.resources.getString(R.string.my_record), context.resources.getString(R.string.my_record), ViewUtil.dp2px(context, 12f))
                        )
                    }
                } else {
                    val amtStr = StringUtil.converMoneyToString(cashPrice)
                    price
                        .append(getTextPartTextSize("¥", "¥", ViewUtil.sp2px(context, 12f)))
                    // For a formatted amount such as "12.50" this gives ".50", so the decimal part
                    // is drawn at the small size and "12" keeps the TextView's own size.
                    val afterTxt = if (amtStr.contains(".")) {
                        amtStr.substring(amtStr.indexOf("."))
                    } else {
                        ""
                    }
                    price
                        .append(getTextPartTextSize(amtStr, afterTxt, ViewUtil.sp2px(context, 12f)))
                    // When points are also due, a small "+" and the points text with its small
                    // suffix are appended after the cash part, for example "¥12.50+300" plus the
                    // suffix.
                    if (integralPrice > 0) {
                        price
                            .append(getTextPartTextSize("+", "+", ViewUtil.sp2px(context, 12f)))
                            .append(
                                getTextPartTextSize((integralPrice.toString() + context.resources.getString(R.string.my_record)), context.resources.getString(R.string.my_record), ViewUtil.sp2px(context, 12f))
                            )
                    }
                }
            }
            tvPrice.text = price
        }
    }


    /***
     * 获取部分文字的SpannableString对象
     *
     * @param srcString     原始字符串
     * @param tartgetString 目标子字符串
     * @param txtSize       字体大小
     */
    private fun getTextPartTextSize(
        srcString: String,
        tartgetString: String,
        txtSize: Int
    ): SpannableString {
        // Builds a span over srcString that resizes only the first occurrence of tartgetString.
        // The size is in pixels because the span is created with dip set to false, which is why
        // callers convert with sp2px or dp2px first.
        var _srcString = srcString
        val spanString = SpannableString(_srcString)
        val startIndex = _srcString.indexOf(tartgetString)
        // When the target is not found, the string is returned without any span.
        if (startIndex >= 0) {
            val endIndex = startIndex + tartgetString.length
            val span = AbsoluteSizeSpan(txtSize, false)
            spanString.setSpan(span, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spanString
    }

    /**
     * Looks up every row view once in the constructor, so convert does no lookups when a holder is
     * reused.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val llRoot: LinearLayout = view.findViewById(R.id.ll_root)
        val vCoverMask: View = view.findViewById(R.id.v_cover_mask)
        val ivCover: ImageView = view.findViewById(R.id.iv_cover)
        val tvDropCourse: TextView = view.findViewById(R.id.tv_drop_course)
        val tvName: TextView = view.findViewById(R.id.tv_name)
        val tvSevenDaysRefund: TextView = view.findViewById(R.id.tv_seven_days_refund)
        val tvPrice: TextView = view.findViewById(R.id.tv_price)
        val ivSelect: ImageView = view.findViewById(R.id.iv_select)
        val defaultNameColors = tvName.textColors
        val defaultPriceColors = tvPrice.textColors
    }
}
