/*
 * The course tab of a class: the class's course packages (name, new or updated mark, tasks
 * finished). Tapping one opens its task tree (CourseTaskFragment) over the list, in this
 * fragment's cl_container; opening a package that carried a mark lowers the tab's count through
 * NeedUpdate. An overdue class lists the packages of the courses its students have left too.
 */
package com.briretix.student.lib.course.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.ContentHandle
import cn.briretix.yxt.base.EmptyHandle
import cn.briretix.yxt.base.LoadingHandle
import cn.briretix.yxt.base.base.BaseWebViewFragment
import cn.briretix.yxt.commonui.util.FragmentUtils
import cn.briretix.yxt.commonui.view.state.StateLayout
import com.briretix.student.lib.R
import com.briretix.student.lib.course.model.CoursePackageBean
import com.briretix.student.lib.course.view.CourseTaskFragment
import com.briretix.student.lib.course.vm.CourseTaskViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Hosts both the package list and, in cl_container, the task trees opened from it, and tells its
 * host about opened marked packages through the NeedUpdate listener given to setUpdate.
 */
class CourseInClassFragment : BaseWebViewFragment() {

    /**
     * Callback to the host: needUpdate is called when a package for which needRefresh holds is
     * opened, before its task tree is added.
     */
    interface NeedUpdate {
        fun needUpdate()
    }

    /**
     * Argument keys: newInstance writes them and onCreateView and refresh read them, so a key
     * renamed in one place must be renamed in the others.
     */
    companion object {
        private const val KEY_GROUP_ID = "groupId"
        private const val KEY_OVERDUE = "isOverdue"
        private const val KEY_HAS_STUDENT = "hasStudent"

        @JvmStatic
        fun newInstance(groupId: Int, isOverdue: Boolean, hasStudent: Boolean) = CourseInClassFragment().apply {
            arguments = Bundle().apply {
                putInt(KEY_GROUP_ID, groupId)
                putBoolean(KEY_OVERDUE, isOverdue)
                putBoolean(KEY_HAS_STUDENT, hasStudent)
            }
        }
    }

    /**
     * Created on first use; the adapter's convert also reads it to choose each row's label.
     */
    private val mViewModel by lazy { CourseTaskViewModel() }
    /**
     * Null until setUpdate is called; openPackage then skips the callback.
     */
    private var mNeedUpdate: NeedUpdate? = null
    /**
     * Set in onCreateView, so the empty-state listener and the state observer only touch it once
     * the view exists.
     */
    private lateinit var mState: StateLayout

    private val mAdapter = object : BaseQuickAdapter<CoursePackageBean, BaseViewHolder>(R.layout.item_course_in_class) {
        override fun convert(holder: BaseViewHolder, item: CoursePackageBean) {
            holder.setText(R.id.tv_package_name, item.name)
            // The new label wins over the updated one: a package for which both showNewLabel and
            // needRefresh hold shows only the new text, and one for which neither holds gets an
            // empty label.
            holder.setText(R.id.tv_package_label, when {
                mViewModel.showNewLabel(item) -> getString(R.string.course_package_new)
                mViewModel.needRefresh(item) -> getString(R.string.course_package_updated)
                else -> ""
            })
            // Finished over total, e.g. 3 of 10 tasks reads "3/10".
            holder.setText(R.id.tv_package_progress, "${item.finishedCount}/${item.taskCount}")
        }
    }

    fun setUpdate(needUpdate: NeedUpdate) {
        mNeedUpdate = needUpdate
    }

    /** Reads the packages again (the tab is shown again). */
    fun refresh() {
        // Does nothing while no view exists; onCreateView runs the same query itself when the view
        // is made.
        if (view != null) {
            // The overdue flag reads false when the arguments or the key are missing.
            mViewModel.queryCoursePackage("", arguments?.getBoolean(KEY_OVERDUE) == true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_course_in_class, container, false)
        mState = root.findViewById(R.id.state_course_package)
        val list = root.findViewById<RecyclerView>(R.id.rv_course_package)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = mAdapter
        // The position is looked up in the adapter's current list, so a click opens the package
        // shown at that moment.
        mAdapter.setOnItemClickListener { _, _, position -> openPackage(mAdapter.getItem(position)) }
        // Tapping the empty state reads the packages again.
        mState.setEmptyClickListener { refresh() }

        // Group id 0 when the arguments are missing; it must be set before the query below and is
        // reused by openPackage for the task tree.
        mViewModel.mGroupId = arguments?.getInt(KEY_GROUP_ID) ?: 0
        // Each answer replaces the adapter's whole list.
        mViewModel.mPackageList.observe(viewLifecycleOwner) { mAdapter.setList(it) }
        mViewModel.mErrorHandler.observe(viewLifecycleOwner) { handler ->
            when (handler) {
                is LoadingHandle -> mState.showLoading()
                is EmptyHandle -> mState.showEmpty(handler.msg)
                is ContentHandle -> mState.showContent()
            }
        }
        // Loading is shown first so the list area is not blank until the first answer arrives.
        mViewModel.showLoading()
        mViewModel.queryCoursePackage("", arguments?.getBoolean(KEY_OVERDUE) == true)
        return root
    }

    /**
     * Checked before the task fragment is added, so the host is told while the package still
     * carries its mark.
     */
    private fun openPackage(bean: CoursePackageBean) {
        if (mViewModel.needRefresh(bean)) {
            mNeedUpdate?.needUpdate()
        }
        val tasks = CourseTaskFragment(mViewModel.mGroupId, bean.packageId, bean.name, bean.taskCount, bean.lockOrder, bean.numberType)
        // Added with a back stack entry in this fragment's child manager, so back removes the task
        // tree and the list beneath shows again.
        FragmentUtils.addBack(childFragmentManager, R.id.cl_container, tasks, null)
    }
}
