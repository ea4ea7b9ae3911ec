/*
 * Shows a paged list of live classes as cards, binding each LiveInfoEntity to a
 * LayoutItemLiveclassBinding row. Rows show the time, the topic, optional group names, a
 * countdown, a status badge, a type icon, and delete and enter controls. The countdown and badge
 * compare the class start time with the device clock at bind time, so they only change when a row
 * is rebound. Clicks on the row and three of its children all go to one listener that the owner
 * installs with setOnItemClickListener, which tells them apart by the view passed.
 */
package cn.briretix.yxt.live.live.pad

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import cn.briretix.yxt.base.liveclass.util.LiveInfoEntityUtil
import cn.briretix.yxt.commonui.util.time.LiveClassTimeUtils
import cn.briretix.yxt.http.model.LiveInfoEntity
import cn.briretix.yxt.http.model.TLiveClassMediaType
import cn.briretix.yxt.live.R
import cn.briretix.yxt.live.databinding.LayoutItemLiveclassBinding
import com.briretix.plasoliveclassandroidsdk.util.Res

/**
 *
 * @Description  直播列表Adapter
 */
class ALiveClassListAdapter(
    private val showGroupInfo: Boolean = false,
    private val hideGroupInfo: Boolean = false,
) : PagedListAdapter<LiveInfoEntity, ALiveClassListAdapter.VH>(DIFF_CALLBACK) {

    companion object {

        /**
         * Two entries count as the same item when their ids match, so DiffUtil can move or keep
         * rows instead of recreating them.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<LiveInfoEntity>() {
            override fun areItemsTheSame(
                oldItem: LiveInfoEntity,
                newItem: LiveInfoEntity
            ): Boolean {
                return oldItem.id == newItem.id
            }

            // Always reporting changed contents means that every item keeping its id is rebound on
            // each new list, which recomputes the clock-based countdown and badge.
            @SuppressLint("DiffUtilEquals")
            override fun areContentsTheSame(
                oldItem: LiveInfoEntity,
                newItem: LiveInfoEntity
            ): Boolean {
                return false
            }

        }
    }

    /**
     * The four listeners are attached once per holder, and the current item is looked up at click
     * time so that recycled holders report the item they now show.
     */
    inner class VH(var binding: LayoutItemLiveclassBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            itemView.setOnClickListener { view ->
                if (checkSize())
                    return@setOnClickListener
                // The row itself passes itemView, while the child buttons pass their own view,
                // which lets the listener tell a detail or enter tap from a delete tap.
                onItemClickListener?.invoke(itemView, getItem(adapterPosition))
            }
            binding.llDetail.setOnClickListener { view ->
                if (checkSize())
                    return@setOnClickListener
                onItemClickListener?.invoke(view, getItem(adapterPosition))
            }
            binding.tvEnterClass.setOnClickListener { view ->
                if (checkSize())
                    return@setOnClickListener
                onItemClickListener?.invoke(view, getItem(adapterPosition))
            }
            binding.ivDelete.setOnClickListener { view ->
                if (checkSize())
                    return@setOnClickListener
                onItemClickListener?.invoke(view, getItem(adapterPosition))
            }
        }

        /**
         * Returns true when the holder has no valid position, for example -1 while its item is
         * being removed, or when the index is past the current count; the click is then dropped.
         */
        private fun checkSize(): Boolean {
            if (adapterPosition < 0 || adapterPosition >= itemCount)
                return true
            return false
        }
    }

    /**
     * The item may be null because getItem returns null for paged placeholders that are not loaded
     * yet.
     */
    private var onItemClickListener: ((View, LiveInfoEntity?) -> Unit)? = null

    fun setOnItemClickListener(onItemClickListener: ((View, LiveInfoEntity?) -> Unit)?) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val context = holder.itemView.context
        // Placeholder positions have no data, so binding stops here.
        val data = getItem(position) ?: return
        val isLive = LiveInfoEntityUtil.isLive(data)
        holder.binding.tvClassTime.text =
            LiveClassTimeUtils.getFormatClassTime(context, data.startTime, data.endTime)
        holder.binding.tvClassName.text = data.topic
        // Group text is built only when showGroupInfo is set. An empty result hides the view and
        // frees its space, while hideGroupInfo keeps the space but makes the text invisible.
        val groupText = if (showGroupInfo) buildGroupInfoText(context, data) else null
        holder.binding.tvClassGroups.text = groupText
        if (groupText.isNullOrEmpty()) {
            holder.binding.tvClassGroups.visibility = View.GONE
        } else if (hideGroupInfo) {
            holder.binding.tvClassGroups.visibility = View.INVISIBLE
        } else {
            holder.binding.tvClassGroups.visibility = View.VISIBLE
        }
        // Clears any compound drawables, because the holder may be recycled from another row.
        holder.binding.tvTimeStarted.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        // An ended class is never treated as about to start, whatever isWillStart reports.
        var isWillStart = if (!data.isEnd && LiveInfoEntityUtil.isWillStart(data)) {
            true
        } else {
            false
        }
        holder.binding.tvTimeStarted.text =
            getTimeStartedSpannable(context, isLive, data.startTime, isWillStart)

        // Badge precedence is ended, then about to start, then start time reached, then nothing. A
        // class that has started but not ended therefore shows "living" or "in class" by its type.
        if (data.isEnd) {
            holder.binding.stStatus.visibility = View.INVISIBLE
        } else if (isWillStart) {
            holder.binding.stStatus.visibility = View.VISIBLE
            holder.binding.stStatus.text =
                context.getString(R.string.tip_live_class_will_start)
            holder.binding.stStatus.setSlantedBackgroundColor(context.resources.getColor(R.color.liveclassWillStart))
        } else if (isStarting(data.startTime)) {
            holder.binding.stStatus.visibility = View.VISIBLE
            holder.binding.stStatus.text =
                context.getString(if (isLive) R.string.living else R.string.tips_live_class_ing)
            holder.binding.stStatus.setSlantedBackgroundColor(context.resources.getColor(R.color.liveclassStaring))
        } else {
            holder.binding.stStatus.visibility = View.INVISIBLE
        }

        // Icon and OMO marker visibility are set on every bind, so recycled rows never keep stale
        // icons.
        dealTypeIcon(holder.binding, isLive, data)

        // Only owners see the delete icon. Its selected state, set below for every row, marks
        // whether removal is allowed by both the permission and the time checks.
        if (LiveInfoEntityUtil.isOwner(data)) {
            holder.binding.ivDelete.visibility = View.VISIBLE
        } else {
            holder.binding.ivDelete.visibility = View.GONE
        }
        val enableDelete =
            LiveInfoEntityUtil.canRemoveByPeroty(data) && LiveInfoEntityUtil.canRemoveByTime(
                data
            )
        holder.binding.ivDelete.isSelected = enableDelete

        // The enter button is marked selected instead of disabled, so taps still reach the
        // listener, which can then react to a class that cannot be entered yet.
        val canEnter = canEnter(data, context)
        holder.binding.tvEnterClass.isSelected = canEnter
        holder.binding.tvEnterClass.text =
            context.getString(if (isLive) R.string.enter_live else R.string.liveclass_enter_class)
    }

    /**构建类下组信息文案 */
    private fun buildGroupInfoText(context: Context, data: LiveInfoEntity): String? {
        // One name is shown as is. Several names use the count format; for example, three names
        // give the count 3 and the text "A、B、C".
        val groupNames = buildGroupNames(data)
        if (groupNames.isEmpty()) {
            return null
        }
        if (groupNames.size == 1) {
            return groupNames.first()
        }
        return context.getString(
            R.string.liveclass_group_count_prefix,
            groupNames.size,
            groupNames.joinToString("、")
        )
    }

    /**根据 groupIds 和 groups 构建组名列表 */
    private fun buildGroupNames(data: LiveInfoEntity): List<String> {
        // Group names are looked up by the string form of each id in groupIds. If none match, or
        // groupIds is null, every name in the map is used instead; duplicate names are then
        // collapsed.
        val groupMap = data.groups ?: return emptyList()
        if (groupMap.isEmpty()) {
            return emptyList()
        }
        val names = mutableListOf<String>()
        data.groupIds?.forEach { groupId ->
            groupMap[groupId.toString()]?.let {
                names.add(it)
            }
        }
        if (names.isEmpty()) {
            names.addAll(groupMap.values)
        }
        return names.distinct()
    }


    /**
     * 能否进入直播间
     */
    private fun canEnter(data: LiveInfoEntity?, context: Context): Boolean {
        // Only the canEnter flag of the type-based check is used here.
        val canEnterByTime = LiveInfoEntityUtil.checkCanEnterByType(data, context)
        return canEnterByTime.canEnter
    }

    /**
     * 处理直播类型图标
     */
    private fun dealTypeIcon(
        binding: LayoutItemLiveclassBinding,
        isLive: Boolean,
        data: LiveInfoEntity
    ) {
        // Double needs every DOUBLE bit to be set, while video needs any VIDEO bit. A live class
        // always shows the icon, and its live image overrides the double or video image set before
        // it.
        val isDouble = (data.mediaType and TLiveClassMediaType.DOUBLE.value
                == TLiveClassMediaType.DOUBLE.value)
        val isVideo = data.mediaType and TLiveClassMediaType.VIDEO.value != 0
        if (isDouble || isVideo) {
            binding.ivType.visibility = View.VISIBLE
        } else {
            if (isLive) {
                binding.ivType.visibility = View.VISIBLE
            } else {
                binding.ivType.visibility = View.GONE
            }
        }

        if (isDouble) {
            binding.ivType.setImageResource(R.drawable.ic_double_teacher)
        } else if (isVideo) {
            binding.ivType.setImageResource(R.drawable.ic_video)
        }

        if (isLive)
            binding.ivType.setImageResource(R.drawable.yxt_pad_web_live_type)

        //OMO
        if (data.omo)
            binding.ivItemLiveClassIconOmo.visibility = View.VISIBLE
        else
            binding.ivItemLiveClassIconOmo.visibility = View.GONE

    }

    /**
     * 获取开课倒计时文案
     */
    private fun getTimeStartedSpannable(
        context: Context,
        isLive: Boolean,
        time: Long,
        willStart: Boolean,
    ): Spannable {
        // Seconds until start. Integer division truncates toward zero, so 1500 ms gives 1 and
        // -1500 ms gives -1.
        val timeDiff = (time - System.currentTimeMillis()) / 1000
        var timeColor = context.resources.getColor(R.color.liveclassGoing)
        var tempTimeStarted: String
        val timeValues: MutableList<Long> = mutableListOf()
        val shouldBold: Boolean

        // 计算倒计时
        if (timeDiff >= 86400) {  // 超过1天(24 * 3600s)
            val dayDiff = timeDiff / 86400
            tempTimeStarted = if (isLive) {
                context.getString(R.string.liveclass_will_live_in_day, dayDiff)
            } else {
                context.getString(R.string.liveclass_will_start_in_day, dayDiff)
            }
            timeValues.add(dayDiff)
            timeColor = context.resources.getColor(R.color.liveclassMoreOneDay)
            shouldBold = false
        } else if (timeDiff >= 3600) {  // 超过1小时
            val hourDiff = timeDiff / 3600
            val minuteDiff = (timeDiff % 3600) / 60
            tempTimeStarted = if (isLive) {
                context.getString(
                    R.string.liveclass_will_live_in_hour_minute,
                    hourDiff,
                    minuteDiff
                )
            } else {
                context.getString(
                    R.string.liveclass_will_start_in_hour_minute,
                    hourDiff,
                    minuteDiff
                )
            }
            timeValues.add(hourDiff)
            timeValues.add(minuteDiff)
            timeColor = context.resources.getColor(R.color.liveclassLessOneDay)
            shouldBold = true
        } else if (timeDiff > 300) {  // 超过5分钟
            val minuteDiff = timeDiff / 60
            tempTimeStarted = if (isLive) {
                context
                    .getString(
                        R.string.liveclass_time_will_live_in_minute,
                        minuteDiff + 1
                    )
            } else {
                context
                    .getString(
                        R.string.liveclass_time_will_start_in_minute,
                        minuteDiff + 1
                    )

            }
            timeValues.add(minuteDiff + 1)
            timeColor = context.resources.getColor(R.color.liveclassLessOneDay)
            shouldBold = true
        } else {  // 倒计时
            // Once started, elapsed whole minutes are shown, for example -150 s gives 2, and the
            // color stays liveclassGoing.
            if (timeDiff <= 0) {  // 已经开课
                val minuteDiff = -timeDiff / 60
                tempTimeStarted = (if (isLive) {
                    context
                        .getString(
                            R.string.liveclass_time_live_minute,
                            minuteDiff
                        )
                } else {
                    context
                        .getString(
                            R.string.liveclass_time_started_minute,
                            minuteDiff
                        )
                })
                timeValues.add(minuteDiff)
                shouldBold = true
            } else {
                // From 1 to 300 s, minutes are rounded up the same way; for example, 90 s gives 1
                // + 1 = 2 minutes.
                val minuteDiff = timeDiff / 60
                tempTimeStarted = if (isLive) {
                    context
                        .getString(
                            R.string.liveclass_time_will_live_in_minute,
                            minuteDiff + 1
                        )
                } else {
                    context
                        .getString(
                            R.string.liveclass_time_will_start_in_minute,
                            minuteDiff + 1
                        )
                }
                timeValues.add(minuteDiff + 1)
                timeColor = context.resources.getColor(R.color.liveclassLessOneDay)
                shouldBold = true
            }
        }

        // 即将开课时判断时间颜色

        if (timeDiff > 0 && (willStart || timeDiff < 60))
            timeColor = context.resources.getColor(R.color.liveclassCountdownUrgent)
        val tempBuilder = SpannableStringBuilder(tempTimeStarted)
        var start = 0
        // Each number is found in the formatted text, starting after the previous match, so that
        // hours and minutes style separate places. A number that is not found is skipped.
        timeValues.forEach {
            val timeText = it.toString()
            val indexOfTimeField = tempTimeStarted.indexOf(timeText, start)
            if (indexOfTimeField < 0) {
                return@forEach
            }

            // 给精度设置颜色和大小
            tempBuilder.setSpan(
                AbsoluteSizeSpan(Res.dp2px(context, 22f)),
                indexOfTimeField,
                indexOfTimeField + timeText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            tempBuilder.setSpan(
                ForegroundColorSpan(timeColor),
                indexOfTimeField,
                indexOfTimeField + timeText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // 给精度设置粗体
            if (shouldBold) {
                tempBuilder.setSpan(
                    StyleSpan(Typeface.BOLD),
                    indexOfTimeField,
                    indexOfTimeField + timeText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            // Moving the search start past this match keeps a repeated value, such as 1 hour 1
            // minute, from styling the same digit twice.
            start = indexOfTimeField + timeText.length
        }

        return tempBuilder
    }

    /**
     * 直播中判断
     */
    fun isStarting(time: Long): Boolean {
        // Uses the same truncated seconds as the countdown, so the badge switches to started on
        // the same second that the text switches to elapsed minutes.
        var timeDiff = (time - System.currentTimeMillis()) / 1000
        if (timeDiff <= 0) {
            return true
        }
        return false
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // The view is not attached to its parent here, because RecyclerView adds the holder's view
        // itself.
        val binding = LayoutItemLiveclassBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return VH(binding)
    }
}
