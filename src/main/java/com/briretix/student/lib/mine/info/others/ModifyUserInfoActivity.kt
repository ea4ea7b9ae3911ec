/*
 * Lets the user edit their display name and save it to the server. onCreate binds the views, loads
 * the stored name from LoginRespUtil and attaches listeners, in that order, because the later
 * steps use the lateinit views. onResume then focuses the field and opens the keyboard. Typing
 * toggles the clear icon and the save button's selected state, which onClick treats as the enabled
 * flag. A valid save goes through submit, which updates the stored name and closes the screen on
 * success.
 */
package com.briretix.student.lib.mine.info.others

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import autodispose2.AutoDispose
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider

import cn.briretix.yxt.base.base.BaseWebViewActivity
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.UpdateInfoReq
import cn.briretix.yxt.http.api.response.UpdateInfoResp
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.system.SoftKeyboardUtil

import com.briretix.student.lib.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

class ModifyUserInfoActivity: BaseWebViewActivity(), View.OnClickListener {

    private lateinit var mCancelRoot: LinearLayout
    private lateinit var mCancelBtn: ImageView
    private lateinit var mCancel: TextView
    private lateinit var mTitle: TextView
    private lateinit var mCloseBtn: ImageView
    private lateinit var mConfirm: TextView
    private lateinit var mNameRoot: LinearLayout
    private lateinit var mNameText: EditText
    private lateinit var mClear: ImageView

    companion object {
        /**
         * Longest name submit accepts, counted in String.length units; a 17-character name is
         * rejected.
         */
        const val MAX_NAME_LENGTH = 16

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_modeify_user_info)
        initView()
        initData()
        initListener()
    }

    override fun onResume() {
        super.onResume()
        mNameText.requestFocus()
        SoftKeyboardUtil.openSoftKeyboard(mNameText)
        // The clear icon's visibility is set here because initData filled the field before the
        // text watcher was attached, so the watcher never saw the stored name.
        mClear.visibility = if (TextUtils.isEmpty(mNameText.text)) View.GONE else View.VISIBLE
    }

    private fun initView(){
        mCancelRoot = findViewById(R.id.cancel_root)
        mCancelBtn = findViewById(R.id.cancel_btn)
        mCancel = findViewById(R.id.cancel)
        mTitle = findViewById(R.id.title)
        mCloseBtn = findViewById(R.id.close_btn)
        mConfirm = findViewById(R.id.confirm_text)
        mNameRoot = findViewById(R.id.name_root)
        mNameText = findViewById(R.id.name_text)
        mClear = findViewById(R.id.clear)
        // Only the text cancel area and the confirm text are visible; both icon buttons are
        // hidden.
        mCancelRoot.visibility = View.VISIBLE
        mCancelBtn.visibility = View.GONE
        mCloseBtn.visibility = View.GONE
        mConfirm.visibility = View.VISIBLE
    }

    private fun initData(){
        mTitle.text = getString(R.string.edit_name)
        mConfirm.text = getString(R.string.save)
        setName(LoginRespUtil.getName())
        updateSaveButton(LoginRespUtil.getName())
    }

    private fun initListener(){
        mCancelRoot.setOnClickListener(this)
        mConfirm.setOnClickListener(this)
        mClear.setOnClickListener(this)
        mNameText.setOnClickListener(this)
        // Mirrors focus onto the container's selected state, so the container's styling follows
        // the field.
        mNameText.setOnFocusChangeListener { view, b -> mNameRoot.isSelected = b }
        mNameText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                mClear.visibility = if (TextUtils.isEmpty(s)) View.GONE else View.VISIBLE
                // The save button stays selected only while the field has text.
                updateSaveButton(s.toString())
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun submit(userName: String?) {
        // An empty name or one over MAX_NAME_LENGTH is not sent; the field is reset to the stored
        // name and a toast explains the limit.
        if (TextUtils.isEmpty(userName) || userName!!.length > MAX_NAME_LENGTH) {
            setName(LoginRespUtil.getName())
            updateSaveButton(LoginRespUtil.getName())
            ToastUtil.showShort(this,R.string.limit_username)
            return
        } else {
            val request = UpdateInfoReq(userName, 0)
            val observable = RetrofitHelper.getService().updateInfo(request)
            // The request runs on the IO scheduler and delivers on the main thread, bound to the
            // activity lifecycle through AutoDispose. The local name changes only after the server
            // accepts it; on error the typed text stays and the screen remains open.
            observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(Consumer<UpdateInfoResp> {
                    //通知修改成功
                    LoginRespUtil.setName(userName)
                    // 关闭此页面
                    ToastUtil.showShort(this,getString(R.string.update_succ))
                    finish()
                }, Consumer<Throwable> { err ->
                    ToastUtil.showShort(mContext,getString(R.string.update_err))
                })
        }
    }

    private fun setName(name: String?) {
        mNameText.setText(name)
        if(name != null) {
            // Places the cursor after the last character, for example at index 3 for a
            // three-letter name.
            mNameText.setSelection(name.length)
        }
    }

    private fun updateSaveButton(name: String?) {
        // The selected state stands in for enabled: onClick ignores a confirm tap while it is
        // false.
        mConfirm.isSelected = !TextUtils.isEmpty(name)
    }
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.cancel_root->finish()
            R.id.clear->{//清空输入框
                // Setting empty text also fires the text watcher, which hides the clear icon,
                // before the keyboard is closed.
                mNameText.isSelected = false
                setName("")
                updateSaveButton("")
                SoftKeyboardUtil.closeSoftKeyboard(this)
            }
            R.id.confirm_text -> {
                if (!mConfirm.isSelected){
                    return
                }
                submit(mNameText.text.toString())
            }
        }
    }

}
