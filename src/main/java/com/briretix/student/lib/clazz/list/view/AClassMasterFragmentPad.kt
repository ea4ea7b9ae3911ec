/*
 * Class list master screen that works in one or two panes. onViewCreated treats the layout as
 * two-pane when fl_container exists; then it asks ClassGroupViewModel for the groups and installs
 * the master list only once the observer reports empty or content, while a single pane installs
 * the list at once. The list fragment, teacher or student variant, calls back through
 * OnMasterListener to open a group's detail in fl_container, show sub pages or show empty states.
 * A receiver registered in onCreate and unregistered in onDestroy reruns the group check when
 * a group is deleted in two-pane mode.
 */
package com.briretix.student.lib.clazz.list.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import cn.briretix.yxt.base.ContentHandle
import cn.briretix.yxt.base.DefalutHandle
import cn.briretix.yxt.base.EmptyHandle
import cn.briretix.yxt.base.ErrorHandle
import cn.briretix.yxt.base.NetWorkErrorHandle
import cn.briretix.yxt.base.base.BaseWebViewFragment
import cn.briretix.yxt.base.constant.YxtBroadcast
import cn.briretix.yxt.base.global.FragmentContainerBuilder
import cn.briretix.yxt.commonui.util.FragmentUtils
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.commonui.view.state.StateLayout
import cn.briretix.yxt.http.model.TeacherGroupEntity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.R
import com.briretix.student.lib.R.id as ViewId
import com.briretix.student.lib.clazz.create.TCreateGroupNameFragment
import com.briretix.student.lib.clazz.info.AClassDetailContainerFragment
import com.briretix.student.lib.clazz.info.AClassPhoneDetailContainerActivity
import com.briretix.student.lib.clazz.join.JoinGroupFragmentS
import com.briretix.student.lib.clazz.list.viewmodel.ClassGroupViewModel

class AClassMasterFragmentPad : BaseWebViewFragment(), OnMasterListener {
    /**
     * Set from the inflated layout, not from DeviceUtil, so it follows whichever layout actually
     * has fl_container.
     */
    private var mIsPad : Boolean = false
    /**
     * Group currently shown in the detail pane, compared by equality to skip reloading it.
     */
    private var mCurTeacherGroup: TeacherGroupEntity? = null
    /**
     * Only assigned in the two-pane layout; filterEmpty and showEmpty dereference it with !!, so
     * they must only be called in two-pane mode.
     */
    private var mSlLayout: StateLayout? = null
    private var mSubPage: FrameLayout? = null
    private var receiver : BroadcastReceiver? = null
    /**
     * Created on first use, by initObserver or checkIfEmpty.
     */
    private val mGroupModel : ClassGroupViewModel by lazy {
        ClassGroupViewModel()
    }

    override fun getName(): String {
        return "班级"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBroadcast()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutId = if (DeviceUtil.isPad()) {
            R.layout.fragment_class_master_pad
        } else {
            R.layout.fragment_class_master
        }
        return inflater.inflate(layoutId, container, false)
    }

    /**
     * Message of the last EmptyHandle; showEmpty needs it to be set already.
     */
    private var emptyMsg : String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A detail container in the layout means the two-pane (pad) layout is in use
        view.findViewById<FrameLayout>(ViewId.fl_container) ?.apply {
            mIsPad = true
            mSlLayout = view.findViewById(ViewId.sl_error)
        }
        mSubPage = view.findViewById(ViewId.fl_subpage)
        mSlLayout ?.apply {
            // The empty view lets teachers and assistants create a class and other users join one.
            setCustomEmptyView(getCustomEmptyLayout()).apply {
                // Assistants see no empty-state view at all.
                visibility = if (LoginRespUtil.isAssistant()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                setOnClickListener {
                    if (LoginRespUtil.isTeacherOrAssistant()) {
                        FragmentContainerBuilder(this@AClassMasterFragmentPad.mContext)
                            .putExtra("no_title_bar",true)
                            .putExtra("fragment_content_class",TCreateGroupNameFragment::class.java)
                            .start()
                    }else{
                        FragmentContainerBuilder(requireContext())
                            .putExtra("fragment_content_class", JoinGroupFragmentS::class.java)
                            .putExtra("no_title_bar",true)
                            .start()
                    }

                }
            }

        }
        // Two-pane waits for the group query so the observer can choose between the empty state
        // and content; each observer result installs the master list again.
        if (mIsPad) {
            checkIfEmpty()
        } else {
            showMasterFragment()
        }

        initObserver()
    }

    private fun getCustomEmptyLayout():Int{
        return if (LoginRespUtil.isTeacherOrAssistant()) R.layout.view_class_crate else R.layout.view_class_add
    }

    override fun onResume() {
        super.onResume()
        mSlLayout ?.apply {
            // The query is repeated on resume only while the two-pane empty state is shown, which
            // picks up a group created or joined while away.
            if (isEmpty() && mIsPad) {
                checkIfEmpty()
            }
        }

    }

    private fun initObserver(){
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed.
        mGroupModel.mErrorHandler.observe(viewLifecycleOwner,object :Observer<DefalutHandle>{
            override fun onChanged(t: DefalutHandle) {
                t.apply {
                    // Empty result: keep the message, pass an offset of 260 to
                    // ViewUtil.setLocation and show the custom empty view with the list beside it.
                    if (this is EmptyHandle) {
                        mSlLayout ?.let {
                            emptyMsg = getMsg()
                            ViewUtil.setLocation(it, context!!, 260f)
                            it.showEmptyCustom(getMsg())
                            showMasterFragment()
                        }
                    }else if(this is ContentHandle){
                        // Content result resets the offset to 0; network and other errors leave
                        // the screen as it is.
                        ViewUtil.setLocation(mSlLayout!!, context!!, 0f)
                        mSlLayout?.showContent()
                        showMasterFragment()
                    }else if(this is NetWorkErrorHandle){

                    }else if(this is ErrorHandle){

                    }
                }
            }
        })
    }

    override fun onDestroy() {
        receiver?.apply {
            context?.unregisterReceiver(this)
        }
        super.onDestroy()
    }
    private fun checkIfEmpty() {
        mGroupModel.getGroups()
    }

    private fun initBroadcast() {
        receiver = object: BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Only deletions in two-pane mode trigger a new query; the other registered
                // actions arrive but are ignored.
                if ("group del" == intent.action && mIsPad) {
                    checkIfEmpty()
                }
            }
        }

        val filter = IntentFilter()
        with(filter) {
            addAction("group del")
            addAction("group update")
            addAction("group add")
            addAction("get_group_by_teacher")
            addAction("group del fail")
        }
        // Only senders holding the permission from YxtBroadcast.getPermissionToken are delivered,
        // and the null handler runs onReceive on the main thread.
        mContext.registerReceiver(receiver, filter, YxtBroadcast.getPermissionToken(), null)
    }

    override fun isTwoPane(): Boolean {
        return mIsPad
    }

    override fun filterEmpty(showContent :Boolean) {
        // Filtering uses the same 260 offset; no match shows filter_no_result_pad instead of the
        // list.
        ViewUtil.setLocation(mSlLayout!!, context, 260f)
        if (showContent) {
            mSlLayout!!.showContent()
        } else {
            mSlLayout!!.showEmpty(R.string.filter_no_result_pad)
        }
    }

    override fun showEmpty() {
        ViewUtil.setLocation(mSlLayout!!, context, 260f)
        mSlLayout!!.showEmptyCustom(emptyMsg!!)
    }


    override fun showSubPage(fragment: Fragment?) {
        // A non-null fragment shows fl_subpage and replaces its content; null only hides the
        // container and leaves the last fragment attached.
        if (fragment != null) {
            mSubPage?.apply {
                visibility = View.VISIBLE
            }
            mSubPage?.apply {
                FragmentUtils.replace(childFragmentManager, id, fragment)
            }
        } else {
            mSubPage?.apply {
                visibility = View.GONE
            }
        }
    }

    private fun showMasterFragment() {
        // Teachers and assistants get TClassListFragment; students get SMyClassFragment, which
        // also receives this fragment's arguments.
        val fragment = if (LoginRespUtil.isTeacherOrAssistant()) {
            TClassListFragment().apply {
                setOnMasterListener(this@AClassMasterFragmentPad)
            }
        } else {
            SMyClassFragment().apply {
                arguments = this@AClassMasterFragmentPad.arguments
                setOnMasterListener(this@AClassMasterFragmentPad)
            }
        }

        FragmentUtils.replace(childFragmentManager, ViewId.fl_master, fragment)
    }

    // 切换详情页
    override fun changeItemDetail(searchKey: String, teacherGroup: TeacherGroupEntity) {
        // Selecting the group already shown does nothing, so repeated taps do not rebuild the
        // detail pane.
        if (mCurTeacherGroup == teacherGroup) {
            return
        }
        if (mCurTeacherGroup != teacherGroup) {
            mCurTeacherGroup = teacherGroup
        }

        // A new detail container is built on every change, with the group under CLASS_MESSAGE and
        // the search key under "search_key".
        val fragment = AClassDetailContainerFragment()
        val bundle = Bundle()
        bundle.putSerializable(AClassPhoneDetailContainerActivity.CLASS_MESSAGE, teacherGroup)
        bundle.putSerializable("search_key", searchKey)
        fragment.arguments = bundle
        FragmentUtils.replace(childFragmentManager, ViewId.fl_container, fragment)
    }
}
