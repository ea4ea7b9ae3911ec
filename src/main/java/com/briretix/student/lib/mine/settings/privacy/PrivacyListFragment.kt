/*
 * Shows a screen with two privacy rows and a back button. Each row opens PrivacyContentActivity
 * with a different integer code: 2 for ll__privacy and 1 for ll__user_privacy. The back button
 * finishes the host activity. The layout is inflated in onCreateView, and the click handlers are
 * attached afterwards in onViewCreated.
 */
package com.briretix.student.lib.mine.settings.privacy

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.briretix.yxt.base.base.BaseWebViewFragment

import com.briretix.student.lib.R
import com.briretix.student.lib.login.privacy.PrivacyContentActivity

class PrivacyListFragment : BaseWebViewFragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.ll__privacy)?.setOnClickListener {
            // Context is null once the fragment is detached, so a late click does nothing.
            context?.let {
                PrivacyContentActivity.showPrivacy(it, PrivacyContentActivity.PRIVACY_TYPE)
            }
        }
        view.findViewById<View>(R.id.ll__user_privacy)?.setOnClickListener {
            context?.let {
                PrivacyContentActivity.showPrivacy(it, PrivacyContentActivity.USER_TYPE)
            }
        }
        view.findViewById<View>(R.id.bt_back)?.setOnClickListener {
            activity?.finish()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_privacy_list, container, false)
    }


}
