/*
 * Decides whether a local server is needed by looking for any node that has cache info, then posts
 * the result to isNeedStartServer.
 */
package com.briretix.student.lib.course.list

import cn.briretix.yxt.commonui.widget.extend.ExtendedNode
import cn.briretix.yxt.http.api.response.LocalCacheInfo
import cn.briretix.yxt.http.bean.filecommon.FileCommon
import cn.briretix.yxt.util.logger.YXTLog

class StartServerCheck(
        private val caches: List<LocalCacheInfo>,
        private val viewModel: MaterialViewModel,
        private val nodes: List<ExtendedNode<FileCommon>>,
        private val id: String
) {
    fun check(){
        // With no caches, false is posted, but the loop still runs and posts a second time.
        if (caches.isEmpty()) {
            viewModel.isNeedStartServer.postValue(false)
        }
        var isNeedStartServer = false
        for (node in nodes) {
            // A node without a parent directory is looked up under the given id; for example, an
            // empty parentDirId with id "c1" uses "c1".
            val mid = if (node.data?.parentDirId.isNullOrEmpty()) {
                id
            } else {
                node.data?.parentDirId
            }
            if (viewModel.getCacheInfo(node.data?.myid, mid) != null) {
                YXTLog.i("MaterialViewHolder","start server")
                isNeedStartServer = true
                // One cached node is enough, so the search stops at the first hit.
                break
            }
        }
        viewModel.isNeedStartServer.postValue(isNeedStartServer)
    }

}
