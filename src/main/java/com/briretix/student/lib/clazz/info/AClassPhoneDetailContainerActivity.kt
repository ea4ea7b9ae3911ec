/*
 * Phone host for the class detail container: it inflates activity_class_detail and, on first
 * creation only, places an AClassDetailContainerFragment into cl_container with the intent extras
 * as its arguments.
 */
package com.briretix.student.lib.clazz.info

import android.os.Bundle
import cn.briretix.yxt.base.base.BaseWebViewActivity
import cn.briretix.yxt.commonui.util.FragmentUtils
import com.briretix.student.lib.R
import com.briretix.student.lib.R.id as ViewId

class AClassPhoneDetailContainerActivity : BaseWebViewActivity() {

    companion object {
        private val TAG: String = AClassPhoneDetailContainerActivity::class.java.simpleName

        /**
         * Key under which the class entity reaches AClassDetailContainerFragment;
         * AClassMasterFragmentPad uses the same key for its detail bundle.
         */
        const val CLASS_MESSAGE = "class_message"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_detail)
        if (savedInstanceState == null) {
            val detailFragment = AClassDetailContainerFragment()
            detailFragment.arguments = intent.extras
            FragmentUtils.replace(supportFragmentManager, ViewId.cl_container, detailFragment)
        }
    }
}
