/*
 * Shows each PictureDataModel as a center-cropped thumbnail with rounded corners and marks one
 * selected row with a border. The selected index lives in selectedPosition. A full bind redraws
 * both the image and the border, while a payload bind only toggles the border. Tapping a row
 * selects it and then calls onItemClick.
 */
package net.evtatec.image.picturelib.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import net.evtatec.image.picturelib.databinding.ItemPicturePreviewListBinding
import net.evtatec.image.picturelib.model.PictureDataModel
import net.evtatec.image.picturelib.utils.Utils

/**
 *
 * desc:预览列表adapter
 *
 */
class PicturePreviewListAdapter(val context: Context) :
    RecyclerView.Adapter<PicturePreviewListAdapter.ViewHolder>() {

    var onItemClick: ((position: Int) -> Unit)? = null
    var data: List<PictureDataModel> = listOf()
    /**
     * Replaces the whole list and redraws every row, but keeps selectedPosition unchanged.
     */
    fun updateData(data: List<PictureDataModel>) {
        this.data = data
        notifyDataSetChanged()
    }

    // 选中位置
    private var selectedPosition = -1

    fun updateSelectedPosition(position: Int) {
        // The old row gets payload 2, which hides its border, and the new row gets payload 1,
        // which shows it. The field is updated last because the old index is still needed for the
        // first call.
        notifyItemChanged(selectedPosition, 2)
        notifyItemChanged(position, 1)
        selectedPosition = position
    }

    class ViewHolder(val binding: ItemPicturePreviewListBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemPicturePreviewListBinding.inflate(LayoutInflater.from(context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list falls back to the default handling, which runs the full bind
        // below.
        if (payloads.isNotEmpty()) {
            payloads.forEach {
                if (it == 1) {
                    holder.binding.vBorder.visibility = View.VISIBLE
                } else if (it == 2) {
                    holder.binding.vBorder.visibility = View.GONE
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val pictureDataModel = data[position]

        // Prefers the cropped path over the original and turns spaces into %20, so "a b.jpg"
        // becomes "a%20b.jpg" before it reaches Utils.urlFromFile.
        var uri = (pictureDataModel.cropUrl ?: pictureDataModel.url).replace(" ", "%20")
        Glide.with(context)
            .load(Utils.urlFromFile(uri))
            .transform(
                CenterCrop(),
                RoundedCorners(Utils.dpToPx(context, 8f))
            )
            .into(holder.binding.ivCover)

        holder.binding.vBorder.visibility = if (selectedPosition != position) {
            View.GONE
        } else {
            View.VISIBLE
        }

        holder.binding.root.setOnClickListener {
            // Moves the selection border to this row first, then reports the position.
            updateSelectedPosition(position)
            onItemClick?.invoke(position)
        }
    }
}
