/*
 * A full-screen picture viewer built in code: show lays out a black column of title, picture and
 * save label, makes it the dialog's content and loads the current picture with Glide. index is the
 * only navigation state. A tap on the picture advances it in a loop and reloads, and save fetches
 * the picture at that same index as a bitmap and puts it into MediaStore. setEnableDownload must
 * be called before show, because show reads the flag to set the save label's visibility.
 */
package cn.briretix.yxt.base.image.preview

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.briretix.yxt.base.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Shows pictures full screen, one at a time from the given one (a tap on the picture goes to the
 * next), under a title; with download enabled, "save" puts the picture shown into the gallery.
 */
class PicturePreviewDialog(private val activity: Activity, themeResId: Int) : Dialog(activity, themeResId) {

    private var enableDownload = false
    private var urls: List<String> = emptyList()
    private var index = 0
    /**
     * These three views are made once and reused by every call to show, so show first detaches
     * them from their old parents. Adding a view that still has a parent throws.
     */
    private val imageView = ImageView(activity)
    private val titleView = TextView(activity).apply { setTextColor(Color.WHITE); gravity = Gravity.CENTER }
    private val saveView = TextView(activity).apply { setTextColor(Color.WHITE); setText(R.string.fast_live_save_picture) }

    fun setEnableDownload(enable: Boolean) {
        enableDownload = enable
    }

    fun show(index: Int, urls: List<String>, title: String?) {
        if (urls.isEmpty()) {
            return
        }
        this.urls = urls
        // Clamps the start position. With three urls, 5 becomes 2 and -1 becomes 0. urls is not
        // empty here, so size - 1 is at least 0.
        this.index = index.coerceIn(0, urls.size - 1)
        titleView.text = title ?: ""
        saveView.visibility = if (enableDownload) View.VISIBLE else View.GONE
        (titleView.parent as? ViewGroup)?.removeView(titleView)
        (imageView.parent as? ViewGroup)?.removeView(imageView)
        (saveView.parent as? ViewGroup)?.removeView(saveView)
        setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.BLACK)
            addView(titleView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // A height of 0 with weight 1 gives the picture all the height that the title and the
            // save label leave.
            addView(FrameLayout(activity).apply { addView(imageView) }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(saveView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.END })
        })
        // A dialog window wraps its content by default, so this stretches it to the whole screen.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        imageView.setOnClickListener {
            // Wraps round: with three urls, index 2 goes back to 0.
            this.index = (this.index + 1) % this.urls.size
            load()
        }
        saveView.setOnClickListener { save() }
        load()
        show()
    }

    private fun load() {
        Glide.with(activity).load(urls[index]).into(imageView)
    }

    private fun save() {
        // The url is read when save is tapped, so the picture shown at that moment is saved. Its
        // last path segment becomes the gallery title, so .../p/a.jpg gives a.jpg.
        val url = urls[index]
        Glide.with(activity).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            // Glide calls this on the main thread once the bitmap is decoded.
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                MediaStore.Images.Media.insertImage(activity.contentResolver, resource, url.substringAfterLast('/'), null)
            }

            // Nothing keeps the bitmap after it is inserted, so there is nothing to release when
            // Glide clears the request.
            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }
}
