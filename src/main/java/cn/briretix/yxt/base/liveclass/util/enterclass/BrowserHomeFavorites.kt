/*
 * Adding and removing the browser home's favourites on the server, and handing the fetched
 * favourites and categories to the board's hosts. Every answer reaches the board on the main
 * thread.
 */
package cn.briretix.yxt.base.liveclass.util.enterclass

import cn.briretix.upime.BrowserHomeCategoriesFetchCallback
import cn.briretix.upime.BrowserHomeFavoritesFetchCallback
import cn.briretix.upime.BrowserHomeFavoritesMutationCallback
import cn.briretix.upime.browserhome.BrowserHomeFavoriteCandidateItem
import cn.briretix.upime.browserhome.BrowserHomeFetchPayload
import cn.briretix.upime.browserhome.BrowserHomeMutationPayload
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.BrowserShortcutFavoriteAddReq
import cn.briretix.yxt.http.api.request.BrowserShortcutFavoriteDeleteReq
import cn.briretix.yxt.http.api.response.ErrorResp
import cn.briretix.yxt.util.logger.YXTLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The delete request runs on the caller's dispatcher, and only the callback is moved to the main
 * thread. The board gets exactly one payload: success for any 2xx answer, or fail with the HTTP
 * code and message otherwise.
 */
internal suspend fun removeFavoritesSuspend(
    ids: List<String>,
    manager: EnterClassManager,
    callback: BrowserHomeFavoritesMutationCallback
) {
    val payload = try {
        val response = RetrofitHelper.getHttpService().deleteBrowserShortcutFavorites(BrowserShortcutFavoriteDeleteReq(ids))
        if (response.isSuccessful) BrowserHomeMutationPayload.success() else BrowserHomeMutationPayload.fail(response.code(), response.message())
    } catch (e: ErrorResp) {
        BrowserHomeMutationPayload.fail(e.code, e.msg)
    } catch (e: Exception) {
        YXTLog.e(manager.TAG, "Remove browser home favorites exception. $e")
        BrowserHomeMutationPayload.fail(BrowserHomeMutationPayload.CODE_EXCEPTION, e.message)
    }
    withContext(Dispatchers.Main) { callback.onResult(payload) }
}

/**
 * Mirrors removal, but on success the created favourite comes back to the board as an item, and
 * failure texts go through the manager, keyed by code.
 */
internal suspend fun addFavoriteSuspend(
    item: BrowserHomeFavoriteCandidateItem,
    manager: EnterClassManager,
    callback: BrowserHomeFavoritesMutationCallback
) {
    val payload = try {
        val response = RetrofitHelper.getHttpService()
            .addBrowserShortcutFavorite(BrowserShortcutFavoriteAddReq(item.name, item.url, item.icon))
        if (response.isSuccessful) {
            // with(manager) is needed because toBrowserHomeFavoriteItem is an extension declared
            // inside EnterClassManager; the body may be null and is passed to it as it is.
            with(manager) { BrowserHomeMutationPayload.success(response.body().toBrowserHomeFavoriteItem()) }
        } else {
            BrowserHomeMutationPayload.fail(response.code(), manager.resolveBrowserHomeFavoriteAddFailMessage(response.code(), response.message()))
        }
    } catch (e: ErrorResp) {
        BrowserHomeMutationPayload.fail(e.code, manager.resolveBrowserHomeFavoriteAddFailMessage(e.code, e.msg))
    } catch (e: Exception) {
        YXTLog.e(manager.TAG, "Add browser home favorite exception. $e")
        BrowserHomeMutationPayload.fail(BrowserHomeMutationPayload.CODE_EXCEPTION, e.message)
    }
    withContext(Dispatchers.Main) { callback.onResult(payload) }
}

/**
 * Unlike the two mutations, this does not switch threads, so the caller must already be on the
 * main thread. The same holds for postCategoriesPayload below.
 */
internal fun postFavoritesPayload(callback: BrowserHomeFavoritesFetchCallback, payload: BrowserHomeFetchPayload) {
    callback.onResult(payload)
}

internal fun postCategoriesPayload(callback: BrowserHomeCategoriesFetchCallback, payload: BrowserHomeFetchPayload) {
    callback.onResult(payload)
}
