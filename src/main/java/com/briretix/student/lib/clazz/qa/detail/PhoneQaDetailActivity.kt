/*
 * One Q&A thread on the phone, opened from the class's Q&A list with the thread ("qa_list_detail")
 * and whether it may still be answered ("class_valid"); the page is PadQaDetailFragment's.
 */
package com.briretix.student.lib.clazz.qa.detail

import android.os.Bundle
import android.view.View
import cn.briretix.yxt.base.base.BaseActivity
import cn.briretix.yxt.http.model.QAListEntity
import com.briretix.student.lib.R

class PhoneQaDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_qa_detail)
        @Suppress("DEPRECATION")
        val entity = intent.getSerializableExtra("qa_list_detail") as QAListEntity
        PadQaDetailFragment.show(findViewById<View>(android.R.id.content), this, entity, intent.getBooleanExtra("class_valid", false)) { finish() }
    }
}
