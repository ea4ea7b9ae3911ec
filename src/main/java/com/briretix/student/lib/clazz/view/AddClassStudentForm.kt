/*
 * Drives a member-search panel for a class. The keyword from the search box goes through
 * searchStudents on the IO dispatcher, the returned students fill rows, and RowAdapter renders
 * them while mirroring check state into selectedIds. submit sends the checked ids through
 * addStudents and, on success, runs onAdded and then onClose. Both requests share the requesting
 * flag, which blocks a second search or submit while one is in flight and, together with
 * selectedIds, decides through refreshConfirm whether confirm is enabled. Views are resolved
 * through find during construction, so the layout must already be in place, and cancel ends the
 * pending work.
 */
package com.briretix.student.lib.clazz.view

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import cn.briretix.yxt.commonui.theme.ThemeManager
import cn.briretix.yxt.commonui.util.BitmapUtil
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.AddClassStudentReq
import cn.briretix.yxt.http.api.request.SearchClassStudentReq
import cn.briretix.yxt.http.api.response.ErrorResp
import cn.briretix.yxt.http.api.response.SearchClassStudentResp
import cn.briretix.yxt.http.model.Student
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.string.StringUtil
import cn.briretix.yxt.util.system.SoftKeyboardUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.briretix.student.lib.R
import com.briretix.util.BriretixProp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 班级「添加成员」搜索面板：搜索框、结果列表与确定按钮。
 *
 * 视图查找仅依赖 [find] 回调，不绑宿主类型。
 */
class AddClassStudentForm(
    private val context: Context,
    private val find: (Int) -> View?,
    /** 当前班级 id。 */
    val groupId: Int,
    /** 已在本组的成员 id，禁用勾选、不可预选。 */
    alreadyInClass: Collection<Int>,
    /**
     * 结果列表的高度策略。true = 按结果条数增长且封顶四项；
     * false = 按结果条数增长，封顶为屏幕高减去 260dp 的预留（至少一项高）。
     */
    private val capListHeight: Boolean,
    /** 加入成功后的回调。 */
    private val onAdded: Runnable,
    /**
     * 关闭回调，由宿主处理。
     */
    private val onClose: () -> Unit
) {

    private val tag = "AddClassStudentForm"

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope. Main.immediate runs the
     * code around each withContext call on the main thread, directly when already there, so view
     * updates after a request happen on it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Copied to a set once, so later changes to the caller's collection are not seen here.
     */
    private val alreadyInClass: Set<Int> = alreadyInClass.toSet()

    /** 已勾选的成员 id；列表项通过 Adapter 同步它，确认按钮读取它判定可用。 */
    private val selectedIds = mutableSetOf<Int>()
    /**
     * Current search results, replaced wholesale by showResult and read by position in the
     * adapter.
     */
    private val rows = mutableListOf<Student>()
    /**
     * True while a search or add request runs. It is set before launching and cleared in finally,
     * so it resets on success, failure and cancellation alike.
     */
    private var requesting = false

    /**
     * These views are resolved once here, and their ids are assumed present. Views fetched later
     * through find may be absent, and each use there checks for null.
     */
    private val keywordView: EditText = require(R.id.add_student_keyword)
    private val messageView: TextView = require(R.id.add_student_message)
    private val emptyView: View = require(R.id.add_student_empty)
    private val listView: ListView = require(R.id.add_student_list)
    private val confirmView: TextView = require(R.id.add_student_confirm)

    private val adapter = RowAdapter()

    /**
     * Wires every listener once. The final refreshConfirm starts confirm disabled, because nothing
     * is selected yet.
     */
    init {
        // 空结果提示中的机构名取自登录用户所属机构；拿不到退化成空串。
        val orgName = LoginRespUtil.getUser()?.myOrg?.name.orEmpty()
        (emptyView.findViewById<View>(R.id.add_student_empty_text) as? TextView)?.text =
            context.getString(R.string.add_class_student_phone_empty, orgName)

        listView.adapter = adapter

        require<View>(R.id.add_student_close).setOnClickListener { onClose() }
        // The cancel button is optional in the layout, and its presence also changes spacing in
        // showResult.
        find(R.id.add_student_cancel)?.setOnClickListener { onClose() }
        require<View>(R.id.add_student_search).setOnClickListener { search() }
        confirmView.setOnClickListener { submit() }

        // 软键盘「搜索」键直接触发搜索。
        keywordView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
                true
            } else {
                false
            }
        }
        // The clear icon is optional. The watcher below shows it only while the box holds text.
        val clear = find(R.id.add_student_keyword_clear)
        clear?.setOnClickListener { keywordView.text?.clear() }
        keywordView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                clear?.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        })
        refreshConfirm()
    }

    /** 在搜索框上弹出软键盘（post 到视图就绪后执行）。 */
    fun focusKeyword() {
        keywordView.post {
            SoftKeyboardUtil.openSoftKeyboard(keywordView)
        }
    }

    /** 取消协程作用域。 */
    fun cancel() {
        // Cancelling stops requests in flight. Their finally blocks still reset requesting, but
        // the success path, including onAdded, does not run.
        scope.cancel()
    }

    private fun search() {
        val keyword = keywordView.text?.toString()?.trim().orEmpty()
        // A blank keyword is ignored, and so is a call made while any request, including a submit,
        // is pending.
        if (keyword.isEmpty() || requesting) {
            YXTLog.i(tag, "skip search groupId=$groupId empty=${keyword.isEmpty()} requesting=$requesting")
            return
        }
        requesting = true
        clearMessage()
        YXTLog.i(tag, "search groupId=$groupId keywordLen=${keyword.length}")
        scope.launch {
            try {
                val resp = withContext(Dispatchers.IO) { searchStudents(keyword) }
                // A null response is treated as an empty result list.
                showResult(resp?.list ?: emptyList())
            } catch (e: CancellationException) {
                // Rethrowing keeps a cancellation from being handled by the generic Exception
                // branch below as a search failure.
                throw e
            } catch (e: ErrorResp) {
                YXTLog.e(tag, "search failed groupId=$groupId code=${e.code}", e)
                // 无服务端提示时视同无结果（显示空态），否则显示提示。
                if (TextUtils.isEmpty(e.msg)) showResult(emptyList()) else showFail(e.msg)
            } catch (e: Exception) {
                // Any other failure shows the empty state rather than an error message.
                YXTLog.e(tag, "search failed groupId=$groupId", e)
                showResult(emptyList())
            } finally {
                requesting = false
                refreshConfirm()
            }
        }
    }

    private fun showResult(students: List<Student>) {
        // The previous selection is dropped along with the rows, so no check survives a new
        // search.
        rows.clear()
        selectedIds.clear()
        rows.addAll(students)
        // 唯一可选的结果默认选中；已在本组的结果不可预选。
        val selectable = rows.filter { !alreadyInClass.contains(it.id) }
        // For example, results A (already in the class) and B give selectable [B], so B starts
        // checked and confirm becomes enabled. With two selectable students, nothing is
        // preselected.
        if (selectable.size == 1) {
            selectedIds.add(selectable[0].id)
        }
        adapter.notifyDataSetChanged()
        val hasResult = rows.isNotEmpty()
        listView.visibility = if (hasResult) View.VISIBLE else View.GONE
        emptyView.visibility = if (hasResult) View.GONE else View.VISIBLE
        // The result area is shown for both the list and the empty state. showFail hides it again.
        find(R.id.add_student_result)?.visibility = View.VISIBLE
        if (hasResult) fitListHeight()
        // 存在取消按钮时调整搜索行上边距与底栏内边距。
        if (find(R.id.add_student_cancel) != null) {
            // With density 2, the search row gets a 40px top margin and the footer gets 40px
            // horizontal and 32px vertical padding.
            val density = context.resources.displayMetrics.density
            val searchRow = find(R.id.add_student_search_row)
            (searchRow?.layoutParams as? ViewGroup.MarginLayoutParams)?.let { lp ->
                lp.topMargin = (20 * density).toInt()
                // Reassigning the params requests a new layout, so the changed margin takes
                // effect.
                searchRow?.layoutParams = lp
            }
            val vPad = (16 * density).toInt()
            val hPad = (20 * density).toInt()
            find(R.id.add_student_footer)?.setPadding(hPad, vPad, hPad, vPad)
        }
        refreshConfirm()
        YXTLog.i(tag, "search result groupId=$groupId count=${rows.size} selectable=${selectable.size}")
    }

    /**
     * 让列表按结果条数定高（每项 64dp），上限由 [capListHeight] 决定。
     */
    private fun fitListHeight() {
        val density = context.resources.displayMetrics.density
        // With density 2, each item is 128px. When capped, six rows give 768px, which is cut to
        // 512px. Uncapped on a 1600px-high screen, the cap is 1600 - 520 = 1080px, so ten rows
        // (1280px) become 1080px. A screen shorter than 260dp plus one item still gets one item's
        // height.
        val itemHeight = (64 * density).toInt()
        if (capListHeight) {
            // 封顶四项，多了滚动。
            listView.layoutParams.height = (rows.size * itemHeight).coerceAtMost(itemHeight * 4)
        } else {
            // 封顶为屏幕高减去 260dp 的预留，至少一项高；多了内部滚动。
            val reserved = (260 * density).toInt()
            val listCap = (context.resources.displayMetrics.heightPixels - reserved).coerceAtLeast(itemHeight)
            listView.layoutParams.height = (rows.size * itemHeight).coerceAtMost(listCap)
        }
    }

    private fun submit() {
        // Does nothing with no selection, or while a search or earlier submit is pending.
        if (selectedIds.isEmpty() || requesting) return
        // The ids are copied, so toggles made while the request runs do not change what is sent.
        val ids = ArrayList(selectedIds)
        requesting = true
        // Confirm is disabled at once, so a second tap cannot send the same add twice.
        refreshConfirm()
        YXTLog.i(tag, "add students groupId=$groupId count=${ids.size}")
        scope.launch {
            try {
                withContext(Dispatchers.IO) { addStudents(ids) }
                YXTLog.i(tag, "add students ok groupId=$groupId count=${ids.size}")
                // 成功：通知宿主并关闭。
                onAdded.run()
                onClose()
            } catch (e: CancellationException) {
                throw e
            } catch (e: ErrorResp) {
                YXTLog.e(tag, "add students failed groupId=$groupId code=${e.code}", e)
                // The result area is hidden but the selection is kept, so after finally, confirm
                // is enabled again for a retry.
                showFail(e.msg)
            } catch (e: Exception) {
                YXTLog.e(tag, "add students failed groupId=$groupId", e)
                showFail(null)
            } finally {
                requesting = false
                refreshConfirm()
            }
        }
    }

    /**
     * 失败时显示提示文案：优先用服务端消息，否则用通用文案；同时隐藏结果区。
     */
    private fun showFail(serverMsg: String?) {
        val msg = if (serverMsg.isNullOrEmpty()) context.getString(R.string.add_class_student_failed) else serverMsg
        messageView.text = msg
        messageView.visibility = View.VISIBLE
        emptyView.visibility = View.GONE
        listView.visibility = View.GONE
        find(R.id.add_student_result)?.visibility = View.GONE
    }

    private fun clearMessage() {
        messageView.visibility = View.GONE
        messageView.text = ""
    }

    private fun refreshConfirm() {
        // Enabled only with at least one checked student and no request pending, so every change
        // to either must be followed by this call.
        confirmView.isEnabled = selectedIds.isNotEmpty() && !requesting
    }

    private fun toggle(student: Student, checked: Boolean) {
        // Rows already in the class are ignored here too, keeping their ids out of selectedIds.
        if (alreadyInClass.contains(student.id)) return
        if (checked) selectedIds.add(student.id) else selectedIds.remove(student.id)
        refreshConfirm()
    }

    /**
     * Reads rows and selectedIds straight from the form, so it must be notified after rows change.
     * Item ids are the student ids.
     */
    private inner class RowAdapter : BaseAdapter() {
        override fun getCount(): Int = rows.size
        override fun getItem(position: Int): Student = rows[position]
        override fun getItemId(position: Int): Long = rows[position].id.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Recycled rows are reused as they are, so every text, visibility, state and listener
            // below is set again for each position.
            val view = convertView
                ?: LayoutInflater.from(context)
                    .inflate(R.layout.item_add_class_student, parent, false)
            val student = rows[position]
            val existing = alreadyInClass.contains(student.id)

            val check: CheckBox = view.findViewById(R.id.add_student_check)
            val name: TextView = view.findViewById(R.id.add_student_name)
            val login: TextView = view.findViewById(R.id.add_student_login)
            val mobile: TextView = view.findViewById(R.id.add_student_mobile)
            val avatar: ImageView = view.findViewById(R.id.add_student_avatar)
            val divider: View = view.findViewById(R.id.add_student_divider)

            name.text = student.name
            login.text = student.loginName.orEmpty()
            // 手机号为空时隐藏。
            val phone = student.mobile.orEmpty()
            mobile.text = phone
            mobile.visibility = if (phone.isEmpty()) View.GONE else View.VISIBLE
            // 末项不画分割线。
            divider.visibility = if (position < count - 1) View.VISIBLE else View.GONE

            // 整行可点切换勾选；已在本组的行禁用并灰显。
            val row = view.findViewById<View>(R.id.add_student_row)
            row.isEnabled = !existing
            row.alpha = if (existing) 0.4f else 1f
            // With no listener attached, setting isChecked below triggers no callback.
            check.setOnCheckedChangeListener(null)
            // 复选框只展示选中态，点击统一由整行处理。
            check.isClickable = false
            check.isFocusable = false
            check.isChecked = !existing && selectedIds.contains(student.id)
            row.setOnClickListener {
                if (!existing) {
                    // The new state comes from selectedIds rather than the checkbox, so a recycled
                    // row stays consistent with the selection.
                    val checked = !selectedIds.contains(student.id)
                    toggle(student, checked)
                    check.isChecked = checked
                }
            }

            // 用姓名生成的文字图片作头像占位。
            val placeholder = BitmapDrawable(
                context.resources,
                BitmapUtil.createTextImage(student.name, ThemeManager.ct.circleAvatarBg)
            )
            // The name-based placeholder shows until the image loaded from avatarUrl and
            // BriretixProp.getOem_server() arrives.
            Glide.with(context)
                .setDefaultRequestOptions(RequestOptions().placeholder(placeholder))
                .load(StringUtil.getRealImgUrl(student.avatarUrl, BriretixProp.getOem_server()))
                .into(avatar)
            return view
        }
    }

    /**
     * Casts whatever find returns to the requested view type. Because of type erasure, a wrong id
     * or view type fails where the result is used, not inside this function.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> require(id: Int): T = find(id) as T

    /** The organisation's students not in the class whose name, login name or phone number holds the keyword. */
    private suspend fun searchStudents(keyword: String): SearchClassStudentResp? =
        RetrofitHelper.getHttpService().searchClassStudent(SearchClassStudentReq(groupId, keyword)).body()

    /** Adds the students to the class; a refusal comes back as ErrorResp. */
    private suspend fun addStudents(ids: List<Int>) {
        RetrofitHelper.getHttpService().addClassStudent(AddClassStudentReq(groupId, ids))
    }
}
