/*
 * Opens one page of the navigation graph nav_pages: the intent's NAV_ID names the destination
 * (fragment_web, a web page at the extra "url"; fragment_homework, the homework page at
 * "url_homework"), and the intent's extras are the destination's arguments.
 */
package cn.briretix.yxt.base.navigation

import android.os.Bundle
import android.widget.FrameLayout
import androidx.navigation.fragment.NavHostFragment
import cn.briretix.yxt.base.R
import cn.briretix.yxt.base.activity.CommonWebFragment
import cn.briretix.yxt.base.base.BaseActivity

class NavgationActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        container.id = R.id.fragment_container
        setContentView(container)
        val host = NavHostFragment()
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, host)
            .setPrimaryNavigationFragment(host).commitNow()
        val graph = host.navController.navInflater.inflate(R.navigation.nav_pages)
        graph.setStartDestination(intent.getIntExtra("NAV_ID", R.id.fragment_web))
        val args = intent.extras ?: Bundle()
        // the web page reads its address under the web fragment's own key
        args.putString(CommonWebFragment.WEB_VIEW_URL, intent.getStringExtra("url"))
        host.navController.setGraph(graph, args)
    }
}
