/*
 * Shows the products of one order in a dialog list, collects the ones the user ticks, and on
 * confirm passes the order number and that selection to a listener. The order travels in the
 * fragment arguments: newInstance stores it and onViewCreated reads it back before initView wires
 * the adapter and buttons. The window is sized in onResume, separately from view setup. Callers
 * should attach the listener through the chained setter before showing the dialog, since confirm
 * does nothing without one.
 */
package com.briretix.student.lib.mine.order.view

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.http.model.ProductBean
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.R
import com.briretix.student.lib.model.MyOrderEntity

class MutiProductRefundDialogFragment : AppCompatDialogFragment() {

    private lateinit var data: MyOrderEntity.ObjBean.ListBean

    private lateinit var ivClose: ImageView

    private lateinit var rvRefundProducts: RecyclerView
    private lateinit var sOrderRefundAdapter: SOrderRefundAdapter

    private lateinit var tvCancel: TextView
    private lateinit var tvConfirm: TextView

    /**
     * The adapter callback keeps this list in sync, adding on select and removing on deselect. The
     * same list object is handed to the listener on confirm.
     */
    private val selectedList: MutableList<ProductBean> = ArrayList()

    private var onSelectListener: OnSelectListener? = null

    /**
     * Returns this so the call can be chained straight after newInstance.
     */
    fun setOnSelectListener(listener: OnSelectListener): MutiProductRefundDialogFragment {
        this.onSelectListener = listener
        return this
    }

    companion object {
        val TAG: String = MutiProductRefundDialogFragment::class.java.simpleName

        /**
         * The "data" key must match the one read in onViewCreated, and the order bean must be
         * Serializable to go into the Bundle.
         */
        fun newInstance(data: MyOrderEntity.ObjBean.ListBean): MutiProductRefundDialogFragment {
            val args = Bundle()
            val fragment = MutiProductRefundDialogFragment()
            YXTLog.i(TAG, "data:$data")
            args.putSerializable("data", data)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_muti_product_refund_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        // The non-null cast requires the fragment to be built through newInstance so the argument
        // is present.
        this.data = args?.getSerializable("data") as MyOrderEntity.ObjBean.ListBean
        initView(view)
    }

    override fun onResume() {
        super.onResume()
        // Running this on every resume reapplies the window background, size and gravity each time
        // the dialog comes back to the foreground.
        initDialog()
    }

    // Tablets get a fixed-width dialog; phones get a full-width sheet sliding in from the bottom.
    fun initDialog() {
        if (DeviceUtil.isPad()) {
            dialog?.window?.setBackgroundDrawableResource(R.drawable.bg_radius_10dp_full)
            dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
            // Fixed width of 842dp converted to pixels, with height fitting the content.
            dialog?.window?.setLayout(ViewUtil.dp2px(context, 842f), ViewGroup.LayoutParams.WRAP_CONTENT)
        } else {
            dialog?.window?.setBackgroundDrawableResource(R.drawable.bg_radius_10dp)
            dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            dialog?.window?.setGravity(Gravity.BOTTOM)
            dialog?.window?.setWindowAnimations(R.style.bottomToTop)
        }
    }

    fun initView(view: View) {
        ivClose = view.findViewById(R.id.iv_close)
        rvRefundProducts = view.findViewById(R.id.rv_refund_products)
        tvCancel = view.findViewById(R.id.tv_cancel)
        tvConfirm = view.findViewById(R.id.tv_confirm)

        sOrderRefundAdapter = SOrderRefundAdapter(
            data.payment_method,
            data.productList
        ).apply {
            // Confirm is enabled only while at least one product is ticked. For example, tick two
            // products and the size is 2; untick both and the size drops to 0, disabling confirm.
            onSelected = { item, isSelected ->
                if (isSelected) selectedList.add(item)
                else selectedList.remove(item)
                tvConfirm.isEnabled = selectedList.isNotEmpty()
                YXTLog.i(TAG, "selectedList: ${selectedList.size}")
            }
        }
        rvRefundProducts.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvRefundProducts.adapter = sOrderRefundAdapter

        ivClose.setOnClickListener {
            dismiss()
        }
        tvCancel.setOnClickListener {
            dismiss()
        }
        tvConfirm.setOnClickListener {
            // Dismisses first, then reports the order number and current selection; with no
            // listener set, the choice is dropped.
            dismiss()
            onSelectListener?.onSelect(data.order_sn, selectedList)
        }
    }

    /**
     * Receives the order number and the ticked products when the user confirms.
     */
    interface OnSelectListener {
        fun onSelect(orderSn: String, list: List<ProductBean>)
    }
}
