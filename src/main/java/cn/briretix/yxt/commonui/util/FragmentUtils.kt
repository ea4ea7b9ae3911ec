/*
 * Wraps single FragmentManager transactions for adding, replacing and showing fragments, always
 * with commitAllowingStateLoss so a commit after state is saved does not throw, although that
 * state may be lost. replace also schedules a delayed pass that forces the new fragment's view to
 * match its container's size. The helpers share no state.
 */
package cn.briretix.yxt.commonui.util

import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import cn.briretix.yxt.util.logger.YXTLog

object FragmentUtils {

    /**
     * Adding the new fragment and hiding the old one in a single transaction makes both take
     * effect together.
     */
    fun add(fragmentManager: FragmentManager, continerId:Int, destFragmet:Fragment, srcFragment:Fragment?){
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.add(continerId, destFragmet)
        srcFragment?.let {
            fragmentTransaction.hide(srcFragment)
        }

        fragmentTransaction.commitAllowingStateLoss()
    }

    fun replace(fragmentManager: FragmentManager?, continerId: Int, destFragmet: Fragment) {
        // A null manager is ignored, and no layout pass is scheduled.
        if (fragmentManager == null) return
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(continerId, destFragmet)
        fragmentTransaction.commitAllowingStateLoss()

        // After 400 ms on the main thread, if the fragment has a view, is attached, and its
        // container has a nonzero size, the view is measured with EXACTLY specs and laid out to
        // the container's size.
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                destFragmet.view?.let { view ->
                    destFragmet.activity?.let { activity ->
                        val container = activity.findViewById<View?>(continerId)
                        container?.let {
                            if (it.width > 0 && it.height > 0) {
                                val fragView = destFragmet.requireView()
                                val widthSpec = View.MeasureSpec.makeMeasureSpec(it.width, View.MeasureSpec.EXACTLY)
                                val heightSpec = View.MeasureSpec.makeMeasureSpec(it.height, View.MeasureSpec.EXACTLY)
                                fragView.measure(widthSpec, heightSpec)
                                fragView.layout(0, 0, fragView.measuredWidth, fragView.measuredHeight)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Failures in the forced layout are only logged, so a fragment that is detached in
                // the meantime does not crash the app.
                YXTLog.e("FragmentUtils", "Error forcing layout: ${e.message}")
            }
        }, 400)
    }

    fun show(fragmentManager: FragmentManager, destFragmet:Fragment){
        val fragmentTransaction = fragmentManager.beginTransaction()
        // Only shows the fragment; it must already have been added, for example through add and
        // then hidden.
        fragmentTransaction.show(destFragmet)

        fragmentTransaction.commitAllowingStateLoss()
    }

    fun addBack(fragmentManager: FragmentManager, continerId:Int, destFragmet:Fragment, srcFragment:Fragment?){
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.add(continerId, destFragmet)
        srcFragment?.let {
            fragmentTransaction.hide(srcFragment)
        }

        // Same as add, but the transaction goes onto the back stack, so Back removes destFragmet
        // and shows srcFragment again.
        fragmentTransaction.addToBackStack(null)

        fragmentTransaction.commitAllowingStateLoss()
    }
}
