/*
 * Fetches which students are on leave for a live class and flags matching users.
 * fetchExcusedAbsenceUniqueIds runs the request in a blocking call with a timeout and parses the
 * body into a set of uniqueId strings. applyToUsers then compares each user's roleId against that
 * set. Any failure yields an empty set, so no one is flagged.
 */
package cn.briretix.yxt.base.liveclass.util.enterclass

import android.text.TextUtils
import cn.briretix.data.User
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.GetLeaveStudentsReq
import cn.briretix.yxt.http.api.response.ExcusedAbsenceItem
import cn.briretix.yxt.http.api.response.UserClassInfoResponse
import cn.briretix.yxt.http.model.UserBean
import cn.briretix.yxt.util.logger.YXTLog
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

/**
 * 请假：getLeaveStudents 拉取并与课堂角色列表做匹配。
 */
object ExcusedAbsenceHelper {

    private const val TAG = "ExcusedAbsenceHelper"

    /** 拉取请假列表的超时时间（毫秒）。 */
    private const val FETCH_TIMEOUT_MS = 5_000L

    /**
     * 拉取请假 uniqueId 集合。
     */
    @JvmStatic
    fun fetchExcusedAbsenceUniqueIds(liveclassId: Int): Set<String> {
        // A non-positive id skips the network call entirely.
        if (liveclassId <= 0) {
            return emptySet()
        }
        return try {
            // runBlocking holds the calling thread for up to FETCH_TIMEOUT_MS, so callers on the
            // UI thread should use getExcusedAbsenceObservable.
            runBlocking {
                withTimeout(FETCH_TIMEOUT_MS) {
                    val response = RetrofitHelper.getHttpService().getLeaveStudents(
                        GetLeaveStudentsReq(liveclassId)
                    )
                    parseExcusedAbsenceUniqueIds(response.body()).also { ids ->
                        YXTLog.i(TAG, "getLeaveStudents success, size=${ids.size}")
                    }
                }
            }
        } catch (e: Exception) {
            // Timeouts, network errors and parse failures all end here. A non-success response
            // whose body is null yields an empty set through parsing instead.
            YXTLog.e(TAG, "getLeaveStudents failed. $e")
            emptySet()
        }
    }

    @JvmStatic
    fun getExcusedAbsenceObservable(liveclassId: Int): Observable<Set<String>> {
        // The call runs on the io scheduler, the outer timeout repeats the 5000 ms limit, and
        // onErrorReturnItem ensures subscribers receive an empty set instead of an error.
        return Observable.fromCallable {
            fetchExcusedAbsenceUniqueIds(liveclassId)
        }
            .subscribeOn(Schedulers.io())
            .timeout(FETCH_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            .onErrorReturnItem(emptySet())
    }

    /** 与 getLeaveStudents 返回的 uniqueId 同格式，用于匹配。 */
    @JvmStatic
    fun uniqueIdOf(bean: UserClassInfoResponse.UserInfoBean): String {
        // For example, userType 2 and userId 1001 give "2_1001".
        return "${bean.userType}_${bean.userId}"
    }

    /**
     * 写入 [User.isExcusedAbsence]；仅学生角色且 uniqueId 在集合中为 true。
     */
    @JvmStatic
    fun applyExcusedAbsence(user: User?, uniqueId: String?, uniqueIds: Set<String>?) {
        if (user == null) {
            return
        }
        // The flag is always overwritten, so a user flagged earlier is cleared when the set is
        // null or no longer contains the id.
        user.isExcusedAbsence = isExcusedAbsenceStudentRole(user)
            && !uniqueId.isNullOrEmpty()
            && uniqueIds?.contains(uniqueId) == true
    }

    /**
     * 批量应用。
     */
    @JvmStatic
    fun applyToUsers(users: List<User>?, uniqueIds: Set<String>?) {
        if (users.isNullOrEmpty()) {
            return
        }
        for (user in users) {
            // A user that is not a UserBean gets a null roleId and therefore false.
            val roleId = (user as? UserBean)?.roleId
            applyExcusedAbsence(user, roleId, uniqueIds)
        }
    }

    /** 从原始响应解析 uniqueId 集合（字段名：uniqueId）。 */
    @JvmStatic
    fun parseExcusedAbsenceUniqueIds(body: Any?): Set<String> {
        // A null or non-list body gives an empty set. Items that are not ExcusedAbsenceItem, or
        // that have an empty id, are skipped, and duplicate ids collapse.
        val list = body as? List<*> ?: return emptySet()
        if (list.isEmpty()) {
            return emptySet()
        }
        val ids = mutableSetOf<String>()
        list.forEach { item ->
            val uniqueId = (item as? ExcusedAbsenceItem)?.uniqueId
            if (!uniqueId.isNullOrEmpty()) {
                ids.add(uniqueId)
            }
        }
        return ids
    }

    /** 是否为列表中应展示请假的对象（学生端）。 */
    @JvmStatic
    fun isExcusedAbsenceStudentRole(user: User): Boolean {
        // Visitors are never flagged, even with a listener role.
        if (user.isVisitor) {
            return false
        }
        val role = user.role
        // Only the exact strings "listener" and "weblistener" qualify, and a null role compares as
        // false.
        return TextUtils.equals(role, "listener") || TextUtils.equals(role, "weblistener")
    }
}
