/*
 * Drives a media picking grid in which tiles show their 1-based place in the selection order. The
 * picks are capped by maxSelectCount, and files over a size limit are rejected. mediaSelectedList
 * holds the picks in the order they were made. select and deselect change it and send payload
 * updates: 1 to renumber, 2 to clear, 4 to mask unselected tiles once the limit is hit, and 5 to
 * unmask them when a pick is dropped from a full list. Items match by equality first and then by
 * url. Callbacks report previews, selection changes and rejected picks.
 */
package net.evtatec.image.picturelib.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import net.evtatec.image.picturelib.databinding.ItemMediaFileChooseBinding
import net.evtatec.image.picturelib.model.PictureDataModel
import net.evtatec.image.picturelib.utils.Utils

class MediaFileSelectAdapter(
    val context: Context,
    private val maxSelectCount: Int
) : RecyclerView.Adapter<MediaFileSelectAdapter.ViewHolder>() {

    var data: List<PictureDataModel> = mutableListOf()
    /**
     * The order of this list sets the number shown on each tile, so the first pick shows "1".
     */
    var mediaSelectedList: MutableList<PictureDataModel> = mutableListOf()

    var onPreview: ((Int) -> Unit)? = null
    /**
     * Receives the live selection list itself, not a copy.
     */
    var onSelected: ((List<PictureDataModel>) -> Unit)? = null
    var onOverSize: (() -> Unit)? = null
    var onOverLimit: (() -> Unit)? = null

    fun updateData(data: List<PictureDataModel>) {
        this.data = data
        notifyDataSetChanged()
    }

    /**
     * Tiles leaving the selection get payload 2 and every tile in the new list gets payload 1. The
     * final range change without a payload then fully rebinds every tile, so masks match the new
     * count.
     */
    fun updateSelectedList(list: List<PictureDataModel>) {
        for (item in this.mediaSelectedList) {
            if (!isSelected(item, list)) notifyItemChanged(getDataIndex(item), 2)
        }
        this.mediaSelectedList = list.toMutableList()
        for (item in list) {
            notifyItemChanged(getDataIndex(item), 1)
        }
        notifyItemRangeChanged(0, data.size)
    }

    /**
     * Linear scan by url, returning -1 when the item is not in data.
     */
    private fun getDataIndex(item: PictureDataModel): Int {
        for (i in data.indices) {
            if (data[i].url == item.url) {
                return i
            }
        }
        return -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ItemMediaFileChooseBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty()) {
            // Payloads: 1 selected, 2 deselected, 4 limit reached (mask), 5 limit released (unmask)
            for (payload in payloads) {
                when (payload) {
                    1 -> {
                        // getSelectedIndex returns -1 for an unselected item, which gives a count
                        // of 0, and the tile is then left alone. The third pick has index 2 and
                        // shows "3".
                        val count = getSelectedIndex(data[position]) + 1

                        if (count > 0) {
                            holder.binding.rlSelected.visibility = View.VISIBLE
                            holder.binding.tvCount.text = count.toString()
                            holder.binding.rlUnselected.visibility = View.GONE
                        }
                    }
                    2 -> {
                        holder.binding.rlSelected.visibility = View.GONE
                        holder.binding.rlUnselected.visibility = View.VISIBLE
                    }
                    4 -> {
                        val item = data[position]
                        // Only unselected tiles are masked, so selected ones can still be tapped
                        // to deselect.
                        if (!isSelected(item)) {
                            holder.binding.ivMask.visibility = View.VISIBLE
                        }
                    }
                    5 -> {
                        if (!isOverSize(position)) {
                            holder.binding.ivMask.visibility = View.GONE
                        }
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]

        // Spaces in the url become %20 before the url is built.
        val url = item.url.replace(" ", "%20")
        Glide.with(context).load(Utils.urlFromFile(url)).into(holder.binding.ivCover)

        // Tapping the tile body opens a preview, while tapping the select area toggles the pick.
        holder.binding.rlRoot.setOnClickListener {
            onPreview?.invoke(position)
        }

        if (isSelected(item)) {
            holder.binding.rlSelected.visibility = View.VISIBLE
            val count = (getSelectedIndex(item) + 1).toString()
            holder.binding.tvCount.text = count
            holder.binding.rlUnselected.visibility = View.GONE

            holder.binding.ivMask.visibility = View.GONE
        } else {
            holder.binding.rlSelected.visibility = View.GONE
            holder.binding.rlUnselected.visibility = View.VISIBLE

            // A tile is masked when the selection is full or the file is too large. For example,
            // with a maximum of 9 and 9 picked, every unselected tile is masked.
            if (mediaSelectedList.size < maxSelectCount && !isOverSize(position)) {
                holder.binding.ivMask.visibility = View.GONE
            } else {
                holder.binding.ivMask.visibility = View.VISIBLE
            }
        }

        holder.binding.rlSelectArea.setOnClickListener {
            if (isSelected(item)) {
                deselect(position)
            } else {
                select(position)
            }
        }
    }

    // Files larger than 20 MB cannot be selected
    private fun isOverSize(position: Int): Boolean {
        val item = data[position]
        // A negative size is treated as unknown, so the length is looked up through
        // Utils.getContentLength. The limit works out to 20,971,520 bytes.
        val length = if (item.size >= 0L) {
            item.size
        } else {
            Utils.getContentLength(context, item.url)
        }
        return length > 1024 * 1024 * 20
    }

    private fun select(position: Int) {
        // The limit is checked before the size, so a full selection reports onOverLimit even for a
        // file that is too large.
        if (mediaSelectedList.size >= maxSelectCount) {
            onOverLimit?.invoke()
        } else if (isOverSize(position)) {
            onOverSize?.invoke()
        } else {
            mediaSelectedList.add(data[position])
            notifyItemChanged(position, 1)
            // The pick that fills the selection masks all remaining unselected tiles. With a
            // maximum of 3, this happens on the third pick.
            if (mediaSelectedList.size >= maxSelectCount) {
                notifyItemRangeChanged(0, data.size, 4)
            }
            onSelected?.invoke(mediaSelectedList)
        }
    }

    private fun deselect(position: Int) {
        // The removed tile gets payload 2 and every other picked tile gets payload 1. Their
        // rebinds run after the removal, so removing the first of three makes the others show 1
        // and 2.
        for (item in mediaSelectedList) {
            if (item.url == data[position].url) {
                notifyItemChanged(position, 2)
            } else {
                notifyItemChanged(getDataIndex(item), 1)
            }
        }
        mediaSelectedList.removeAt(getSelectedIndex(data[position]))
        // A size of one below the maximum after removal means the list was full a moment ago, so
        // the masks are lifted. With a maximum of 3, this happens when the count drops from 3 to
        // 2.
        if (mediaSelectedList.size + 1 == maxSelectCount) {
            notifyItemRangeChanged(0, data.size, 5)
        }
        onSelected?.invoke(mediaSelectedList)
    }

    /**
     * The optional list lets updateSelectedList test items against the incoming selection.
     */
    private fun isSelected(
        item: PictureDataModel,
        mediaSelectedList: List<PictureDataModel> = this.mediaSelectedList
    ): Boolean {
        // Matching falls back to url, so a different object with the same url still counts as
        // selected.
        if (mediaSelectedList.contains(item)) {
            return true
        }

        for (i in mediaSelectedList) {
            if (i.url == item.url) {
                return true
            }
        }
        return false
    }

    /**
     * Uses the same equality-then-url matching as isSelected and returns -1 when the item is not
     * picked.
     */
    private fun getSelectedIndex(item: PictureDataModel): Int {
        val index = mediaSelectedList.indexOf(item)
        if (index >= 0) {
            return index
        }
        for (i in mediaSelectedList.indices) {
            if (mediaSelectedList[i].url == item.url) {
                return i
            }
        }
        return -1
    }

    class ViewHolder(val binding: ItemMediaFileChooseBinding) :
        RecyclerView.ViewHolder(binding.root)
}
