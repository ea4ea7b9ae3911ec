/*
 * The area-code picker of the phone forms: the codes of the current language in an indexed list,
 * narrowed by the search box. A tapped entry goes back to the form as the Serializable extra
 * "intent_area_code".
 */
package com.briretix.student.lib.login.areacode

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.ViewModelProvider
import cn.briretix.yxt.base.base.BaseActivity
import cn.briretix.yxt.http.model.AreaCodeBean
import com.briretix.student.lib.R
import me.yokeyword.indexablerv.IndexableLayout

class AreaCodeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_area_code)
        findViewById<View>(R.id.iv_area_code_back).setOnClickListener { finish() }
        val adapter = AreaCodeListAdapter(this, object : AreaCodeListAdapter.OnClickListener {
            override fun onClick(item: AreaCodeBean.AreaCodeInfo?) {
                item ?: return
                setResult(RESULT_OK, Intent().putExtra("intent_area_code", item))
                finish()
            }
        })
        findViewById<IndexableLayout>(R.id.il_area_code_list).setAdapter(adapter)
        val viewModel = ViewModelProvider(this)[AreaCodeViewModel::class.java]
        viewModel.mAreaCodeList.observe(this) { adapter.setDatas(it) }
        viewModel.mSearchAreaCodeList.observe(this) { adapter.setDatas(it) }
        viewModel.mCurLanguage.observe(this) { viewModel.getAreaCodeList(it) }
        findViewById<EditText>(R.id.et_area_code_search).doAfterTextChanged {
            viewModel.searchAreaCodeList(it?.toString())
        }
        viewModel.getCurLanguage(this)
    }
}
