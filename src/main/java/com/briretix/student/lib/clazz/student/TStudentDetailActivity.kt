/*
 * Full-screen activity that hosts TStudentInfoFragment, passing the launching intent's extras to
 * it as arguments, and closes with a slide animation when the cl_full area is tapped. Immersive
 * mode is applied in onCreate and again on every onResume.
 */
package com.briretix.student.lib.clazz.student

import android.os.Bundle
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout

import cn.briretix.yxt.base.base.BaseWebViewActivity
import cn.briretix.yxt.commonui.util.FragmentUtils

import com.briretix.student.lib.R
import com.briretix.student.lib.R.id as ViewId

class TStudentDetailActivity : BaseWebViewActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_group_list)
        val studentInfoFragment = TStudentInfoFragment()
        studentInfoFragment.arguments = intent.extras

        // On recreation the fragment manager restores the fragment itself, so the replace runs
        // only on first creation.
        if (savedInstanceState == null) {
            FragmentUtils.replace(supportFragmentManager, ViewId.cl_pad_continer, studentInfoFragment)
        }

        findViewById<ConstraintLayout>(ViewId.cl_full).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }

        hideSystemUI()
    }

    override fun onResume() {
        super.onResume()
        // System UI flags can be reset when another window takes over, so they are set again on
        // each return.
        hideSystemUI()
    }

    private fun hideSystemUI() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

}
