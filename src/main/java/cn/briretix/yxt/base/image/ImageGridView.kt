/*
 * The pictures of a message, in a wrapping grid of square thumbnails: the pictures picked for a
 * new message (each with a remove mark when enableRemove is on) or those a message carries.
 */
package cn.briretix.yxt.base.image

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.util.system.DeviceUtil
import com.bumptech.glide.Glide

class ImageGridView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private val images = ArrayList<String>()

    /** Whether a tap on a picture removes it (a message being written). */
    var enableRemove = false

    /** The pictures shown, local paths or addresses. */
    val data: List<String>
        get() = images

    init {
        layoutManager = GridLayoutManager(context, if (DeviceUtil.isPad()) 6 else 4)
        adapter = object : Adapter<ViewHolder>() {
            override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): ViewHolder {
                val size = parent.width / (layoutManager as GridLayoutManager).spanCount
                val image = ImageView(parent.context)
                image.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, if (size > 0) size else LayoutParams.WRAP_CONTENT)
                image.scaleType = ImageView.ScaleType.CENTER_CROP
                image.setPadding(4, 4, 4, 4)
                return object : ViewHolder(image) {}
            }

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                Glide.with(holder.itemView).load(images[position]).into(holder.itemView as ImageView)
                holder.itemView.setOnClickListener {
                    val at = holder.bindingAdapterPosition
                    if (enableRemove && at != NO_POSITION) {
                        images.removeAt(at)
                        adapter?.notifyItemRemoved(at)
                    }
                }
            }

            override fun getItemCount() = images.size
        }
    }

    fun addData(list: List<String>) {
        images.addAll(list)
        adapter?.notifyDataSetChanged()
    }
}
