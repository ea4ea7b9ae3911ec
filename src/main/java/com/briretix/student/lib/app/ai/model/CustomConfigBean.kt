/*
 * Holds a custom module configuration: an org name, the order of placed sections, live settings,
 * and separate grid settings for phone and pad.
 */
package com.briretix.student.lib.app.ai.model

/**
 * 自定义模块配置数据结构。
 */
data class CustomConfigBean(
    val org: String = "",
    val place: List<String> = listOf("banner", "live", "grid"),
    val liveConfig: LiveConfig = LiveConfig(),
    val phoneConfig: GridConfig = GridConfig(),
    val padConfig: GridConfig = GridConfig()
) {
    /**
     * 克隆配置并替换 org 字段，嵌套对象共享引用。
     */
    fun cloneWithOrg(newOrg: String): CustomConfigBean {
        return this.copy(org = newOrg)
    }
}
