/*
 * A student asks a question in a class (extra "class_message", the class) without picking a
 * course or teacher: the title, then the class's quotas are checked (total, week, today, in that
 * order; the first used up is told and the student stays); within them the recording page opens
 * with the class, the asker, the title and the class's teacher, and this screen closes.
 */
package com.briretix.student.lib.clazz.qa.ask

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import autodispose2.AutoDispose
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import cn.briretix.yxt.base.base.BaseActivity
import cn.briretix.yxt.base.p403.WebWrapperUtil
import cn.briretix.yxt.commonui.dialog.SimplealertDialog
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.ask.CheckQaNumReq
import cn.briretix.yxt.http.model.TeacherGroupEntity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import com.briretix.student.lib.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

class SAskActivity : BaseActivity() {

    private lateinit var mGroup: TeacherGroupEntity
    private lateinit var mTitle: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        mGroup = intent.getSerializableExtra("class_message") as? TeacherGroupEntity ?: run {
            finish()
            return
        }
        setContentView(R.layout.activity_ask)
        mTitle = findViewById(R.id.et_title)
        val count = findViewById<TextView>(R.id.tv_title_count)
        count.text = getString(R.string.ask_title_count, "0")
        mTitle.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                count.text = getString(R.string.ask_title_count, (s?.length ?: 0).toString())
            }
        })
        findViewById<TextView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_next).setOnClickListener { toNext() }
    }

    private fun toNext() {
        val title = mTitle.text.toString().trim()
        if (title.isEmpty()) {
            ToastUtil.showShort(this, R.string.ask_title_empty)
            return
        }
        RetrofitHelper.getService().checkQaNum(CheckQaNumReq(mGroup.id, ASK_TYPE_SHORT))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe({
                val used = when {
                    it.hasExceedTotalQaLimit -> R.string.dialog_content_exceed_quota_class
                    it.hasExceedWeekQaLimit -> R.string.dialog_content_exceed_quota_week
                    it.hasExceedTodayQaLimit -> R.string.dialog_content_exceed_quota_today
                    else -> 0
                }
                if (used != 0) {
                    SimplealertDialog(this, R.string.dialog_default_title, used, R.string.commonui_ok).show()
                } else {
                    val intent = Intent()
                        .putExtra("extra_group_id", mGroup.id)
                        .putExtra("extra_myid", LoginRespUtil.getBriretixUserId())
                        .putExtra("extra_topic", title)
                        .putExtra("extra_ask_type", ASK_TYPE_SHORT)
                        .putExtra("extra_teacher_id", mGroup.teacherId)
                    WebWrapperUtil.startP403Record(this, intent)
                    finish()
                }
            }, { ToastUtil.showShort(this, R.string.dialog_content_network_err) })
    }

    private companion object {
        /** The ask type of a question without a course (SAskWithCourseActivity lets the student pick). */
        const val ASK_TYPE_SHORT = 1
    }
}
