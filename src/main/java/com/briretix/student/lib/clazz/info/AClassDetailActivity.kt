/*
 * Hosts the class detail screen: onCreate inflates activity_group_list, picks the pad or
 * full-screen container, and on first creation only installs an AClassOnlyDetailFragment that
 * receives the launching intent's extras as its arguments. Immersive full-screen flags are applied
 * in onCreate and reapplied in onResume so the system bars stay hidden after the activity returns
 * to the foreground.
 */
package com.briretix.student.lib.clazz.info

import android.os.Bundle
import android.view.View
import cn.briretix.yxt.base.base.BaseWebViewActivity
import cn.briretix.yxt.commonui.util.FragmentUtils
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.R
import com.briretix.student.lib.R.id as ViewId

/**
 * 班级信息/成员
 */
class AClassDetailActivity : BaseWebViewActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_list)
        // Pads use cl_pad_continer and phones use cl_full, both inside the same inflated layout.
        val layoutId = if (DeviceUtil.isPad()) {
            ViewId.cl_pad_continer
        } else {
            ViewId.cl_full
        }

        // On recreation the fragment manager restores the existing fragment, so it is only added
        // when there is no saved state.
        if (savedInstanceState == null) {
            val detailFragment = AClassOnlyDetailFragment()
            detailFragment.arguments = intent.extras
            FragmentUtils.replace(supportFragmentManager, layoutId, detailFragment)
        }
        hideSystemUI()
    }

    override fun onResume() {
        super.onResume()
        hideSystemUI()
    }
    private fun hideSystemUI() {
        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }
}
