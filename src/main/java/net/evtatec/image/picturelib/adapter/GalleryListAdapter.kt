/*
 * Lists gallery folders, each row showing a cover, a name, a picture count and a check mark, with
 * one row selected at a time. A click sends payload 2 to the old selected row and payload 1 to the
 * new one, then updates selectedPosition and reports it through onSelected. Payload binds only
 * redo the check mark and the name width. A full bind redraws the whole row. The name width is
 * capped at the screen width minus padding, which is larger for the selected row, minus the
 * measured count text.
 */
package net.evtatec.image.picturelib.adapter

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import net.evtatec.image.picturelib.databinding.ItemGalleryListBinding
import net.evtatec.image.picturelib.model.GalleryListModel
import net.evtatec.image.picturelib.utils.Utils

class GalleryListAdapter(val context: Context)
    : RecyclerView.Adapter<GalleryListAdapter.ViewHolder>() {

    /**
     * Index of the checked row. It starts at 0, so the first row is checked before any click.
     * getMaxWidth also reads it.
     */
    var selectedPosition = 0
    var data = listOf<GalleryListModel>()
    var onSelected: ((Int) -> Unit)? = null

    /**
     * Replaces the whole list and rebinds every row. selectedPosition is left unchanged.
     */
    fun updateData(data: List<GalleryListModel>) {
        this.data = data
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ItemGalleryListBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * When payloads are present, only the check mark and name width change. With no payloads the
     * call goes to super, which runs the full bind below.
     */
    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (payloads.isNotEmpty()) {
            val item = data[position]
            // Payload 1 marks the item as selected, 2 as deselected
            for (payload in payloads) {
                when (payload) {
                    1 -> {
                        // These binds run after the click handler has set selectedPosition, so
                        // getMaxWidth already sees the new selection and gives this row the wider
                        // padding.
                        val countWidth =
                            holder.binding.tvCount.paint.measureText("（" + item.mPictureCount + "）")
                        holder.binding.tvName.maxWidth =
                            (getMaxWidth(position) - countWidth).toInt()
                        holder.binding.ivSelected.visibility = View.VISIBLE
                    }
                    // For the row losing its check, the width is measured with the narrower
                    // unselected padding.
                    2 -> {
                        val countWidth =
                            holder.binding.tvCount.paint.measureText("（" + item.mPictureCount + "）")
                        holder.binding.tvName.maxWidth =
                            (getMaxWidth(position) - countWidth).toInt()
                        holder.binding.ivSelected.visibility = View.GONE
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]

        Glide.with(context).load(Utils.urlFromFile(item.mFrontPath)).into(holder.binding.ivCover)
        holder.binding.tvCount.text = "（" + item.mPictureCount + "）"

        // The width is measured from the same text that was just set, so the name and count
        // together fit the row.
        val countWidth = holder.binding.tvCount.paint.measureText("（" + item.mPictureCount + "）")
        holder.binding.tvName.maxWidth = (getMaxWidth(position) - countWidth).toInt()
        holder.binding.tvName.text = Utils.folderName(item.mGalleryPath)

        holder.binding.ivSelected.visibility =
            if (position == selectedPosition) View.VISIBLE else View.GONE

        // The divider is hidden only under the last row.
        holder.binding.vLine.visibility =
            if (position == data.size - 1) View.GONE else View.VISIBLE

        holder.binding.root.setOnClickListener {
            // Both rows are notified before selectedPosition changes, but their rebinds run in a
            // later layout pass, after the assignment.
            notifyItemChanged(selectedPosition, 2)
            notifyItemChanged(position, 1)
            selectedPosition = position
            onSelected?.invoke(position)
        }
    }

    /**
     * Uses the full display width in pixels. For example, at 1080 px and density 3, an unselected
     * row gets 1080 − 306 = 774 px and the selected row gets 1080 − 402 = 678 px, before the count
     * width is taken off.
     */
    private fun getMaxWidth(position: Int): Int {
        val dm = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(
            dm
        )
        // Space in dp taken by the other views in the row; the selected row also shows a check mark
        val horizontalPadding =
            if (position == selectedPosition) 134f else 102f
        // Adding 0.5f before truncating rounds the dp-to-px value to the nearest pixel. For
        // example, 102 × 3 + 0.5 = 306.5 becomes 306.
        return dm.widthPixels - (horizontalPadding * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    class ViewHolder(val binding: ItemGalleryListBinding) : RecyclerView.ViewHolder(binding.root)
}
