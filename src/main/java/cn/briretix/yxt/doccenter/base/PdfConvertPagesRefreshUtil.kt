/*
 * Refreshes the page-conversion count of PDF and Word entries in a recent-items list by fetching
 * their latest info from the server, then rewrites the local cache and reports back on the main
 * thread. The shared isRefreshing flag lets only one request run at a time; a call made while one
 * is in flight returns without doing anything. Items are updated in place, so the caller's list
 * sees the new counts.
 */
package cn.briretix.yxt.doccenter.base

import android.content.Context
import android.os.Handler
import android.os.Looper

import cn.briretix.yxt.base.util.FileCommonUtil
import cn.briretix.yxt.http.api.DataService
import cn.briretix.yxt.http.model.CommonFileEntity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.file.FileUtils

import com.google.gson.Gson

import java.io.File

import org.json.JSONArray
import org.json.JSONObject

object PdfConvertPagesRefreshUtil {
    /**
     * Delivers the callback on the main thread, whatever thread the network callback runs on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private var isRefreshing = false

    interface RefreshCallback {
        fun onFinished(changed: Boolean)
    }

    /**
     * 若列表内 PDF/Word 的 [CommonFileEntity.pdfConvertPages] 仍未转换（<= 0），则按 myId 拉取最新信息，写回并缓存。
     */
    @JvmStatic
    fun refreshRecentItemsIfNeeded(
        context: Context,
        scene: String?,
        items: List<CommonFileEntity>?,
        callback: RefreshCallback?
    ) {
        // Empty input or a request already in flight ends the call with no callback.
        if (items.isNullOrEmpty() || isRefreshing) {
            return
        }
        if (!PdfConvertUnparsedUtil.shouldShowPdfConvertMark(scene)) {
            return
        }
        // Only entries that are PDF or Word, still unconverted and have a non-empty myId are
        // queried; if none qualify, nothing is sent.
        val ids = JSONArray()
        for (entity in items) {
            val name = FileCommonUtil.getNameForSuffix(entity)
            if (!PdfConvertUnparsedUtil.isUnparsedPdfOrWord(name, entity.pdfConvertPages)) {
                continue
            }
            val id = entity.myId
            if (id.isNullOrEmpty()) {
                continue
            }
            ids.put(id)
        }
        if (ids.length() == 0) {
            return
        }
        isRefreshing = true
        DataService.getService().fetchContentInfoByIds(LoginRespUtil.getToken(), ids, object : DataService.ContentInfoCallback {
            override fun onSuccess(array: JSONArray) {
                isRefreshing = false
                var changed = false
                val gson = Gson()
                for (i in 0 until array.length()) {
                    val o = array.getJSONObject(i)
                    val fresh = gson.fromJson(o.toString(), CommonFileEntity::class.java)
                    for (target in items) {
                        // Each fresh record updates at most the first item with the same myId
                        // whose count differs; equal counts leave changed false.
                        if (target.myId == fresh.myId &&
                            target.pdfConvertPages != fresh.pdfConvertPages) {
                            // 写回
                            target.pdfConvertPages = fresh.pdfConvertPages
                            changed = true
                            break
                        }
                    }
                }
                if (changed) {
                    persistRecentItems(context, items)
                }
                // Posted on every success, with changed false when no count moved.
                mainHandler.post { callback?.onFinished(changed) }
            }

            override fun onFailure() {
                // Failure only clears the flag; no callback is made.
                isRefreshing = false
            }
        })
    }

    /**
     * The whole list is serialised with Gson and overwrites the per-user file under
     * filesDir/collection, creating the folder first if needed.
     */
    private fun persistRecentItems(context: Context, items: List<CommonFileEntity>) {
        val path = recentCacheFile(context)
        File(path).parentFile?.mkdirs()
        val array = JSONArray()
        val gson = Gson()
        for (item in items) {
            array.put(JSONObject(gson.toJson(item)))
        }
        FileUtils.writeFile(path, array.toString(), false)
    }

    private fun recentCacheFile(context: Context): String =
        File(context.filesDir, "collection/${LoginRespUtil.getBriretixUserId()}.txt").absolutePath
}
