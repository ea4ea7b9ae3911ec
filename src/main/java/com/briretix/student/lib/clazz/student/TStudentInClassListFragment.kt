/*
 * The students of a class (argument CLASS_MESSAGE, the class) for its teachers, as TstudentAdapter
 * rows in the pulled-to-refresh grid of FragmentStudentlistClass(Pad)Binding. A row opens the
 * student's page (TStudentDetailActivity); its buttons remove the student (RemoveStudentDialog,
 * then "remove student" is broadcast) or reset the password (TResetStudentPwdActivity; on a pad
 * through the more button's menu). Besides
 * the class's creator, its class teacher removes and adds students as the class's settings allow
 * (TeacherGroupEntityUtil). The add button offers the invitation code and the search by phone (AddClassStudentMethodSheet on a
 * phone, the invite popup and AddClassStudentDialog on a pad); the invite widget shows whether the
 * code lets students join, and switching it saves the class's setting.
 */
package com.briretix.student.lib.clazz.student

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.PopupMenu
import androidx.viewbinding.ViewBinding
import cn.briretix.yxt.base.base.BaseWebViewFragment
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.commonui.view.state.StateLayout
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.GroupUsersRequest
import cn.briretix.yxt.http.api.request.InviteCodeReq
import cn.briretix.yxt.http.api.request.RemoveStudentReq
import cn.briretix.yxt.http.model.Student
import cn.briretix.yxt.http.model.TeacherGroupEntity
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.R
import com.briretix.student.lib.clazz.list.viewmodel.ClassGroupViewModel
import com.briretix.student.lib.clazz.util.TeacherGroupEntityUtil
import com.briretix.student.lib.clazz.view.AddClassStudentDialog
import com.briretix.student.lib.clazz.view.AddClassStudentInvite
import com.briretix.student.lib.clazz.view.AddClassStudentInviteSheet
import com.briretix.student.lib.clazz.view.AddClassStudentMethodSheet
import com.briretix.student.lib.clazz.view.AddClassStudentPhoneSheet
import com.briretix.student.lib.clazz.view.RemoveStudentDialog
import com.briretix.student.lib.databinding.FragmentStudentlistClassBinding
import com.briretix.student.lib.databinding.FragmentStudentlistClassPadBinding
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshGridView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

class TStudentInClassListFragment : BaseWebViewFragment() {

    /**
     * This stays null when the argument is missing or of another type; the loading and adding
     * methods then return at once.
     */
    private var mGroup: TeacherGroupEntity? = null
    private lateinit var mAdapter: TstudentAdapter
    private lateinit var mGrid: PullToRefreshGridView
    private lateinit var mState: StateLayout
    private lateinit var mInviteWidget: InviteWidget
    private lateinit var mAddButton: View
    private val mGroupModel by lazy { ClassGroupViewModel() }
    /**
     * This holds only the list loads. Clearing it in onDestroyView keeps a late answer from
     * reaching the grid of a destroyed view.
     */
    private val mLoads = CompositeDisposable()

    override fun onDestroyView() {
        mLoads.clear()
        super.onDestroyView()
    }

    override fun getName(): String = "学生"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Both bindings expose views with the same names. The fragment keeps those views and
        // returns only the root.
        val binding: ViewBinding
        if (DeviceUtil.isPad()) {
            val pad = FragmentStudentlistClassPadBinding.inflate(inflater, container, false)
            mGrid = pad.gvStudent
            mState = pad.slError
            mInviteWidget = pad.inviteWidget
            mAddButton = pad.addStudent
            binding = pad
        } else {
            val phone = FragmentStudentlistClassBinding.inflate(inflater, container, false)
            mGrid = phone.gvStudent
            mState = phone.slError
            mInviteWidget = phone.inviteWidget
            mAddButton = phone.addStudent
            binding = phone
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        @Suppress("DEPRECATION")
        val group = arguments?.getSerializable(CLASS_MESSAGE) as? TeacherGroupEntity ?: return
        mGroup = group
        // canOpera only decides whether the add button is shown.
        val canOpera = mGroupModel.canOperaClass(group)
        // The adapter is told whether the class teacher may remove students, and who created the
        // class, for the buttons it shows on each row.
        mAdapter = TstudentAdapter(requireContext(), TeacherGroupEntityUtil.enableClassTeacherRemoveStudent(group))
        mAdapter.setCreaterId(group.createrId)
        // The row button's view and position come back here, and onStudentAction chooses the
        // action by the view's id.
        mAdapter.setOnMoreClickListener { v, position -> onStudentAction(v, mAdapter.getItem(position)) }
        mGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START)
        mGrid.setAdapter(mAdapter)
        mGrid.setOnRefreshListener(PullToRefreshBase.OnRefreshListener<GridView> { load() })
        mGrid.setOnItemClickListener { _, _, position, _ ->
            mAdapter.getItem(position)?.let { openStudent(it) }
        }
        // An isCanJoin of 1 means the invitation code lets students join.
        mInviteWidget.changeInviteStatus(group.isCanJoin == 1)
        mInviteWidget.setOnClickListener { showInvite(it, null) }
        // For example, a class teacher who cannot operate the class still sees the add button when
        // the class's settings let the class teacher add students.
        mAddButton.visibility = if (canOpera || TeacherGroupEntityUtil.enableClassTeacherAddStudent(group)) View.VISIBLE else View.GONE
        mAddButton.setOnClickListener { showAdd(it) }
        load()
    }

    private fun load() {
        val group = mGroup ?: return
        // The group id is sent as a one-element long array, so the answer lists at most the
        // entries for this class.
        mLoads.add(RetrofitHelper.getService().getGroupUsers(GroupUsersRequest(longArrayOf(group.id.toLong())))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ answer ->
                mGrid.onRefreshComplete()
                val entry = answer.firstOrNull()
                // Only users whose id is in the entry's student ids are kept. For example, users
                // 3, 5 and 8 with students [5, 8] show 5 and 8. A missing entry or missing users
                // gives an empty list.
                val students = entry?.users?.filter { user -> entry.students.any { it.toInt() == user.id } } ?: emptyList()
                mAdapter.setData(students, false)
                // An empty result shows the empty state instead of a blank grid.
                if (students.isEmpty()) mState.showEmpty(R.string.student_list_empty) else mState.showContent()
            }, {
                // The refresh is completed on error too, so the pull indicator stops either way.
                mGrid.onRefreshComplete()
                mState.showError()
            }))
    }

    private fun onStudentAction(view: View, student: Student?) {
        val group = mGroup ?: return
        student ?: return
        when (view.id) {
            // The removal is asked for only after the dialog is confirmed. Once the server accepts
            // it, "remove student" is broadcast and the list reloads.
            R.id.tvDelete -> RemoveStudentDialog(requireContext(), student) {
                call(RetrofitHelper.getService().removeStudent(RemoveStudentReq(group.id, student.id))) {
                    requireContext().sendBroadcast(Intent("remove student"))
                    load()
                }
            }.show()
            R.id.tvReset -> TResetStudentPwdActivity.show(requireContext(), student)
            // A pad row has only its more button; removing stays on the phone, as the adapter shows it.
            R.id.rlMore -> PopupMenu(requireContext(), view).apply {
                // The menu item reuses the tvReset id, and its click opens the same reset screen
                // as the phone's button.
                menu.add(0, R.id.tvReset, 0, R.string.reset_student_pwd)
                setOnMenuItemClickListener { TResetStudentPwdActivity.show(requireContext(), student); true }
                // The rows are rebound when the menu closes.
                setOnDismissListener { mAdapter.notifyDataSetChanged() }
            }.show()
        }
    }

    private fun openStudent(student: Student) {
        // TStudentDetailActivity, by name: its web page needs the web module's classes to build.
        startActivity(Intent().setClassName(requireContext(), "com.briretix.student.lib.clazz.student.TStudentDetailActivity")
            .putExtra("studentId", student.id)
            .putExtra("groupId", mGroup?.id ?: -1))
    }

    private fun showAdd(anchor: View) {
        val group = mGroup ?: return
        // After any add, the grid reloads from the server.
        val onAdded = Runnable { load() }
        if (DeviceUtil.isPad()) {
            // The ids already loaded go to the dialog along with the class.
            AddClassStudentDialog(requireContext(), group.id, mAdapter.loadedStudentIds(), onAdded).show()
        } else {
            // The method sheet offers the two ways to add. The invite and phone sheets each get a
            // Runnable that reopens this sheet, which works as their back step.
            AddClassStudentMethodSheet.show(requireContext(), true, true,
                { showInvite(anchor, Runnable { showAdd(anchor) }) },
                { AddClassStudentPhoneSheet(requireContext(), group.id, mAdapter.loadedStudentIds(), onAdded, Runnable { showAdd(anchor) }).show() })
        }
    }

    /** The class's invitation code with its switch; the switch saves whether students may join. */
    private fun showInvite(anchor: View, onBack: Runnable?) {
        val group = mGroup ?: return
        // The invitation code is fetched every time the invite is opened.
        RetrofitHelper.getService().acquireInviteCode(InviteCodeReq(group.id))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ answer ->
                val onChanged = com.briretix.student.lib.clazz.student.invite.InviteStudentDialog.CanInviteResult { can ->
                    mGroupModel.setEnableJoin(group.id, if (can) 1 else 0)
                    // The local copy is updated at once, without waiting for setEnableJoin, so the
                    // widget and the next invite show the new state.
                    group.isCanJoin = if (can) 1 else 0
                    mInviteWidget.changeInviteStatus(can)
                }
                if (DeviceUtil.isPad()) {
                    // On a pad the invite opens as a popup at the tapped view. From the invite
                    // widget, onBack is null, so there is no way back to the add sheet.
                    AddClassStudentInvite.showPopup(requireContext(), anchor, answer.groupCode, group.groupName, group.isCanJoin == 1, onChanged, onBack)
                } else {
                    AddClassStudentInviteSheet(requireContext(), answer.groupCode, group.groupName, group.isCanJoin == 1, onChanged, onBack).show()
                }
            }, { ToastUtil.showShort(context, R.string.dialog_content_network_err) })
    }

    /**
     * Any request sent through here runs onDone on success; a failure only shows the network-error
     * toast.
     */
    private fun call(request: Observable<Any>, onDone: () -> Unit) {
        request.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onDone() }, { ToastUtil.showShort(context, R.string.dialog_content_network_err) })
    }
}

/** The class under the key AClassPhoneDetailContainerActivity.CLASS_MESSAGE (the class detail passes it on). */
private const val CLASS_MESSAGE = "class_message"
