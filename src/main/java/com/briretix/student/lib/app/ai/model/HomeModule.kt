/*
 * Display data for one list entry, built either from a built-in Module or from an H5 link. Its
 * viewType decides which row provider in ModuleListAdapter draws it.
 */
package com.briretix.student.lib.app.ai.model

import cn.briretix.yxt.util.system.DeviceUtil

/**
 * 模块展示用数据
 */
data class HomeModule(
    val type: Module, val moduleName: String, val background: Int,
    val textColor: String = "", val viewType: Int = 0, val h5LinkUrl: String = ""
) {

    /** 是否是H5链接类型 */
    fun isH5Link(): Boolean = this.type == Module.H5Link && this.h5LinkUrl.isNotEmpty()

    companion object {
        /** 从内置 Module 创建展示数据 */
        fun fromResolved(module: Module): HomeModule {
            // h5LinkUrl stays empty here, so isH5Link() is true only for entries made by
            // fromH5Link with a non-empty URL.
            return HomeModule(type = module, moduleName = module.moduleName, background = module.background, textColor = module.textColor, viewType = module.viewType)
        }

        /** 从 H5 链接创建展示数据 */
        fun fromH5Link(linkName: String, linkUrl: String, textColor: String): HomeModule {
            val isPad = DeviceUtil.isPad()
            // The background depends on DeviceUtil.isPad(), and viewType 0 always routes H5 links
            // to AiItemProvider.
            return HomeModule(type = Module.H5Link, moduleName = linkName, background = Module.h5BackgroundRes(isPad), textColor = textColor, viewType = 0, h5LinkUrl = linkUrl)
        }
    }
}
