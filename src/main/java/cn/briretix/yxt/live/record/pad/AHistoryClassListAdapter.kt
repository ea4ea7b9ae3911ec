/*
 * Binds paged history records to item views. Each new page list is diffed by record _id, and only
 * the favourite flag and the title are compared, so a change to any other field of a record with
 * the same _id does not rebind its row. The view holder looks up its record by adapter position at
 * click time and passes it to the fragment's callbacks, with that position for the flag.
 */
package cn.briretix.yxt.live.record.pad

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.http.model.HistoryClassEntity
import cn.briretix.yxt.live.databinding.TeacherHistoryclassItemBinding
import cn.briretix.yxt.util.time.TimeFormatUtil

/**
 * The recorded classes: title, description, date and length, and the favourite flag, which a tap
 * toggles through onFavoriteClick; "more" goes to onMoreClick. The payload "updateFav" redraws
 * only the flag.
 */
class AHistoryClassListAdapter : PagedListAdapter<HistoryClassEntity.RsBean, AHistoryClassListAdapter.VH>(DIFF) {

    var onFavoriteClick: ((Int, HistoryClassEntity.RsBean) -> Unit)? = null
    var onMoreClick: ((HistoryClassEntity.RsBean) -> Unit)? = null

    inner class VH(val binding: TeacherHistoryclassItemBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            // The position is read when the click happens, not when the row is bound, so a row
            // that has moved since binding still reports its current record.
            binding.ivFavFlag.setOnClickListener {
                val position = bindingAdapterPosition
                getItem(position)?.let { onFavoriteClick?.invoke(position, it) }
            }
            binding.teacherMoreBtn.setOnClickListener {
                getItem(bindingAdapterPosition)?.let { onMoreClick?.invoke(it) }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(TeacherHistoryclassItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: VH, position: Int, payloads: MutableList<Any>) {
        // A bind whose payloads include "updateFav" sets only the flag; an empty payload list or
        // any other payload takes the full bind below.
        if (payloads.contains("updateFav")) {
            holder.binding.ivFavFlag.isSelected = getItem(position)?.isCollection == true
        } else {
            onBindViewHolder(holder, position)
        }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // A null item, such as a paging placeholder not yet loaded, returns early and leaves the
        // row showing whatever it was last bound to.
        val record = getItem(position) ?: return
        holder.binding.tvName.text = record.title
        holder.binding.tvDesc.text = record.shortDesc
        holder.binding.tvCreateTime.text = TimeFormatUtil.getDate(record.startTime, "yyyy-MM-dd HH:mm")
        holder.binding.tvHistoryDuration.text = "${record.duration / 60}'"
        holder.binding.ivFavFlag.isSelected = record.isCollection
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<HistoryClassEntity.RsBean>() {
            override fun areItemsTheSame(oldItem: HistoryClassEntity.RsBean, newItem: HistoryClassEntity.RsBean) = oldItem._id == newItem._id

            override fun areContentsTheSame(oldItem: HistoryClassEntity.RsBean, newItem: HistoryClassEntity.RsBean) =
                oldItem.isCollection == newItem.isCollection && oldItem.title == newItem.title
        }
    }
}
