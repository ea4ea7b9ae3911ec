/*
 * One page of a custom organisation's home: the module a grid tile (or a notification) opens,
 * named by its page key ("page_class", "page_classroom", "page_homework", "page_course", ...).
 * The page shows the main screen's section for that module; a page whose screen is not in the
 * build closes again.
 */
package com.briretix.student.lib.app.ai

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import cn.briretix.yxt.util.logger.YXTLog
import com.briretix.student.lib.R
import com.briretix.student.lib.app.MainActivity

class CustomSecondaryActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_secondary)
        if (savedInstanceState != null) {
            return
        }
        val page = intent.getStringExtra(EXTRA_PAGE)
        val className = PAGE_SECTIONS[page]?.let { MainActivity.sectionClassName(it) }
        val screen = className?.let {
            try {
                Class.forName(it, false, classLoader)
            } catch (e: ClassNotFoundException) {
                null
            }
        }
        if (screen == null) {
            YXTLog.e(TAG, "no screen for page $page ($className)")
            finish()
            return
        }
        if (!Fragment::class.java.isAssignableFrom(screen)) {
            startActivity(Intent(this, screen))
            finish()
            return
        }
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, screen.name)
        fragment.arguments = intent.extras
        supportFragmentManager.beginTransaction().replace(R.id.fl_custom_page, fragment, page).commitNow()
    }

    companion object {
        private const val TAG = "CustomSecondaryActivity"
        const val EXTRA_PAGE = "extra_page"

        /** Page key -> the main screen's section it shows. */
        val PAGE_SECTIONS = mapOf(
            "page_class" to MainActivity.SECTION_CLASS,
            "page_classroom" to MainActivity.SECTION_LIVE,
            "page_homework" to MainActivity.SECTION_HOMEWORK,
            "page_course" to MainActivity.SECTION_COURSE,
            "page_mini" to MainActivity.SECTION_MINI,
            "page_teaching" to MainActivity.SECTION_TEACHING,
            "page_datacenter" to MainActivity.SECTION_DATA,
            "page_market" to MainActivity.SECTION_SHOP,
            "page_train" to MainActivity.SECTION_EXERCISE
        )

        @JvmStatic
        fun toAiPage(context: Context, page: String) {
            val intent = Intent(context, CustomSecondaryActivity::class.java)
            intent.putExtra(EXTRA_PAGE, page)
            if (context !is android.app.Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
