/*
 * Shows a small fixed-size confirm dialog for refunding an order. It receives the order bean
 * through arguments created by newInstance and reads them back in onViewCreated. It resizes its
 * window in onResume. Cancel only dismisses. Confirm dismisses and then hands the order number and
 * the order's full product list to the listener registered with setOnSelectListener.
 */
package com.briretix.student.lib.mine.order.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialogFragment

import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.http.model.ProductBean
import cn.briretix.yxt.util.logger.YXTLog

import com.briretix.student.lib.R
import com.briretix.student.lib.model.MyOrderEntity

class SingleProductRefundDialogFragment: AppCompatDialogFragment() {
    /**
     * Assigned in onViewCreated before initView, so the confirm click handler always sees it
     * initialised.
     */
    private lateinit var data: MyOrderEntity.ObjBean.ListBean
    private lateinit var tvCancel: TextView
    private lateinit var tvConfirm: TextView
    private var sOrderRefundAdapter: SOrderRefundAdapter? = null
    private var onSelectListener: OnSelectListener? = null
    private val selectedList = mutableListOf<ProductBean>()

    companion object {
        val TAG = "SingleProductRefundDialogFragment"

        // The order is stored as a Serializable argument rather than a field, so it is restored
        // when the fragment is recreated. Constructing the fragment directly leaves no "data"
        // argument.
        fun newInstance(data: MyOrderEntity.ObjBean.ListBean): SingleProductRefundDialogFragment {
            val fragment = SingleProductRefundDialogFragment()
            val bundle = Bundle()
            YXTLog.i(TAG, "data:$data")
            bundle.putSerializable("data", data)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Returns this so the call can be chained onto newInstance.
     */
    fun setOnSelectListener(listener: OnSelectListener): SingleProductRefundDialogFragment {
        this.onSelectListener = listener
        return this
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_single_product_refund_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast is non-null, so this throws if the fragment was not created with a "data"
        // argument.
        data = arguments?.getSerializable("data") as MyOrderEntity.ObjBean.ListBean
        initView(view)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the rounded background, zero padding and the 296 by 116 dp size
        // are reapplied to the dialog window each time.
        initDialog()
    }

    /**
     * 配置dialog
     */
    fun initDialog() {
        // 设置dialog背景为圆角
        dialog?.window?.setBackgroundDrawableResource(R.drawable.bg_radius_10dp_full)
        // 移除dialog内部默认边距
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        // 设置dialog大小
        dialog?.window?.setLayout(
            ViewUtil.dp2px(context, 296f),
            ViewUtil.dp2px(context, 116f)
        )
    }

    fun initView(view: View) {
        tvCancel = view.findViewById(R.id.tv_cancel)
        tvConfirm = view.findViewById(R.id.tv_confirm)

        tvCancel.setOnClickListener {
            dismiss()
        }

        // The listener receives every product in the order as stored in the bean, not a user
        // selection. It does nothing if no listener was set.
        tvConfirm.setOnClickListener {
            dismiss()
            // 处理确认按钮点击事件
            onSelectListener?.onSelect(data.order_sn, data.productList)
        }
    }

    interface OnSelectListener {
        fun onSelect(orderSn: String, list: List<ProductBean>)
    }
}
