/*
 * Shows a dialog for editing an order's shipping address: recipient, phone, area and detailed
 * address. The order number passed to getInstance is read back in onViewCreated, and the saved
 * address is fetched from the server to prefill the fields. While a field has focus, a text
 * watcher keeps its border highlighted and its clear icon in step with its text; the watcher is
 * removed when focus leaves. On submit, the fields are checked in order, and the update is sent
 * only if all checks pass. A successful update posts a refresh event and closes the dialog.
 */
package com.briretix.student.lib.mine.order.address

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.content.ContextCompat
import cn.briretix.yxt.base.event.SyncEvent
import cn.briretix.yxt.commonui.dialog.AreaSelectionDialog
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.OrderDetailRequest
import cn.briretix.yxt.http.api.request.UpdateAddressReq
import cn.briretix.yxt.http.api.response.AddressResp
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.string.PhoneUtil
import com.briretix.student.lib.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

/**
 * The view fields are lateinit and set only in initView, so every method that touches them must
 * run after onViewCreated.
 */
class ModifyAddressDialogFragment : AppCompatDialogFragment() {

    private lateinit var etConsignee: EditText
    private lateinit var etPhoneNumber: EditText
    private lateinit var etAddress: EditText
    private lateinit var ivClose: ImageView
    private lateinit var tvCancel: TextView
    private lateinit var tvSubmit: TextView
    private lateinit var tvArea: TextView
    private lateinit var tvAreaTip: TextView
    private lateinit var tvConsigneeTip: TextView
    private lateinit var tvAddressTip: TextView
    private lateinit var tvPhoneNumberTip: TextView
    private lateinit var rlConsignee: RelativeLayout
    private lateinit var rlPhoneNumber: RelativeLayout
    private lateinit var rlArea: RelativeLayout
    private lateinit var rlAddress: RelativeLayout
    private lateinit var ivConsigneeClear: ImageView
    private lateinit var ivPhoneNumberClear: ImageView
    private lateinit var ivAreaArrow: ImageView
    private lateinit var ivAddressClear: ImageView

    /**
     * Built on first use and reused, so it keeps its own state between openings.
     */
    private var areaSelectionDialog: AreaSelectionDialog? = null

    /**
     * Null when the arguments carry no order number; updateAddress then reports failure instead of
     * sending a request.
     */
    private var orderSn: String? = null

    private var addressDisposable: Disposable? = null

    companion object {
        val TAG: String = ModifyAddressDialogFragment::class.java.simpleName
        /**
         * The key string is used only by getInstance and onViewCreated, so both sides always agree
         * on it.
         */
        val ORDER_SN = "consignee"


        /**
         * Stores the order number in the arguments bundle rather than a field, so it is restored
         * when the system recreates the fragment.
         */
        fun getInstance(orderSn: String): ModifyAddressDialogFragment {
            val dialogFragment = ModifyAddressDialogFragment()

            val bundle = Bundle()
            bundle.putString(ORDER_SN, orderSn)
            dialogFragment.arguments = bundle

            return dialogFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_modify_address_dialog, container, false)
    }

    /**
     * initView must run before the fetch, because the fetch's callback writes into the views that
     * initView binds.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView(view)

        orderSn = arguments?.getString(ORDER_SN)
        orderSn?.let {
            getAddressByOrderSn(it)
        }
    }

    /**
     * Each input keeps a length cap: 20 characters for the recipient, 11 for the phone and 100 for
     * the address. The clear icons only empty their field; when an active watcher sees the change,
     * it hides the icon again.
     */
    fun initView(view: View) {
        ivClose = view.findViewById(R.id.iv_close)
        ivClose.setOnClickListener { dismiss() }

        tvCancel = view.findViewById(R.id.tv_cancel)
        tvCancel.setOnClickListener { dismiss() }

        tvSubmit = view.findViewById(R.id.tv_submit)
        tvSubmit.setOnClickListener { submit() }

        rlConsignee = view.findViewById(R.id.rl_consignee)
        etConsignee = view.findViewById(R.id.et_consignee)
        etConsignee.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
        ivConsigneeClear = view.findViewById(R.id.iv_consignee_clear)
        ivConsigneeClear.setOnClickListener {
            etConsignee.setText("")
        }
        tvConsigneeTip = view.findViewById(R.id.tv_consignee_tip)
        setFocusListener(rlConsignee, etConsignee, ivConsigneeClear, tvConsigneeTip)

        rlPhoneNumber = view.findViewById(R.id.rl_phone_number)
        etPhoneNumber = view.findViewById(R.id.et_phone_number)
        etPhoneNumber.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
        ivPhoneNumberClear = view.findViewById(R.id.iv_phone_number_clear)
        ivPhoneNumberClear.setOnClickListener {
            etPhoneNumber.setText("")
        }
        tvPhoneNumberTip = view.findViewById(R.id.tv_phone_number_tip)
        setFocusListener(rlPhoneNumber, etPhoneNumber, ivPhoneNumberClear, tvPhoneNumberTip)

        rlArea = view.findViewById(R.id.rl_area)
        tvArea = view.findViewById(R.id.tv_area)
        // Tapping the area row opens the picker directly, in addition to the focus listener, which
        // opens it when the row gains focus.
        tvArea.setOnClickListener {
            showAreaSelectionDialog()

            ViewUtil.disallowClick(tvArea)
        }
        ivAreaArrow = view.findViewById(R.id.iv_area_arrow)
        tvAreaTip = view.findViewById(R.id.tv_area_tip)
        setAreaFocusListener()

        rlAddress = view.findViewById(R.id.rl_address)
        etAddress = view.findViewById(R.id.et_address)
        etAddress.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))
        ivAddressClear = view.findViewById(R.id.iv_address_clear)
        ivAddressClear.setOnClickListener {
            etAddress.setText("")
        }
        tvAddressTip = view.findViewById(R.id.tv_address_tip)
        setFocusListener(rlAddress, etAddress, ivAddressClear, tvAddressTip)
    }

    /**
     * The subscription is kept and disposed when the view is destroyed. Failures
     * are only logged, and the fields stay blank for the user to fill in.
     */
    fun getAddressByOrderSn(orderSn: String) {
        val orderDetailRequest = OrderDetailRequest()
        orderDetailRequest.orderSn = orderSn

        addressDisposable = RetrofitHelper
            .getService()
            .getAddressByOrderSn(orderDetailRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ resp ->
                YXTLog.i(TAG, resp)

                // A response with an empty order number is treated as "no saved address" and
                // leaves the fields untouched.
                if (!TextUtils.isEmpty(resp.orderSn)) {
                    initData(resp)
                }
            }, { throwable ->
                YXTLog.e(TAG, "getAddressByOrderSn failed:$throwable")
            })
    }

    /**
     * setText on a focused field fires its attached watcher, which refreshes that field's clear
     * icon and border.
     */
    fun initData(resp: AddressResp) {
        etConsignee.setText(resp.receiver)
        etPhoneNumber.setText(resp.mobile)
        tvArea.text = resp.districts
        etAddress.setText(resp.address)
    }

    /**
     * Unlike the text fields, the area row has no watcher; a new value arrives only through the
     * picker callback.
     */
    fun setAreaFocusListener() {
        tvArea.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                rlArea.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_radius_6dp_border_1px_color_primary)
                tvAreaTip.visibility = View.GONE

                showAreaSelectionDialog()
            } else {
                rlArea.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_radius_6dp_border_1px_color_default)
                tvAreaTip.visibility = View.GONE
            }
        }
    }

    /**
     * The picker gets its starting value from the area text only when it is first created. Later
     * openings reuse the same instance and do not pass in any newer text.
     */
    fun showAreaSelectionDialog() {
        if (areaSelectionDialog == null) {
            areaSelectionDialog = AreaSelectionDialog.getInstance(requireContext(), tvArea.text.toString())
            areaSelectionDialog?.run {
                initView(object : AreaSelectionDialog.OnAreaSelectedListener {
                    override fun onSelected(province: String, city: String, district: String) {
                        // Joins the three parts with slashes; for example, picking A, B and C sets
                        // the text to "A/B/C".
                        tvArea.text = "$province/$city/$district"
                    }
                })
                // The arrow points up while the picker is open and back down when it is dismissed.
                // The arrow is flipped up before show, so the two states stay paired.
                setOnDismissListener {
                    ivAreaArrow.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.class_down_arrow))
                }
            }
        }
        ivAreaArrow.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.class_up_arrow))
        areaSelectionDialog?.show()
    }

    /**
     * Shared by the three text fields. Gaining focus highlights the row, hides the error tip and
     * attaches a watcher. Losing focus resets the border, hides the tip and clear icon, and
     * detaches that watcher.
     */
    fun setFocusListener(
        view: View,
        editText: EditText,
        ivClear: ImageView,
        tvTip: TextView
    ) {
        editText.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                view.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_radius_6dp_border_1px_color_primary)
                tvTip.visibility = View.GONE
                // The clear icon appears on focus only if there is text to clear.
                if (editText.text.isNotEmpty()) {
                    ivClear.visibility = View.VISIBLE
                }

                addTextWatcher(view, editText, ivClear, tvTip)
            } else {
                view.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_radius_6dp_border_1px_color_default)
                tvTip.visibility = View.GONE
                ivClear.visibility = View.GONE

                removeTextWatcher(editText)
            }
        }
    }

    /**
     * The watcher is found through the tag that addTextWatcher set, so this must follow a matching
     * add on the same field.
     */
    fun removeTextWatcher(editText: EditText) {
        // 获取上次设置的TextWatcher对象
        val textWatcher = editText.tag as TextWatcher

        // 移除监听器
        editText.removeTextChangedListener(textWatcher)
    }

    /**
     * A new watcher is made on each focus gain. Saving it in the tag lets removeTextWatcher detach
     * exactly this one when focus leaves.
     */
    fun addTextWatcher(
        view: View,
        editText: EditText,
        ivClear: ImageView,
        tvTip: TextView
    ) {
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Any edit clears a red error state set by a check method, turning the row back to the
            // highlighted border and hiding the tip.
            override fun afterTextChanged(s: Editable?) {
                ivClear.visibility = if (editText.text.isNotEmpty()) View.VISIBLE else View.GONE
                view.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_radius_6dp_border_1px_color_primary)
                tvTip.visibility = View.GONE
            }
        }

        // 添加TextWatcher
        editText.addTextChangedListener(textWatcher)
        editText.tag = textWatcher
    }

    /**
     * The window is resized on every resume: 560dp wide, as tall as its content, with rounded
     * corners and no decor padding.
     */
    override fun onResume() {
        super.onResume()

        dialog?.window?.setBackgroundDrawableResource(R.drawable.bg_radius_10dp_full)
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        dialog?.window?.setLayout(ViewUtil.dp2px(context, 560f), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onDestroyView() {
        addressDisposable?.dispose()
        super.onDestroyView()
    }

    /**
     * The checks short-circuit, so they stop at the first invalid field. For example, if the
     * recipient is empty, only its tip turns red and the other fields keep their current look.
     */
    fun submit() {
        if (checkConsignee() &&
            checkPhoneNumber() &&
            checkArea() &&
            checkAddress()) {

            updateAddress(
                etConsignee.text.toString(),
                etPhoneNumber.text.toString(),
                tvArea.text.toString(),
                etAddress.text.toString()
            )
        }
    }

    /**
     * Any non-empty text passes, including spaces only. The row is also reset to its default
     * border, which undoes an earlier red state.
     */
    fun checkConsignee(): Boolean {
        val consignee = etConsignee.text.toString()

        if (consignee.isNotEmpty()) {
            tvConsigneeTip.visibility = View.GONE
            rlConsignee.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_radius_6dp_border_1px_color_default)
            return true
        } else {
            tvConsigneeTip.visibility = View.VISIBLE
            rlConsignee.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_radius_6dp_border_1px_color_fe5250)
            return false
        }
    }

    /**
     * Two failure messages share one tip view: an empty field asks for a number, and a number that
     * fails PhoneUtil asks for a correct one. The tip text is set before each display.
     */
    fun checkPhoneNumber(): Boolean {
        val phoneNumber = etPhoneNumber.text.toString()

        if (phoneNumber.isNotEmpty()) {
            if (!PhoneUtil.isVaildPhoneNumber(phoneNumber)) {
                tvPhoneNumberTip.visibility = View.VISIBLE
                tvPhoneNumberTip.text = getString(R.string.enter_correct_phone_number)
                rlPhoneNumber.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_radius_6dp_border_1px_color_fe5250)
                return false
            }

            tvPhoneNumberTip.visibility = View.GONE
            rlPhoneNumber.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_radius_6dp_border_1px_color_default)
            return true
        } else {
            tvPhoneNumberTip.visibility = View.VISIBLE
            tvPhoneNumberTip.text = getString(R.string.enter_phone_number)
            rlPhoneNumber.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_radius_6dp_border_1px_color_fe5250)
            return false
        }
    }

    /**
     * Checks the text as displayed, which comes either from the server prefill or from the
     * picker's "province/city/district" string.
     */
    fun checkArea(): Boolean {
        val district = tvArea.text.toString()

        if (district.isNotEmpty()) {
            tvAreaTip.visibility = View.GONE
            rlArea.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_radius_6dp_border_1px_color_default)
            return true
        } else {
            tvAreaTip.visibility = View.VISIBLE
            rlArea.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_radius_6dp_border_1px_color_fe5250)
            return false
        }
    }

    /**
     * Same rule as the recipient check: any non-empty text passes.
     */
    fun checkAddress(): Boolean {
        val address = etAddress.text.toString()

        if (address.isNotEmpty()) {
            tvAddressTip.visibility = View.GONE
            rlAddress.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_radius_6dp_border_1px_color_default)
            return true
        } else {
            tvAddressTip.visibility = View.VISIBLE
            rlAddress.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_radius_6dp_border_1px_color_fe5250)
            return false
        }
    }

    /**
     * Sends the edited values with the stored order number. On success, it posts
     * REFRESH_SHIPPING_ADDRESS so other screens can reload, shows a toast and dismisses the
     * dialog. On failure, the dialog stays open with the user's input intact.
     */
    fun updateAddress(receiver: String, mobile: String, districts: String, address: String) {
        var disposable: Disposable? = null
        orderSn?.let {
            val updateAddressReq = UpdateAddressReq(it, receiver, mobile, districts, address)

            disposable = RetrofitHelper
                .getService()
                .updateAddress(updateAddressReq)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    EventBus.getDefault().post(SyncEvent.REFRESH_SHIPPING_ADDRESS)

                    YXTLog.i(TAG, it)
                    if (!isAdded) return@subscribe
                    ToastUtil.showToastDialog(requireContext(), R.string.modify_address_succ)

                    dismiss()
                }, {
                    var msg = "updateAddress failed:$it"
                    YXTLog.e(TAG, msg)
                    if (!isAdded) return@subscribe
                    ToastUtil.showToastDialog(requireContext(), R.string.modify_address_fail)
                })
        }

        // The disposable stays null only when orderSn is null, because the subscribe call assigns
        // it synchronously. This branch therefore reports the missing order number, not a network
        // failure.
        if (disposable == null) {
            // The Chinese log text says the order number is empty.
            var msg = "updateAddress failed: 订单号为空"
            YXTLog.e(TAG, msg)
            ToastUtil.showToastDialog(requireContext(), R.string.modify_address_fail)
        }
    }
}
