/*
 * Rebuilds the view model's task tree after a successful course task query. Responses become
 * beans, beans become nodes, and nodes become a tree. The tree is then sorted by type, and custom
 * learning data for the current package is requested.
 */
package com.briretix.student.lib.course.vm

import cn.briretix.yxt.base.model.CourseTaskBean
import cn.briretix.yxt.http.api.response.QueryCourseTaskResponse
import cn.briretix.yxt.util.logger.YXTLog
import retrofit2.Response

internal fun queryCourseTaskResult(
    viewModel: CourseTaskViewModel,
    resp: Response<out List<QueryCourseTaskResponse>>
) {
    YXTLog.i(viewModel.TAG, "Query course task success.")
    val taskResp = resp.body()
    if (taskResp != null && taskResp.isNotEmpty()) {
        val taskModelList = taskResp.map { CourseTaskBean(it) }
        // Cleared before conversion so entries from an earlier load do not mix with the new one.
        viewModel.mTaskNodeMap.clear()
        val mNodeList = viewModel.convertTaskToNode(taskModelList)
        YXTLog.i(viewModel.TAG, "Convert task to node.")
        viewModel.treeNode = viewModel.convertTaskToTree(mNodeList)
        YXTLog.i(viewModel.TAG, "Convert task to tree.")
        // Reset before sortTaskByType, which receives a copy of the tree, or null when no tree was
        // built.
        viewModel.mTaskIndex = 0
        viewModel.sortTaskByType(viewModel.treeNode?.let { ArrayList(it) })
        YXTLog.i(viewModel.TAG, "Sort task by type.")
        viewModel.getCustomLearn(viewModel.mPackageId)
    } else {
        viewModel.showEmpty(viewModel.getPackageEmptyTip())
    }
}
