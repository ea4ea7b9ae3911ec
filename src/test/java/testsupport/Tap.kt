/*
 * Shared by the tests: presses a view as a user does. A user can press only a view that is shown,
 * has a size, has its centre on the screen (scrolled to), shows a word or a picture (itself or its
 * children) and does not lie under another view that takes touches at its centre; tap() fails
 * otherwise. It then clicks the view, or, for a list row that takes no clicks itself, its list's
 * item; a view that is not enabled takes the touch and does nothing. With -Dtap.pictures=DIR (and
 * -Drobolectric.graphicsMode=NATIVE) it first saves a picture of the view's window there, so that
 * the screens the tests press can be looked at.
 */
package testsupport

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CompoundButton
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import org.robolectric.Shadows.shadowOf

fun tap(view: View): Boolean {
    val name = nameOf(view)
    if (view.rootView.isLayoutRequested) shadowOf(Looper.getMainLooper()).idle()
    if (!view.isShown) throw AssertionError("$name is not shown")
    if (view.width <= 0 || view.height <= 0) throw AssertionError("$name has no size (${view.width}x${view.height})")
    if (!showsSomething(view)) throw AssertionError("$name shows no word or picture")
    val at = IntArray(2).also { view.getLocationInWindow(it) }
    val x = at[0] + view.width / 2
    val y = at[1] + view.height / 2
    val onScreen = Rect()
    if (!view.getGlobalVisibleRect(onScreen) || !onScreen.contains(x, y)) throw AssertionError("$name is off the screen")
    val taker = touchTaker(view.rootView, x, y)
    if (taker != null && !isWithin(taker, view) && !isWithin(view, taker)) {
        throw AssertionError("$name lies under ${nameOf(taker)}")
    }
    picture(view.rootView, name)
    if (!view.isEnabled) return false
    val list = view.parent as? AdapterView<*>
    if (list != null && !view.isClickable) {
        val position = list.getPositionForView(view)
        return list.performItemClick(view, position, list.getItemIdAtPosition(position))
    }
    return view.performClick()
}

/** Taps a row once its list is scrolled to it, as a user scrolls to a row below the screen. */
fun tapScrolledTo(row: View) {
    shadowOf(Looper.getMainLooper()).idle()
    row.requestRectangleOnScreen(Rect(0, 0, row.width, row.height), true)
    tap(row)
}

private fun showsSomething(view: View): Boolean = when {
    view.visibility != View.VISIBLE -> false
    view is TextView -> !view.text.isNullOrBlank() || (view.text.isNullOrEmpty() && !view.hint.isNullOrBlank())
        || view.compoundDrawables.any { it != null } || view is CompoundButton
    view is ImageView -> view.drawable != null
    view is ViewGroup -> (0 until view.childCount).any { showsSomething(view.getChildAt(it)) }
    view is ProgressBar -> true
    else -> view.javaClass != View::class.java
        || view.background.let { it != null && !(it is ColorDrawable && it.alpha == 0) }
}

/** The view that takes a touch at window point (x, y), found the way a ViewGroup hands on touches. */
private fun touchTaker(view: View, x: Int, y: Int): View? {
    if (view.visibility != View.VISIBLE) return null
    val at = IntArray(2).also { view.getLocationInWindow(it) }
    if (x < at[0] || y < at[1] || x >= at[0] + view.width || y >= at[1] + view.height) return null
    if (view is ViewGroup) {
        val children = (0 until view.childCount).map { view.getChildAt(it) }.sortedBy { it.z }
        for (child in children.asReversed()) touchTaker(child, x, y)?.let { return it }
    }
    val takesTouches = view.isClickable || view.isLongClickable || touchListenerOf(view) != null ||
        view is AdapterView<*> || view is RecyclerView || view is ScrollView || view is HorizontalScrollView ||
        view is NestedScrollView
    return view.takeIf { takesTouches }
}

private fun touchListenerOf(view: View): Any? {
    val info = View::class.java.getDeclaredField("mListenerInfo").apply { isAccessible = true }.get(view) ?: return null
    return info.javaClass.getDeclaredField("mOnTouchListener").apply { isAccessible = true }.get(info)
}

private fun isWithin(inner: View, outer: View): Boolean {
    var v: Any? = inner
    while (v is View) {
        if (v === outer) return true
        v = v.parent
    }
    return false
}

private fun nameOf(view: View): String {
    val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
    return view.javaClass.simpleName + (id?.let { " $it" } ?: "")
}

private var pictures = 0

/** Saves a picture of [window] under -Dtap.pictures, when it is set. */
fun picture(window: View, name: String) {
    val dir = System.getProperty("tap.pictures") ?: return
    val bitmap = Bitmap.createBitmap(maxOf(window.width, 1), maxOf(window.height, 1), Bitmap.Config.ARGB_8888)
    window.draw(Canvas(bitmap))
    val file = File(dir, "${++pictures}-${name.replace(' ', '-')}.png")
    file.parentFile.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}
