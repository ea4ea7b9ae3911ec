/*
 * Shows a horizontally paged, zoomable preview of pictures. The constructor inflates a layout
 * containing a `ViewPager2`. `start` builds a `PicturePagerAdapter` whose bind callback sets
 * shared-element transition names, loads each image with Glide and forwards clicks. It then jumps
 * to the requested page and reports later page selections. The remaining methods refresh one page,
 * jump to a page, or read the current page index; all of them act on the adapter and pager that
 * `start` set up.
 */
package net.evtatec.image.picturelib.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide

import net.evtatec.image.picturelib.R
import net.evtatec.image.picturelib.model.PictureDataModel
import net.evtatec.image.picturelib.utils.Utils

class PreviewPictureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_preview_picture, this, true)
    }

    /**
     * This is looked up lazily, after the `init` inflation has added the pager to this view.
     */
    private val viewPager by lazy { findViewById<ViewPager2>(R.id.view_pager_content) }

    /**
     * This receives the index of the page whose image was tapped.
     */
    var onClick: ((Int) -> Unit)? = null

    private var pagerAdapter: PicturePagerAdapter<PictureDataModel>? = null

    /**
     * `index` is both the page to open and the page that receives the "CONTENT" transition name.
     * `onPageChange` is called with each newly selected position.
     */
    fun start(index: Int, data: List<PictureDataModel>, onPageChange: ((Int) -> Unit)?) {
        pagerAdapter = PicturePagerAdapter(context, data)
        pagerAdapter?.onBind { holder, i, model ->
            holder.imageView?.let { itemView ->
                // The page opened at start gets the shared-element transition name
                (if (i == index) {
                    // For example, with `index` 2, page 2's image is named "CONTENT" and page 0's
                    // is named "index0". The pager itself is renamed to "-1" so it does not share
                    // a name with the image.
                    ViewCompat.setTransitionName(holder.imageView!!, "CONTENT")
                    ViewCompat.setTransitionName(viewPager, "-1")
                } else {
                    ViewCompat.setTransitionName(holder.imageView!!, "index${i}")
                })
                holder.imageView!!.invalidate()
                // The Glide load is posted to run later on the UI thread, not during binding.
                // `cropUrl` is preferred over `url`, and an empty string is used when both are
                // null.
                holder.imageView!!.post {
                    (model?.cropUrl ?: model?.url ?: "")
                        .let(Utils::urlFromFile)
                        .let {
                            Glide.with(itemView.context)
                                .load(it)
                                .fitCenter()
                        }
                        .into(holder.imageView!!)
                }
                itemView.setOnClickListener {
                    onClick?.invoke(i)
                }
            }
        }
        // Assigning the adapter before the last `setCurrentItem` lets the jump to `index` land on
        // an existing page, without animation.
        viewPager.apply {
            setCurrentItem(index, false)
            adapter = pagerAdapter
            setCurrentItem(index, false)
            // Each call to `start` registers its own page-change callback on the same pager.
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    onPageChange?.invoke(position)
                }
            })
        }
    }

    fun notifyItemChanged(index: Int) {
        pagerAdapter?.notifyItemChanged(index)
    }

    fun changeCurrentPage(index: Int) {
        viewPager.setCurrentItem(index, false)
    }

    /**
     * This reports the pager's current position, which is 0 before any page has been selected.
     */
    fun getCurrentPageIndex() = viewPager.currentItem

}
