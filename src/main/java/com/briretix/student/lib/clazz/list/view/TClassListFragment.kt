/*
 * The class list of a teacher or assistant (SMyClassFragment is the student's): the user's
 * classes from ClassGroupViewModel, pinned first, as PhoneClassAdapter rows (a teacher's in the
 * pad's master pane as TMyClassAdapter cards). The filter panel (ClassFilterLayout, on the pad
 * PadClassFilterLayout) keeps all, current or over classes; the sort popup (ClassSortPopWindow)
 * orders them by creation or by name; the search opens ClassSearchFragment. A row opens the
 * class detail: in the host's detail pane on a pad (OnMasterListener), else in
 * AClassPhoneDetailContainerActivity. A row's pin and alias buttons and its "more" sheet
 * (TeacherClassOperationDialog) act on that class. With no class the add button creates one.
 */
package com.briretix.student.lib.clazz.list.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.base.BaseWebViewFragment
import cn.briretix.yxt.base.global.FragmentContainerBuilder
import cn.briretix.yxt.commonui.dialog.sort.ClassSortBean
import cn.briretix.yxt.commonui.util.FragmentUtils
import cn.briretix.yxt.commonui.view.state.StateLayout
import cn.briretix.yxt.http.model.TeacherGroupEntity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import com.briretix.student.lib.R
import com.briretix.student.lib.clazz.create.TCreateGroupNameFragment
import com.briretix.student.lib.clazz.list.filter.ClassFilterLayout
import com.briretix.student.lib.clazz.list.filter.PadClassFilterLayout
import com.briretix.student.lib.clazz.list.viewmodel.ClassGroupViewModel
import com.briretix.student.lib.clazz.settings.SettingClassAliasDialog
import com.briretix.student.lib.clazz.sort.ClassSortPopWindow

/**
 * Open so that a subclass can change the add button's text and action through addText and onAdd.
 */
open class TClassListFragment : BaseWebViewFragment() {

    private var mMasterListener: OnMasterListener? = null
    protected val mGroupModel: ClassGroupViewModel by lazy { ClassGroupViewModel() }
    /**
     * Holds a TMyClassAdapter or a PhoneClassAdapter, chosen once in onViewCreated. showGroups
     * checks which one it is before passing data.
     */
    private lateinit var mAdapter: RecyclerView.Adapter<*>
    private lateinit var mStateLayout: StateLayout
    private lateinit var mFilterLayout: View
    /**
     * The last full list from the view model. Filtering and sorting always start again from it, so
     * a filter or sort never drops classes for good.
     */
    private var mGroups: List<TeacherGroupEntity> = emptyList()
    /**
     * Only 1 and 2 narrow the list in showGroups. Index 0, and anything else including -1, keeps
     * every class. The field outlives the view, so the pick survives view re-creation.
     */
    private var mFilterIndex = 0
    /**
     * Only 1 reorders the list. Any other index keeps the view model's order.
     */
    private var mSortIndex = 0

    /**
     * Set this before the view is created. onViewCreated reads isTwoPane once to pick the adapter
     * and the filter panel.
     */
    fun setOnMasterListener(listener: OnMasterListener) {
        mMasterListener = listener
    }

    override fun getName(): String = "班级列表"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_class_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mStateLayout = view.findViewById(R.id.class_list_state)
        val pad = mMasterListener?.isTwoPane() == true
        // Only a teacher or assistant on a pad gets the card adapter. A student on a pad still
        // gets phone rows.
        mAdapter = if (pad && LoginRespUtil.isTeacherOrAssistant()) {
            // Card taps carry no search key, so openClass receives an empty one.
            TMyClassAdapter(requireContext()).apply { setListener { position, id, _ -> onRowClick(data[position], id, null) } }
        } else {
            PhoneClassAdapter(requireContext()).apply { setListener { position, id, searchKey, _ -> onRowClick(data[position], id, searchKey) } }
        }
        view.findViewById<RecyclerView>(R.id.class_list).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mAdapter
        }
        // The pad panel reports a name, which indexOf turns back into an index. A name not in the
        // list gives -1, which shows every class.
        val filters = resources.getStringArray(R.array.class_filter_names).toList()
        mFilterLayout = if (pad) {
            view.findViewById<PadClassFilterLayout>(R.id.class_list_pad_filter).apply {
                // Marks the current filter as picked when the view is rebuilt.
                setListData(filters, filters[mFilterIndex])
                setClassListener { name -> filter(filters.indexOf(name)) }
            }
        } else {
            view.findViewById<ClassFilterLayout>(R.id.class_list_filter).apply {
                setListData(filters, filters[mFilterIndex])
                setClassListener { id, _ -> filter(id) }
            }
        }
        view.findViewById<View>(R.id.class_list_filter_button).setOnClickListener {
            // This button toggles the panel, and picking a filter also hides it (see filter).
            mFilterLayout.visibility = if (mFilterLayout.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        view.findViewById<View>(R.id.class_list_sort_button).setOnClickListener { showSort(it) }
        view.findViewById<View>(R.id.class_list_search).setOnClickListener { showSearch() }
        view.findViewById<TextView>(R.id.class_list_add).apply {
            setText(addText())
            setOnClickListener { onAdd() }
        }
        // Each new list replaces mGroups and is redrawn with the current filter and sort.
        mGroupModel.groupsData.observe(viewLifecycleOwner) {
            mGroups = it
            showGroups()
        }
        mGroupModel.mHoldTopGroup.observe(viewLifecycleOwner) { mGroupModel.getGroups() }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so the list is fetched again after returning from the create,
        // join or detail screens.
        mGroupModel.getGroups()
    }

    /** The text of the add button: create a class. */
    protected open fun addText(): Int = R.string.create_class

    /** The add button: the first step of creating a class. */
    protected open fun onAdd() {
        FragmentContainerBuilder(requireContext())
            .putExtra("no_title_bar", true)
            .putExtra("fragment_content_class", TCreateGroupNameFragment::class.java)
            .start()
    }

    private fun filter(index: Int) {
        mFilterIndex = index
        mFilterLayout.visibility = View.GONE
        showGroups()
    }

    private fun showGroups() {
        // The two filters split mGroups exactly. A class with active 1 and activeEndMs an hour
        // ahead is current. Once now passes activeEndMs, or when active is 2, it counts as over.
        val now = System.currentTimeMillis()
        var shown = when (mFilterIndex) {
            1 -> mGroups.filter { it.active != 2 && it.activeEndMs >= now }
            2 -> mGroups.filter { it.active == 2 || it.activeEndMs < now }
            else -> mGroups
        }
        if (mSortIndex == 1) {
            // Puts the higher getIsTop first, then orders by groupName. sortedWith is stable, so
            // classes that compare equal keep the view model's order.
            shown = shown.sortedWith(compareByDescending<TeacherGroupEntity> { it.getIsTop() }.thenBy { it.groupName })
        }
        when (val adapter = mAdapter) {
            is TMyClassAdapter -> adapter.setData(shown)
            is PhoneClassAdapter -> adapter.setData(shown)
        }
        if (shown.isEmpty()) {
            // Two empty texts: the view model's text when the user has no classes at all, and the
            // no-result text when the filter hides every class.
            mStateLayout.showEmpty(if (mGroups.isEmpty()) mGroupModel.getClassEmptyDsc() else getString(R.string.filter_no_result_pad))
        } else {
            mStateLayout.showContent()
        }
        if (mMasterListener?.isTwoPane() == true) {
            // On a pad the detail pane is told as well: showEmpty when the user has no classes,
            // else filterEmpty with whether any row is shown.
            if (mGroups.isEmpty()) mMasterListener?.showEmpty() else mMasterListener?.filterEmpty(shown.isNotEmpty())
        }
    }

    private fun showSort(anchor: View) {
        val names = resources.getStringArray(R.array.class_sort_names)
        ClassSortPopWindow(requireContext()) { position ->
            mSortIndex = position
            showGroups()
        }.apply {
            // Marks the current sort. The callback above stores the pick and redraws.
            setData(names.mapIndexed { index, name -> ClassSortBean(name, index == mSortIndex) })
            showAsDropDown(anchor)
        }
    }

    private fun showSearch() {
        // A selection goes to openClass with the student id as the search key. The add action
        // calls this fragment's onAdd, so a subclass's add action applies here too.
        val search = ClassSearchFragment(getString(R.string.class_search_class_tip), -1, 0, 0, 2, 1,
            object : ClassSearchFragment.Listener {
                override fun onSelect(studentId: String, group: TeacherGroupEntity) {
                    openClass(studentId, group)
                }

                override fun onAdd() {
                    this@TClassListFragment.onAdd()
                }
            })
        val master = mMasterListener
        // With any host listener, the search becomes the host's sub page. Otherwise it is stacked
        // in class_list_sub_page, so back removes it.
        if (master != null) {
            master.showSubPage(search)
        } else {
            childFragmentManager.beginTransaction().add(R.id.class_list_sub_page, search).addToBackStack(null).commit()
        }
    }

    private fun onRowClick(group: TeacherGroupEntity, viewId: Int, searchKey: String?) {
        when (viewId) {
            R.id.hold_top -> mGroupModel.holdClassTop(context, group)
            R.id.setting_alias -> SettingClassAliasDialog(requireContext(), object : SettingClassAliasDialog.Listener {
                override fun onConfirm(id: Int, name: String?) {
                    mGroupModel.setClassAlias(id, name)
                    // Also changes the alias in the shown entity, so the row shows the new name at
                    // once without waiting for a reload.
                    group.groupAlias = name
                    mAdapter.notifyDataSetChanged()
                }
            }).apply {
                setClassInfo(group.id, group.groupName, group.groupAlias)
                show()
            }
            // canOperaClass decides whether the sheet shows its owner-only rows. The sheet without
            // them opens at 154 dp instead of 234 dp.
            R.id.more_image -> TeacherClassOperationDialog(context, group, mGroupModel.canOperaClass(group)).apply {
                setListener(object : TeacherClassOperationDialog.Listener {
                    override fun onTop(bean: TeacherGroupEntity?) = mGroupModel.holdClassTop(context, bean)
                    // The alias item reuses this method's alias branch, so both paths open the
                    // same dialog.
                    override fun onSettingAlias(bean: TeacherGroupEntity?) = onRowClick(group, R.id.setting_alias, null)
                })
                setLocationAndHeight(if (mGroupModel.canOperaClass(group)) 234 else 154)
            }
            else -> openClass(searchKey ?: "", group)
        }
    }

    private fun openClass(searchKey: String, group: TeacherGroupEntity) {
        val master = mMasterListener
        // A master listener that is not two-pane falls through to the activity, the same as having
        // no listener.
        if (master != null && master.isTwoPane()) {
            // Clears any sub page, such as an open search, before the detail pane switches class.
            master.showSubPage(null)
            master.changeItemDetail(searchKey, group)
        } else {
            // The detail activity is started by class name, and it reads the class under
            // CLASS_MESSAGE.
            startActivity(Intent().setClassName(requireContext(), DETAIL_ACTIVITY)
                .putExtra(CLASS_MESSAGE, group)
                .putExtra("search_key", searchKey))
        }
    }
}

/** The class under the key AClassPhoneDetailContainerActivity.CLASS_MESSAGE (the class detail passes it on). */
private const val CLASS_MESSAGE = "class_message"

/** The phone's class detail, named so that the list does not need the detail's classes to build. */
private const val DETAIL_ACTIVITY = "com.briretix.student.lib.clazz.info.AClassPhoneDetailContainerActivity"
