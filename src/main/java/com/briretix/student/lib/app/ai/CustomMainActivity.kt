/*
 * The home of a custom organisation: a grid of module tiles built from the organisation's custom
 * configuration (MainApplication.getCustomConfig, the AI template when it has none). The pad or
 * phone grid settings give the column count and the tiles of the user's role; a tile names a
 * built-in module by key (its name can come from the organisation's Menu) or an H5 link. A tap
 * opens the module's page (CustomSecondaryActivity) or the link in the common web page. It takes the
 * session broadcasts as a BaseActivity and ends at a logout's "destroy_main", as MainActivity does.
 */
package com.briretix.student.lib.app.ai

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.base.BaseActivity
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.system.DeviceUtil
import cn.briretix.yxt.util.system.LanguageUtil
import com.briretix.student.lib.MainApplication
import com.briretix.student.lib.R
import com.briretix.student.lib.app.MainActivity
import com.briretix.student.lib.app.ai.adapter.ModuleListAdapter
import com.briretix.student.lib.app.ai.model.CustomConfigBean
import com.briretix.student.lib.app.ai.model.HomeModule
import com.briretix.student.lib.app.ai.model.Module

class CustomMainActivity : BaseActivity() {

    lateinit var adapter: ModuleListAdapter
        private set

    private val destroyMain = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) = finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_main)
        ContextCompat.registerReceiver(this, destroyMain, IntentFilter(MainActivity.ACTION_DESTROY_MAIN), ContextCompat.RECEIVER_NOT_EXPORTED)
        val application = MainApplication.getApplication()
        application.ensureCustomConfigFromAiTemplateIfNeeded()
        val config = application.customConfig ?: CustomConfigBean()
        val pad = DeviceUtil.isPad()
        val grid = if (pad) config.padConfig else config.phoneConfig
        val items = if (LoginRespUtil.isStudent()) grid.studentItems else grid.teacherItems
        val language = LanguageUtil.getCurrentLanguage(this)
        val modules = items.mapNotNull { item ->
            if (item.key == Module.H5Link.key) {
                HomeModule.fromH5Link(item.name, item.url, item.textColor)
            } else {
                val module = Module.values().firstOrNull { it.key == item.key } ?: return@mapNotNull null
                val resolved = if (pad) module else module.getPhoneModule()
                HomeModule.fromResolved(
                    resolved.getI18nModule(language).setTextColor(item.textColor).setViewType(item.viewType)
                )
            }
        }
        YXTLog.i(TAG, "modules ${modules.map { it.type }}")
        adapter = ModuleListAdapter()
        adapter.onItemClick = ::open
        val list = findViewById<RecyclerView>(R.id.rv_module)
        list.layoutManager = GridLayoutManager(this, grid.spanCount.coerceAtLeast(1))
        list.adapter = adapter
        adapter.setList(modules)
    }

    override fun onDestroy() {
        unregisterReceiver(destroyMain)
        super.onDestroy()
    }

    private fun open(module: HomeModule) {
        if (module.isH5Link()) {
            val intent = Intent(this, FragmentContainerActivity::class.java)
            intent.putExtra("no_title_bar", true)
            intent.putExtra("fragment_content", "fragment_common_web")
            intent.putExtra("web_view_url", module.h5LinkUrl)
            startActivity(intent)
            return
        }
        val page = PAGE_OF_MODULE[module.type] ?: return
        CustomSecondaryActivity.toAiPage(this, page)
    }

    companion object {
        private const val TAG = "CustomMainActivity"

        private val PAGE_OF_MODULE = mapOf(
            Module.Class to "page_class",
            Module.Live to "page_classroom",
            Module.Homework to "page_homework",
            Module.Course to "page_course",
            Module.Mini to "page_mini",
            Module.Teaching to "page_teaching",
            Module.DataCenter to "page_datacenter",
            Module.Market to "page_market",
            Module.Excerise to "page_train"
        )
    }
}
