/*
 * A navigator for <visible_fragment> destinations: instead of replacing the current fragment, it
 * hides it and shows (or adds) the target, so fragments keep their state while another one is on
 * screen. A destination that is a DialogFragment is shown as a dialog over the host. The host
 * registers it before inflating its graph (SplashActivity for the privacy dialog).
 */
package cn.briretix.yxt.base.navigation

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator

@Navigator.Name("visible_fragment")
class VisibleFragmentNavigator(
    private val context: Context,
    private val manager: FragmentManager,
    private val containerId: Int
) : FragmentNavigator(context, manager, containerId) {

    /**
     * While the fragment manager's state is saved, nothing is committed or pushed, so the back
     * stack stays as it was; otherwise each entry is shown in order.
     */
    override fun navigate(entries: List<NavBackStackEntry>, navOptions: NavOptions?, navigatorExtras: Navigator.Extras?) {
        if (manager.isStateSaved) {
            return
        }
        for (entry in entries) {
            show(entry)
        }
    }

    /**
     * The back stack entry's id is the fragment tag, so two entries of the same destination get
     * separate fragments, and show and pop find each entry's own fragment.
     */
    private fun tagOf(entry: NavBackStackEntry) = entry.id

    private fun show(entry: NavBackStackEntry) {
        val destination = entry.destination as Destination
        val tag = tagOf(entry)
        // A fragment already under this tag is reused with its state; only a new instance gets the
        // entry's arguments, before it is added.
        var fragment: Fragment? = manager.findFragmentByTag(tag)
        if (fragment == null) {
            fragment = manager.fragmentFactory.instantiate(context.classLoader, destination.className)
            fragment.arguments = entry.arguments
        }
        // A dialog is shown only if not yet added, and the primary fragment is not hidden, so the
        // page below stays visible under it.
        if (fragment is DialogFragment) {
            if (!fragment.isAdded) {
                fragment.show(manager, tag)
            }
        } else {
            val transaction = manager.beginTransaction()
            // The current page is hidden, not removed, so it keeps its view and state for when it
            // is shown again.
            manager.primaryNavigationFragment?.let { transaction.hide(it) }
            if (fragment.isAdded) {
                transaction.show(fragment)
            } else {
                transaction.add(containerId, fragment, tag)
            }
            // The target becomes primary, so the next navigate hides it and a pop can tell which
            // page is on screen.
            transaction.setPrimaryNavigationFragment(fragment)
            transaction.setReorderingAllowed(true)
            transaction.commitNow()
        }
        state.push(entry)
    }

    /**
     * Removes popUpTo and every entry above it, dismissing dialogs and removing fragments in one
     * transaction.
     */
    override fun popBackStack(popUpTo: NavBackStackEntry, savedState: Boolean) {
        if (manager.isStateSaved) {
            return
        }
        val stack = state.backStack.value
        // Example: with stack [A, B, C] and popUpTo B, the fragments of B and C are dropped.
        val popped = stack.subList(stack.indexOf(popUpTo).coerceAtLeast(0), stack.size)
        val transaction = manager.beginTransaction()
        for (entry in popped) {
            val fragment = manager.findFragmentByTag(tagOf(entry)) ?: continue
            if (fragment is DialogFragment) {
                fragment.dismissAllowingStateLoss()
            } else {
                transaction.remove(fragment)
            }
        }
        // The entry just below popUpTo is shown again and made primary unless it is a dialog; when
        // popUpTo is at the bottom, getOrNull gives null and nothing is shown.
        val below = stack.getOrNull(stack.indexOf(popUpTo) - 1)
        below?.let { manager.findFragmentByTag(tagOf(it)) }?.takeIf { it !is DialogFragment }?.let {
            transaction.show(it)
            transaction.setPrimaryNavigationFragment(it)
        }
        transaction.commitNow()
        // The navigator state is updated only after the fragments have been committed.
        state.pop(popUpTo, savedState)
    }

    /**
     * The navigator keeps no saved state of its own.
     */
    override fun onSaveState(): Bundle? = null
}
