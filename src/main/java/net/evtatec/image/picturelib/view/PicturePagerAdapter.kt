/*
 * Supplies `ViewPager2` pages from a nullable list, with one inflated `PhotoView` page per
 * element. The adapter does no binding itself. Each bind is forwarded with the holder, the
 * position and the element to a single callback, installed through `setOnBind` or the lambda
 * overload `onBind`.
 */
package net.evtatec.image.picturelib.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.github.chrisbanes.photoview.PhotoView

import net.evtatec.image.picturelib.R

class PicturePagerAdapter<E>(private val context: Context, private val list: List<E>?) :
    RecyclerView.Adapter<PicturePagerAdapter.MyViewHolder>() {

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: PhotoView? = null

        init {
            imageView = view.findViewById(R.id.image_content)
        }
    }

    /**
     * Only one callback is held, so a later `setOnBind` or `onBind` call replaces the earlier one.
     */
    private var ifOnBind: OnBind<in E>? = null

    fun interface OnBind<E> {
        fun onBind(holder: MyViewHolder, position: Int, data: E?)
    }

    fun setOnBind(if_onBind: OnBind<in E>) {
        this.ifOnBind = if_onBind
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_picture_preview, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // If no callback is set, pages keep the freshly inflated layout. A null list never reaches
        // `get`, because `getItemCount` then reports 0.
        ifOnBind?.onBind(holder, position, list?.get(position))
    }

    /**
     * Wraps a plain Kotlin lambda in an `OnBind` so callers can pass a trailing lambda.
     */
    fun onBind(l: (MyViewHolder, Int, E?) -> Unit) {
        setOnBind(OnBind<E> { holder, position, data ->
            l(
                holder,
                position,
                data
            )
        })
    }

    override fun getItemCount(): Int = list?.size ?: 0

}
