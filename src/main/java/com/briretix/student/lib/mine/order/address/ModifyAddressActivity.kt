/*
 * Lets the user edit the delivery address of one order and send the change to the server. The
 * order number arrives as an intent extra. onCreate builds the views, then fetches the current
 * address and fills the form when the reply carries an order number. Each text field has a clear
 * button, shown only while the field is focused and not empty; a focus listener drives it by
 * adding and removing a text watcher. Submit runs four checks in order. Only if all pass does it
 * post the form with the stored order number, and the screen closes shortly after success.
 */
package com.briretix.student.lib.mine.order.address

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.briretix.yxt.base.base.BaseWebViewActivity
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

class ModifyAddressActivity : BaseWebViewActivity() {

    companion object {

        val TAG = "ModifyAddressActivity"

        val ORDER_SN = "consignee"

        fun gotoModifyActivity(context: Context, orderSn: String) {
            val intent = Intent(context, ModifyAddressActivity::class.java)
            intent.putExtra(ORDER_SN, orderSn)
            context.startActivity(intent)
        }
    }

    private lateinit var rlBack: RelativeLayout
    private lateinit var tvSubmit: TextView

    private lateinit var etConsignee: EditText
    private lateinit var ivConsigneeClear: ImageView
    private lateinit var etPhoneNumber: EditText
    private lateinit var ivPhoneNumberClear: ImageView
    private lateinit var llArea: LinearLayout
    lateinit var tvArea: TextView
    private lateinit var etAddress: EditText
    private lateinit var ivAddressClear: ImageView

    /**
     * This is null when the intent lacks the extra. In that case no address is loaded, and
     * updateAddress reports failure without sending a request.
     */
    private var orderSn: String? = null

    private var addressDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_address)

        initView()

        // initView must run first, because initData, reached from the fetch, writes into the views
        // that initView looks up.
        orderSn = intent?.getStringExtra(ModifyAddressDialogFragment.ORDER_SN)
        orderSn?.let {
            getAddressByOrderSn(it)
        }
    }

    override fun onDestroy() {
        addressDisposable?.dispose()
        super.onDestroy()
    }

    fun initView() {
        rlBack = findViewById(R.id.rl_back)
        rlBack.setOnClickListener { finish() }

        tvSubmit = findViewById(R.id.tv_submit)
        tvSubmit.setOnClickListener { submit() }

        etConsignee = findViewById(R.id.et_consignee)
        // Caps the consignee at 20 characters; the phone and address fields below get 11 and 100.
        etConsignee.filters = arrayOf(InputFilter.LengthFilter(20))
        ivConsigneeClear = findViewById(R.id.iv_consignee_clear)
        ivConsigneeClear.setOnClickListener { etConsignee.setText("") }
        setFocusListener(etConsignee, ivConsigneeClear)

        etPhoneNumber = findViewById(R.id.et_phone_number)
        etPhoneNumber.filters = arrayOf(InputFilter.LengthFilter(11))
        ivPhoneNumberClear = findViewById(R.id.iv_phone_number_clear)
        ivPhoneNumberClear.setOnClickListener { etPhoneNumber.setText("") }
        setFocusListener(etPhoneNumber, ivPhoneNumberClear)

        llArea = findViewById(R.id.ll_area)
        // The click handler reads tvArea, which is only assigned further down. This works because
        // the lambda runs on click, after initView has finished.
        llArea.setOnClickListener {
            val dialog: AreaSelectionDialog = AreaSelectionDialog.getInstance(this, tvArea.text.toString())
            dialog.initView(object : AreaSelectionDialog.OnAreaSelectedListener {
                override fun onSelected(province: String, city: String, district: String) {
                    // A pick of province P, city C and district D shows as "P/C/D", and that
                    // string is what is later sent as districts.
                    tvArea.text = province.plus("/").plus(city).plus("/").plus(district)
                }
            })
            dialog.show()
            ViewUtil.disallowClick(llArea)
        }
        tvArea = findViewById(R.id.tv_area)

        etAddress = findViewById(R.id.et_address)
        etAddress.filters = arrayOf(InputFilter.LengthFilter(100))
        ivAddressClear = findViewById(R.id.iv_address_clear)
        ivAddressClear.setOnClickListener { etAddress.setText("") }
        setFocusListener(etAddress, ivAddressClear)
    }

    fun setFocusListener(editText: EditText, ivClear: ImageView) {
        // Gaining focus attaches a watcher and losing it detaches the same one. So at most one
        // watcher per field is active, and the clear button is hidden whenever the field is not
        // focused.
        editText.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // The watcher only reacts to later edits, so the button's state is set here for
                // text already in the field.
                if (editText.text.isNotEmpty()) {
                    ivClear.visibility = View.VISIBLE
                }
                addTextWatcher(editText, ivClear)
            } else {
                removeTextWatcher(editText)
                ivClear.visibility = View.GONE
            }
        }
    }

    fun addTextWatcher(editText: EditText, ivClear: ImageView) {
        // Shows the clear button only while the field has text
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                ivClear.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }
        editText.addTextChangedListener(textWatcher)
        // The tag keeps the watcher so removeTextWatcher can detach this exact instance.
        editText.tag = textWatcher
    }

    fun removeTextWatcher(editText: EditText) {
        // The cast expects the tag set by addTextWatcher, so this must only run after that call
        // for the same field; focus loss always follows a focus gain, which gives that order.
        editText.removeTextChangedListener(editText.tag as TextWatcher)
    }

    /**
     * 根据订单号获取详情，查询收货地址
     */
    fun getAddressByOrderSn(orderSn: String) {
        val request = OrderDetailRequest()
        request.orderSn = orderSn

        // The request runs on the IO scheduler and the result is delivered on the main thread,
        // where the views can be written.
        addressDisposable = RetrofitHelper.getService()
            .getAddressByOrderSn(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { addressResp ->
                    YXTLog.i(TAG, addressResp)
                    // A reply with an empty order number is treated as no data and leaves the form
                    // as it is; failures are only logged.
                    if (!TextUtils.isEmpty(addressResp.orderSn)) {
                        initData(addressResp)
                    }
                },
                { throwable ->
                    YXTLog.e(TAG, "getAddressByOrderSn failed:$throwable")
                }
            )
    }

    /**
     * 初始化数据
     */
    fun initData(resp: AddressResp) {
        // Overwrites whatever the user may already have typed, since the reply can arrive after
        // input has started.
        etConsignee.setText(resp.receiver)
        etPhoneNumber.setText(resp.mobile)
        tvArea.text = resp.districts
        etAddress.setText(resp.address)
    }

    /**
     * 提交改变收货地址请求
     */
    fun submit() {
        // The checks short-circuit: with an empty consignee and a bad phone number, only the
        // consignee message appears and the phone is never checked.
        if (checkConsignee()
            && checkPhoneNumber()
            && checkArea()
            && checkAddress()) {
            val consignee: String = etConsignee.text.toString()
            val phoneNumber: String = etPhoneNumber.text.toString()
            val area: String = tvArea.text.toString()
            val address: String = etAddress.text.toString()
            updateAddress(consignee, phoneNumber, area, address)
        }
    }

    /**
     * 核对收货人
     */
    fun checkConsignee(): Boolean {
        val consignee: String = etConsignee.text.toString()
        if (consignee.isEmpty()) {
            ToastUtil.showToastDialog(this, R.string.enter_the_consignee_not_more_than_20)
            return false
        }
        return true
    }

    /**
     * 核对手机号码
     */
    fun checkPhoneNumber(): Boolean {
        val phoneNumber: String = etPhoneNumber.text.toString()
        if (phoneNumber.isEmpty()) {
            ToastUtil.showToastDialog(this, R.string.enter_phone_number)
            return false
        } else {
            // Non-empty input still has to pass PhoneUtil.isVaildPhoneNumber, because the length
            // filter alone allows any text up to 11 characters.
            if (!PhoneUtil.isVaildPhoneNumber(phoneNumber)) {
                ToastUtil.showToastDialog(this, R.string.enter_correct_phone_number)
                return false
            }
        }
        return true
    }

    /**
     * 核对市区
     */
    fun checkArea(): Boolean {
        val area: String = tvArea.text.toString()
        if (area.isEmpty()) {
            ToastUtil.showToastDialog(this, R.string.please_select_city)
            return false
        }
        return true
    }

    /**
     * 核对详细地址
     */
    fun checkAddress(): Boolean {
        val address: String = etAddress.text.toString()
        if (address.isEmpty()) {
            ToastUtil.showToastDialog(this, R.string.enter_full_address_not_more_than_100)
            return false
        }
        return true
    }

    fun updateAddress(receiver: String, mobile: String, districts: String, address: String) {
        orderSn?.let {
            // The area text goes to the server as districts exactly as displayed, slash-separated
            // when it came from the dialog.
            val req: UpdateAddressReq = UpdateAddressReq(it, receiver, mobile, districts, address)
            RetrofitHelper.getService().updateAddress(req).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Here it is the server's reply, shadowing the order number that the outer
                        // let also named it.
                        YXTLog.i(TAG, it)
                        ToastUtil.showToastDialog(this, R.string.modify_address_succ)
                        // Posting the finish on tvSubmit delays closing by 500 ms, so the success
                        // toast shows before the screen ends.
                        tvSubmit.postDelayed({ finish() }, 500)
                    },
                    {
                        YXTLog.e(ModifyAddressDialogFragment.TAG, "updateAddress failed:$it")
                        // On failure the screen stays open with the form intact, so the user can
                        // submit again.
                        ToastUtil.showToastDialog(this, R.string.modify_address_fail)
                    }
                )
        } ?: run {
            YXTLog.e(TAG, "updateAddress failed: 订单号为空")
            ToastUtil.showToastDialog(this, R.string.modify_address_fail)
        }
    }

}
