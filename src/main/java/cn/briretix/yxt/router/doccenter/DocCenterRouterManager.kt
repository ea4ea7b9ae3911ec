package cn.briretix.yxt.router.doccenter

import android.os.Bundle
import androidx.core.os.bundleOf
import cn.briretix.yxt.router.RouterManager

/**
 * Opens the doc center for a page that quotes files: the data center (phone), the resource center
 * (pad) or My Files; the choice flags travel in the bundle "doc_center". The doc-center screens
 * register these paths.
 */
object DocCenterRouterManager {

    private const val KEY = "doc_center"

    private fun flags(canSend: Boolean, isQuote: Boolean, multiSelect: Boolean, from: String?): Bundle =
        bundleOf("canSend" to canSend, "isQuote" to isQuote, "multiSelect" to multiSelect, "from" to from)

    @JvmStatic
    fun routeToDataCenterActivity(canSend: Boolean, isQuote: Boolean, multiSelect: Boolean, from: String?) {
        RouterManager.routeTo("/doccenter/DataCenterActivity", KEY, flags(canSend, isQuote, multiSelect, from))
    }

    @JvmStatic
    fun routeToResourceCenterActivityWithFlags(canSend: Boolean, isQuote: Boolean, multiSelect: Boolean, from: String?, flag: Int) {
        RouterManager.routeToWithFlag("/doccenter/ResourceCenterActivity", flag, KEY, flags(canSend, isQuote, multiSelect, from))
    }

    @JvmStatic
    fun routeToMyFile(navId: Int, tag: String?, title: String?, canSend: Boolean, isQuote: Boolean, multiSelect: Boolean) {
        val bundle = flags(canSend, isQuote, multiSelect, tag)
        bundle.putInt("navId", navId)
        bundle.putString("title", title)
        RouterManager.routeTo("/doccenter/DataCenterActivity", KEY, bundle)
    }
}
