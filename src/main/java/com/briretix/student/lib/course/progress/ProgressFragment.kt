/*
 * The learning statistics of a course task (or a record of its replay): each student of the class
 * with how far he has watched, a page at a time; back closes it over the task tree.
 */
package com.briretix.student.lib.course.progress

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.base.BaseWebViewFragment
import cn.briretix.yxt.http.api.response.ProgressResponse
import com.briretix.student.lib.R
import com.briretix.student.lib.course.list.MaterialViewModel
import com.briretix.student.lib.course.vm.CourseTaskViewModel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Loads from one of two sources chosen by the arguments: a material file's progress through
 * MaterialViewModel in one call, or a course task's statistic page by page through
 * CourseTaskViewModel.
 */
class ProgressFragment : BaseWebViewFragment() {

    companion object {
        /**
         * Rows asked per page; the scroll listener also divides the loaded row count by it to get
         * the next page number.
         */
        private const val PAGE_SIZE = 20

        /**
         * For a course task: taskId and recordFileId pick what the statistic covers, and the
         * bundle has no fileId key, which sends onCreateView down the task path.
         */
        @JvmStatic
        fun newInstance(groupId: Int, packageId: Int, taskId: Int, recordFileId: String, title: String?) =
            ProgressFragment().apply {
                arguments = Bundle().apply {
                    putInt("groupId", groupId)
                    putInt("packageId", packageId)
                    putInt("taskId", taskId)
                    putString("recordFileId", recordFileId)
                    putString("title", title)
                }
            }

        /** The students' progress on a file (fileId) of the material tree, in its folder (dirId). */
        @JvmStatic
        fun newInstance(fileId: String?, title: String?, groupId: Int, dirId: String?, id: String?) =
            ProgressFragment().apply {
                // fileId is put in even when null, so containsKey still holds and an instance made
                // here always takes the material path.
                arguments = Bundle().apply {
                    putInt("groupId", groupId)
                    putString("fileId", fileId)
                    putString("dirId", dirId)
                    putString("id", id)
                    putString("title", title)
                }
            }
    }

    /**
     * Used only on the task path; being lazy, it is never created on the material path, which
     * returns before touching it.
     */
    private val mViewModel by lazy { CourseTaskViewModel() }

    private val mAdapter = object : BaseQuickAdapter<ProgressResponse, BaseViewHolder>(R.layout.item_course_progress) {
        override fun convert(holder: BaseViewHolder, item: ProgressResponse) {
            holder.setText(R.id.tv_student_name, item.name)
            // Percent rounded to the nearest whole, e.g. 66.5 shows "67%".
            holder.setText(R.id.tv_student_progress, "${Math.round(item.watchProgress)}%")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_course_progress, container, false)
        val args = requireArguments()
        root.findViewById<TextView>(R.id.tv_title).text = args.getString("title")
        // Pops this fragment off the manager that added it, back to the screen below.
        root.findViewById<View>(R.id.ll_back).setOnClickListener { parentFragmentManager.popBackStack() }
        val list = root.findViewById<RecyclerView>(R.id.rv_progress)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = mAdapter
        // Material path: a single load with no paging, returning before the task setup below.
        if (args.containsKey("fileId")) {
            val materialModel = MaterialViewModel()
            materialModel.progressList.observe(viewLifecycleOwner) { mAdapter.setList(it) }
            // Missing strings become empty ones before the call.
            materialModel.loadProgress(args.getInt("groupId"), args.getString("fileId") ?: "", args.getString("dirId") ?: "", args.getString("id") ?: "")
            return root
        }
        // Group and package must be on the view model before the first query reads them.
        mViewModel.mGroupId = args.getInt("groupId")
        mViewModel.mPackageId = args.getInt("packageId")
        mViewModel.mCourseStatistic.observe(viewLifecycleOwner) { mAdapter.setList(it) }
        // The first page is number 0.
        mViewModel.queryCourseStatistic(args.getInt("taskId"), args.getString("recordFileId") ?: "", 0, PAGE_SIZE)
        // At the bottom the next page is asked once (mCurPageNum) and appended, until all students are in.
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Page number from the rows held: 40 rows over 20 gives page 2, the third page; 45
                // rows also give 2.
                val page = mAdapter.data.size / PAGE_SIZE
                // The list cannot scroll further down, fewer rows are held than mTotal, and this
                // page was not asked yet, so a burst of scroll events at the bottom sends one
                // request per page.
                if (!recyclerView.canScrollVertically(1) && mAdapter.data.size < mViewModel.mTotal && page != mViewModel.mCurPageNum.value) {
                    // Recorded before the request goes out, so a scroll event arriving while it
                    // runs computes the same page and asks nothing.
                    mViewModel.mCurPageNum.value = page
                    mViewModel.queryCourseStatistic(args.getInt("taskId"), args.getString("recordFileId") ?: "", page, PAGE_SIZE)
                }
            }
        })
        return root
    }
}
