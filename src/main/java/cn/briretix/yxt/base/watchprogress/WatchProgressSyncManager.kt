/*
 * Sends the watch progress kept on the device (WatchProgressStore) to the server. The player that
 * is open names its file; when a player closes while the device is online, every kept record of
 * the user except the open player's is reported (setWkProgress) and dropped once the server has it.
 */
package cn.briretix.yxt.base.watchprogress

import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.WkProgressRequest
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.logger.YXTLog
import io.reactivex.rxjava3.schedulers.Schedulers

object WatchProgressSyncManager {
    private const val TAG = "WatchProgressSync"

    @Volatile
    private var activeFileId: String? = null

    @JvmStatic
    fun setActivePlayerFileId(fileId: String?) {
        activeFileId = fileId
    }

    @JvmStatic
    fun onPlayerFinished(fileId: String?, isOnline: Boolean) {
        if (activeFileId == fileId) {
            activeFileId = null
        }
        if (!isOnline) {
            return
        }
        val userId = LoginRespUtil.getUser()?.id?.toString() ?: return
        WatchProgressStore.listPending(userId).filter { it.fileId != activeFileId }.forEach { record ->
            val request = WkProgressRequest(
                dirId = record.dirId,
                fileId = record.fileId,
                progress = record.maxProgress,
                lastProgress = record.lastProgress,
                watchDuration = record.duration,
                originalProgress = record.originalProgress,
                originalLastProgress = record.originalLastProgress
            )
            RetrofitHelper.getService().setWkProgress(request)
                .subscribeOn(Schedulers.io())
                .subscribe({ WatchProgressStore.delete(userId, record.fileId, record.dirId) },
                    { YXTLog.e(TAG, "report ${record.fileId} failed: $it") })
        }
    }
}
