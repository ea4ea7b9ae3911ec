/*
 * Knows the live-class screen that is open (the board's classroom), so that pages the board opens
 * can be laid over it. ensureRegistered starts following the app's activities.
 */
package cn.briretix.yxt.base.liveclass.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.briretix.plasoliveclassandroidsdk.newupime.FlutterUpimeActivity
import java.lang.ref.WeakReference

object LiveClassActivityTracker : Application.ActivityLifecycleCallbacks {
    /** The application followed; a new one (as each test has) is followed afresh. */
    private var registeredOn: WeakReference<Application>? = null
    private var liveClassActivity: WeakReference<FragmentActivity>? = null

    fun ensureRegistered(context: Context) {
        val application = context.applicationContext as? Application ?: return
        if (registeredOn?.get() === application) return
        application.registerActivityLifecycleCallbacks(this)
        registeredOn = WeakReference(application)
    }

    /** The open classroom, null when none is or it is finishing. */
    fun getLiveClassActivity(): FragmentActivity? =
        liveClassActivity?.get()?.takeUnless { it.isFinishing || it.isDestroyed }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is FlutterUpimeActivity) liveClassActivity = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (liveClassActivity?.get() === activity) liveClassActivity = null
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
