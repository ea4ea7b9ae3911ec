/*
 * Hosts the my-downloads screen: a title bar with an optional back arrow and a manage toggle, a
 * tab strip bound to a non-swipeable ViewPager2, and a bottom bar. The sub-pages are built once
 * when the fragment is constructed: a course list for student logins only, then the file list.
 * Sub-page listeners report list sizes, selection counts and storage events back here, and those
 * reports update the manage button and the bottom bar. The manage button flips a shared selecting
 * flag, which refreshStatus pushes to the title, the tabs, the current sub-page and the bottom
 * bar. While selecting, tab changes are reverted.
 */
package com.briretix.student.lib.download.my

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import cn.briretix.yxt.base.base.BaseWebViewFragment
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.system.DeviceUtil

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.briretix.student.lib.R
import com.briretix.student.lib.download.my.course.DownloadCourseListFragment
import com.briretix.student.lib.download.my.file.DownloadFileListFragment

/**
 * 我的下载页
 */
class MyDownloadFragment : BaseWebViewFragment() {


    companion object {

        private const val EXTRA_SHOW_BACK_ARROW = "extra_show_back_arrow"


        /**
         * Starts FragmentContainerActivity through the given result launcher so the caller can
         * receive a result. The extras ask for no title bar and name the page to show, and
         * initBackBtn reads the back-arrow key from the arguments.
         */
        fun launchActivityFrom(activity: Activity, launcher: ActivityResultLauncher<Intent>, showBackBtn: Boolean = false) {
            val intent = Intent(activity, FragmentContainerActivity::class.java)
            intent.putExtra("no_title_bar", true)
            intent.putExtra("fragment_content", "my_download")
            intent.putExtra(EXTRA_SHOW_BACK_ARROW, showBackBtn)

            launcher.launch(intent)
        }

        /**
         * Builds the same intent as the launcher overload but starts it with startActivity, so no
         * result comes back to the caller.
         */
        fun launchActivityFrom(activity: Activity, showBackBtn: Boolean = false) {
            val intent = Intent(activity, FragmentContainerActivity::class.java)
            intent.putExtra("no_title_bar", true)
            intent.putExtra("fragment_content", "my_download")
            intent.putExtra(EXTRA_SHOW_BACK_ARROW, showBackBtn)

            activity.startActivity(intent)
        }

    }

    private lateinit var mManageBtn: TextView
    private lateinit var mTlTabs: TabLayout
    private lateinit var mTitle: TextView

    /**
     * True while the page is in selection mode. Only the manage button toggles it; the tab
     * listener and the sub-page onListLoaded callbacks read it.
     */
    private var mSelecting = false

    private lateinit var mViewPager: ViewPager2

    /**
     * A fragment's index in this list is the tab position that selectedTabPosition indexes
     * everywhere. It must match the tab-name order in bindingTabAndViewPager, which uses the same
     * isStudent check. For a student, 0 is courses and 1 is files; otherwise 0 is files.
     */
    val mFragmentList = ArrayList<MyDownloadSubFragment>()


    /**
     * Runs at construction, before any view exists, so mBottomBar and mManageBtn are only reached
     * later, when the sub-pages call their listeners after onCreateView has assigned those fields.
     */
    init {
        //仅学生需要下载课程列表
        if (LoginRespUtil.isStudent()) {
            mFragmentList.add(buildCourseListFragment())
        }
        mFragmentList.add(buildFileListFragment())
    }


    /**
     * Out-of-space marks the bottom bar storage as insufficient, and completion or deletion makes
     * the bar recompute free space. Selection counts are forwarded unchanged so the bar can show
     * them.
     */
    private fun buildCourseListFragment(): MyDownloadSubFragment {
        val fragment = DownloadCourseListFragment()
        fragment.setListener(object : DownloadCourseListFragment.Listener {
            override fun onDownloadErrorNotEnoughSpace() {
                //下载失败，空间不足
                mBottomBar.setStorageInsufficient()
            }

            override fun onDownloadComplete() {
                //下载完成
                mBottomBar.refreshAvailableStorageSpace()
            }

            override fun onDeleteSuccess() {
                //删除
                mBottomBar.refreshAvailableStorageSpace()
            }

            override fun onSelectChanged(selectNumber: Int, listSize: Int) {
                mBottomBar.onSelectChanged(selectNumber, listSize)
            }

            // While selecting, the manage button stays visible so the user can always cancel, even
            // if the list empties. Otherwise it tracks the list size: size 3 shows it and size 0
            // hides it.
            override fun onListLoaded(listSize: Int) {
                if (mSelecting) {
                    mManageBtn.visibility = View.VISIBLE
                } else {
                    mManageBtn.visibility = when {
                        listSize > 0 -> View.VISIBLE
                        else -> View.GONE
                    }
                }
            }

        })
        return fragment
    }


    /**
     * Only selection and load events are wired here, so file-list activity never triggers a
     * storage refresh on the bottom bar.
     */
    private fun buildFileListFragment(): MyDownloadSubFragment {
        val fragment = DownloadFileListFragment()
        fragment.setListener(object : DownloadFileListFragment.Listener {
            override fun onSelectChanged(selectNumber: Int, listSize: Int) {
                mBottomBar.onSelectChanged(selectNumber, listSize)
            }

            override fun onListLoaded(listSize: Int) {
                if (mSelecting) {
                    mManageBtn.visibility = View.VISIBLE
                } else {
                    mManageBtn.visibility = when {
                        listSize > 0 -> View.VISIBLE
                        else -> View.GONE
                    }
                }
            }

        })
        return fragment
    }


    /**
     * The last tab accepted while idle. It is the target to jump back to when a tab is picked
     * during selection mode.
     */
    private var currentTabIndex = 0

    /**
     * Tabs and pager must both exist before the mediator binds them. The bottom bar is found last,
     * and its listener routes actions to whichever tab is current.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.download_fragment_my_download, container, false)

        changeTitleByPad(rootView)


        initBackBtn(rootView)

        mTitle = rootView.findViewById(R.id.my_download_fragment_title)

        initManageBtn(rootView)

        initTabLayout(rootView)

        initViewPager(rootView)

        bindingTabAndViewPager()

        initBottomBar(rootView)

        return rootView
    }

    private fun initBackBtn(rootView: View) {
        val back = rootView.findViewById<View>(R.id.rl_back)
        back.setOnClickListener {
            activity?.finish()
        }
        // Missing arguments and a missing key both count as false, so the back arrow is hidden by
        // default.
        back.visibility = when (arguments?.getBoolean(EXTRA_SHOW_BACK_ARROW, false) == true) {
            true -> View.VISIBLE
            else -> View.GONE
        }
    }

    private fun initManageBtn(rootView: View) {
        mManageBtn = rootView.findViewById(R.id.my_download_fragment_manager)
        mManageBtn.setOnClickListener {
            mSelecting = !mSelecting
            refreshStatus(mSelecting)
        }
    }

    /**
     * Applies one mode to the whole page. In selection mode the title asks for courses only when
     * tab 0 is current and the user is a student, since only then is tab 0 the course list; every
     * other case asks for files.
     */
    private fun refreshStatus(selecting: Boolean) {

        //标题
        when (selecting) {
            true ->
                when (mTlTabs.selectedTabPosition == 0 && LoginRespUtil.isStudent()) {
                    true -> mTitle.setText(R.string.download_select_course)
                    false -> mTitle.setText(R.string.download_select_file)
                }
            false ->
                mTitle.setText(R.string.my_download)

        }

        //管理按钮
        when (selecting) {
            true -> {
                mManageBtn.setText(R.string.commonui_cancel)
                mManageBtn.visibility = View.VISIBLE
            }
            // Returning to idle recomputes the button from the current sub-page's list size,
            // because selection mode had forced it visible.
            false -> {
                mManageBtn.setText(R.string.download_my_download_manager)
                mFragmentList[mTlTabs.selectedTabPosition].apply {
                    mManageBtn.visibility = when (this.getListSize() > 0) {
                        true -> View.VISIBLE
                        false -> View.GONE
                    }
                }

            }
        }


        //Tab条
        mTlTabs.visibility = when {
            // A single tab, as for non-students, hides the strip entirely.
            mTlTabs.tabCount <= 1 -> View.GONE
            else -> View.VISIBLE
        }

        //通知
        mFragmentList[mTlTabs.selectedTabPosition].setStatus(selecting)

        //底部
        mBottomBar.setStatus(selecting)
    }


    private fun initTabLayout(rootView: View) {
        mTlTabs = rootView.findViewById(R.id.tl_tabs)
        mTlTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

            // TabLayout has already moved to the new tab when this fires. While selecting, the tab
            // at currentTabIndex is selected again to undo the move. Tab styling is left untouched
            // in this branch, and onTabUnselected skips it while selecting too, so the highlight
            // stays on the held tab.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (mSelecting) {
                    //选择中，不允许切换
                    mManageBtn.visibility = View.VISIBLE
                    mTlTabs.selectTab(mTlTabs.getTabAt(currentTabIndex))
                } else {
                    //闲置中，允许切换

                    updateTabStyle(tab, true)

                    // selectedTabPosition already points at the new tab, so that page's list size
                    // decides the manage button. Switching to an empty file list, for example,
                    // hides it.
                    val subFragment = mFragmentList[mTlTabs.selectedTabPosition]
                    mManageBtn.visibility =
                            when (subFragment.getListSize() <= 0) {
                                true -> View.GONE
                                false -> View.VISIBLE
                            }
                    currentTabIndex = mTlTabs.selectedTabPosition
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                if (!mSelecting) {
                    updateTabStyle(tab, false)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    private fun initViewPager(rootView: View) {
        mViewPager = rootView.findViewById(R.id.my_download_fragment_view_pager2)
        // The adapter returns the fragments already held in mFragmentList rather than creating new
        // ones, so the listeners attached at construction stay in effect.
        mViewPager.adapter = object : FragmentStateAdapter(this@MyDownloadFragment) {
            override fun getItemCount(): Int {
                return mFragmentList.size
            }

            override fun createFragment(position: Int): Fragment {
                return mFragmentList[position]
            }
        }
        // With swiping off, pages change only through tab selection, which the tab listener can
        // veto during selection mode.
        mViewPager.isUserInputEnabled = false
    }

    /**
     * Names are added in the same student-dependent order as mFragmentList, so tabNames[position]
     * labels the matching page.
     */
    private fun bindingTabAndViewPager() {
        val tabNames = ArrayList<String>()
        if (LoginRespUtil.isStudent()) {
            tabNames.add(getString(R.string.general_tlm))
        }
        tabNames.add(getString(R.string.download_my_download_file))


        TabLayoutMediator(mTlTabs, mViewPager) { tab, position ->
            // Styling each tab here
            val customView = layoutInflater.inflate(R.layout.layout_my_download_tab, mTlTabs, false)
            val tvText = customView.findViewById<TextView>(R.id.tv_text)
            val viewIndicator = customView.findViewById<View>(R.id.view_indicator)

            // Set text
            tvText.text = tabNames[position]
            // Pad 下 Tab 字体大小适配
            if (DeviceUtil.isPad()) {
                // The pad text size is 16dp turned into whole pixels, with 0.5 added before
                // truncation. At density 2.0 this gives 32.5, which becomes 32 px.
                tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (resources.displayMetrics.density * 16F + 0.5F).toInt().toFloat())
                tvText.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }

            // Set initial color for the first tab
            if (position == 0) {
                // Only position 0 gets the selected look here because the pager starts on page 0.
                // Other tabs change look only when updateTabStyle runs on selection.
                if (DeviceUtil.isPad()) {
                    context?.let { tvText.setTextColor(it.getColor(R.color.color_text_title_pad)) }
                } else {
                    context?.let { tvText.setTextColor(it.getColor(R.color.color_text_title)) }
                }
                viewIndicator.background = AppCompatResources.getDrawable(requireContext(), R.drawable.bg_radius_1dp_primary)
            }

            // Set the custom view for the tab
            tab.customView = customView
            // The tab id is set to its position, matching the index used for mFragmentList.
            tab.id = position
        }.attach()
        mTlTabs.visibility = when {
            mTlTabs.tabCount <= 1 -> View.GONE
            else -> View.VISIBLE
        }

    }

    /**
     * A selected tab gets the title colour and the primary indicator; an unselected tab gets the
     * placeholder colour and no indicator. A tab without a custom view is left as it is.
     */
    private fun updateTabStyle(tab: TabLayout.Tab?, isSelected: Boolean) {
        tab?.customView?.apply {
            val tvText = findViewById<TextView>(R.id.tv_text)
            val viewIndicator = findViewById<View>(R.id.view_indicator)
            if (isSelected) {
                tvText.setTextColor(requireContext().getColor(R.color.color_text_title))
                viewIndicator.background = AppCompatResources.getDrawable(requireContext(),R.drawable.bg_radius_1dp_primary)
            } else {
                this@MyDownloadFragment.context?.let { tvText.setTextColor(it.getColor(R.color.color_text_placeholder)) }
                viewIndicator.background = null
            }
        }
    }

    private lateinit var mBottomBar: MyDownloadBottomBar

    /**
     * Select-all and batch delete are sent to the sub-page of the current tab. The count returned
     * by onSelectAll is passed back to the bar.
     */
    private fun initBottomBar(rootView: View) {
        mBottomBar = rootView.findViewById(R.id.course_list_bottom_bar)
        mBottomBar.setListener(object : MyDownloadBottomBar.Listener {
            override fun onSelectAll(isSelect: Boolean): Int {
                return mFragmentList[mTlTabs.selectedTabPosition].onSelectAll(isSelect)
            }

            override fun onBatchDelete() {
                mFragmentList[mTlTabs.selectedTabPosition].onBatchDelete()
            }
        })
    }

    /**
     * On a pad, the title bar gets fresh full-width params with a 44dp height converted to pixels.
     * Because the params are new objects, any layout rules or margins set in the XML are replaced.
     */
    private fun changeTitleByPad(rootView: View) {
        if (DeviceUtil.isPad()) {
            val rlTitle = rootView.findViewById<RelativeLayout>(R.id.rl_title)
            val heightPx = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    44F,
                    resources.displayMetrics
            ).toInt()
            val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    heightPx
            )
            rlTitle.layoutParams = params
        }
    }

}
