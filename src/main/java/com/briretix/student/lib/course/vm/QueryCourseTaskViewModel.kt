/*
 * Loads a course package's tasks, then their progress, and publishes the combined list to
 * observers. queryCourseTask fetches the tasks, expands each one through fixLiveRecords into the
 * shared mCourseTaskList, and then chains queryCourseTaskProgress. That second step flags entries
 * as locked and posts the list to successLiveData. An exception in either step posts its message
 * to failureLiveData instead. The progress step edits list entries in place, so it must run only
 * after the list has been rebuilt.
 */
package com.briretix.student.lib.course.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.briretix.yxt.base.model.CourseTaskBean
import cn.briretix.yxt.base.util.FileCommonUtil
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.QueryCourseTaskProgressRequest
import cn.briretix.yxt.http.api.request.QueryCourseTaskRequest
import cn.briretix.yxt.http.api.response.QueryCourseTaskResponse
import cn.briretix.yxt.util.logger.YXTLog
import com.briretix.student.lib.MainApplication
import com.briretix.student.lib.R
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QueryCourseTaskViewModel : ViewModel() {

    companion object {
        private val TAG = QueryCourseTaskViewModel::class.java.simpleName
    }

    /**
     * Always set to the same mCourseTaskList instance, not a copy, so later changes to that list
     * show through it.
     */
    val successLiveData = MutableLiveData<ArrayList<CourseTaskBean>>()
    val failureLiveData = MutableLiveData<String>()

    internal val mCourseTaskList = ArrayList<CourseTaskBean>()

    fun queryCourseTask(groupId: Int, packageId: Int) {
        YXTLog.i(TAG, "Start query course task success.")
        viewModelScope.launch {
            try {
                YXTLog.i(TAG, "Open coroutine for query course task.")
                val request = QueryCourseTaskRequest(groupId, packageId)
                val response = RetrofitHelper.getHttpService().getCourseTask(request)
                withContext(Dispatchers.Main) {
                    YXTLog.i(TAG, "Query course task success.")
                    // Clearing first keeps a repeated query from appending duplicates.
                    mCourseTaskList.clear()
                    // A null body leaves the list empty, but the progress query still runs.
                    response.body()?.forEach { course ->
                        mCourseTaskList.addAll(fixLiveRecords(CourseTaskBean(course)))
                    }
                    // Called only after the list is fully rebuilt, because the progress step looks
                    // entries up by id.
                    queryCourseTaskProgress(groupId, packageId)
                }
            } catch (e: Exception) {
                YXTLog.e(TAG, "Query course task failed. $e")
                failureLiveData.value = e.message
            }
        }
    }

    /**
     * 对回放做特殊处理。如果直播回放关联多个文件，则拆开，然后在文件标题上拼上数字
     */
    internal fun fixLiveRecords(item: CourseTaskBean) : List<CourseTaskBean> {
        val list = ArrayList<CourseTaskBean>()
        // With no records, the task stays a single item whose privateId is just its id as text.
        if (item.records.isNullOrEmpty()) {
            item.privateId = item.id.toString()
            item.typeMark = item.getFileType(MainApplication.getApplication(), item.type)
            list.add(item)
        } else {
            val recordIndexSize = item.records?.size ?: 0
            item.records?.forEachIndexed { index, recordBean ->
                val recordIndex = index + 1
                // With one record the title becomes "<watch_back>-Title". With three, the second
                // record becomes "<watch_back>-2-Title", numbered from one.
                val title = if (recordIndexSize <= 1) {
                    "${MainApplication.getApplication().resources.getString(R.string.watch_back)}-"
                } else {
                    "${MainApplication.getApplication().resources.getString(R.string.watch_back)}-$recordIndex-"

                }
                // Each record becomes its own task that carries only that record. For id 7 and
                // file id abc, privateId is "7_abc". Its recordIndex keeps the zero-based index,
                // so it is one less than the number in the title.
                val task = CourseTaskBean(
                    item.id,
                    title + recordBean.title,
                    recordBean.fileId,
                    0,
                    item.orgId,
                    item.packageId,
                    item.parentId,
                    recordBean.permission,
                    item.startTime,
                    item.endTime,
                    item.type,
                    FileCommonUtil.toTaskValidTime(item.validTime),
                    recordBean.fileCommon,
                    arrayListOf(recordBean),
                    privateId = "${item.id}_${recordBean.fileId}",
                    type = recordBean.type,
                    recordIndex = index,
                    studyCount = item.studyCount,
                    isViewForbidden = item.isViewForbidden
                )
                // The type mark comes from the record's type, not the parent task's.
                task.typeMark = task.getFileType(MainApplication.getApplication(), recordBean.type)
                list.add(task)
            }
        }
        return list
    }

    internal fun queryCourseTaskProgress(groupId: Int, packageId: Int) {
        viewModelScope.launch {
            try {
                val request = QueryCourseTaskProgressRequest(groupId, packageId, null)
                val response = RetrofitHelper.getHttpService().getCourseTaskProgress(request)
                withContext(Dispatchers.Main) {
                    // The first id in watchSort stays unlocked. Each later id locks only the first
                    // list entry with a matching id, and ids with no match are ignored.
                    response.body()?.toBean()?.watchSort?.forEachIndexed { index, privateId ->
                        if (index != 0) {
                            mCourseTaskList.firstOrNull {
                                it.id == privateId
                            }?.showLock = true
                        }
                    }
                    // Published even when the body or watchSort is null, in which case nothing is
                    // locked.
                    successLiveData.value = mCourseTaskList
                }
            } catch (e: Exception) {
                YXTLog.e(TAG, "Query course task progress failed. $e")
                // If this step fails, successLiveData is not updated for this query.
                failureLiveData.value = e.message
            }
        }
    }

    /**
     * Disposed in onCleared when the ViewModel is destroyed.
     */
    private val mDispose: CompositeDisposable = CompositeDisposable()

    private fun Disposable.addTo(disposables: CompositeDisposable) {
        disposables.add(this)
    }

    override fun onCleared() {
        super.onCleared()
        mDispose.dispose()
    }
}
