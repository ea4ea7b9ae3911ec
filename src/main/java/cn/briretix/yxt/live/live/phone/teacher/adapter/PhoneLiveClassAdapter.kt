/*
 * Renders a paged list of live classes as phone-sized cards, each showing its time, topic, group
 * names, a countdown or state label, a media-type badge and an enter button. PagedListAdapter
 * supplies items, and onBindViewHolder fills every view on each bind because holders are recycled.
 * The title is built in two passes: dealTypeIcon picks a badge from mediaType, then a live class
 * gets its live badge on top. Both passes go through showDrawable, which puts image spans over
 * placeholder characters. Clicks are passed out through two listener fields that the VH click
 * handlers read.
 */
package cn.briretix.yxt.live.live.phone.teacher.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import cn.briretix.yxt.base.liveclass.util.LiveInfoEntityUtil
import cn.briretix.yxt.commonui.util.time.LiveClassTimeUtils
import cn.briretix.yxt.commonui.util.view.CenterAlignImageSpan
import cn.briretix.yxt.http.model.LiveInfoEntity
import cn.briretix.yxt.http.model.TLiveClassMediaType
import cn.briretix.yxt.live.R
import cn.briretix.yxt.live.databinding.ItemPhoneLiveclassListBinding
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.system.LanguageUtil

import com.briretix.plasoliveclassandroidsdk.util.Res

class PhoneLiveClassAdapter : PagedListAdapter<LiveInfoEntity, PhoneLiveClassAdapter.VH>(
    DIFF_CALLBACK
) {

    /**
     * Log tag used by the bind and badge logging below.
     */
    private val TAG = "PhoneLiveClassAdapter"
    /**
     * Set from the current language on every bind and read later by showOMODrawable and the
     * live-badge branch, so it only reflects the language as of the last bound item.
     */
    var mIsEnglish: Boolean = false

    /**
     * Wires the card, the enter button and the more icon once per holder, so each click looks up
     * the current item by adapterPosition instead of holding onto a bound item.
     */
    inner class VH(var binding: ItemPhoneLiveclassListBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            itemView.setOnClickListener {
                if (checkSize()) return@setOnClickListener
                // The whole card and the enter button share the same listener, so the receiver can
                // only tell them apart by the View argument.
                onItemClickListener?.invoke(itemView, getItem(adapterPosition))
            }
            binding.tvEnterClass.setOnClickListener {
                if (checkSize()) return@setOnClickListener
                onItemClickListener?.invoke(it, getItem(adapterPosition))
            }
            binding.moreImage.setOnClickListener {
                if (checkSize()) return@setOnClickListener
                onItemMoreClickListener?.invoke(it, getItem(adapterPosition))
            }
        }

        /**
         * adapterPosition is -1 while a holder is detached or being removed, and it can pass the
         * end of the list during updates, so a click in either state is dropped before getItem
         * runs.
         */
        private fun checkSize(): Boolean {
            return adapterPosition < 0 || adapterPosition >= itemCount
        }
    }

    private var onItemClickListener: ((View, LiveInfoEntity?) -> Unit)? = null
    private var onItemMoreClickListener: ((View, LiveInfoEntity?) -> Unit)? = null

    fun setOnItemClickListener(l: ((View, LiveInfoEntity?) -> Unit)?) {
        onItemClickListener = l
    }

    fun setOnItemMoreClickListener(l: ((View, LiveInfoEntity?) -> Unit)?) {
        onItemMoreClickListener = l
    }

    /**
     * Paging placeholders come back as null from getItem, so those rows are left as whatever they
     * showed last.
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        val ctx = holder.itemView.context
        val data = getItem(position) ?: return
        //不是主讲人且没有链接权限，则隐藏更多
        val hasMore = LiveInfoEntityUtil.isSpeaker(data.teacher) || LiveInfoEntityUtil.hasLinkPower(data)
        // INVISIBLE rather than GONE, so the card keeps the same layout whether or not the more
        // icon shows.
        if(!hasMore){
            holder.binding.moreImage.visibility = View.INVISIBLE
        }else{
            holder.binding.moreImage.visibility = View.VISIBLE
        }

        val islive = LiveInfoEntityUtil.isLive(data)

        // Compares the language code to "en" exactly, so every other locale gets the Chinese
        // drawables.
        mIsEnglish =
            TextUtils.equals(LanguageUtil.getCurrentLanguage(ctx),
                "en")

        holder.binding.tvClassTime.text = LiveClassTimeUtils.getFormatClassTime(
            ctx, data.startTime, data.endTime
        )
        holder.binding.tvClassName.text = data.topic
        val groupInfoText = buildGroupInfoText(ctx, data)
        // Covers both null (no groups) and an empty result, hiding the line but keeping its space.
        if (groupInfoText.isNullOrEmpty()) {
            holder.binding.tvClassGroups.visibility = View.INVISIBLE
        } else {
            holder.binding.tvClassGroups.visibility = View.VISIBLE
            holder.binding.tvClassGroups.text = groupInfoText
        }

        // Clears any compound drawables left on this TextView by an earlier item in a recycled
        // holder.
        holder.binding.tvTimeStarted.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0, 0, 0, 0)

        // An ended class never counts as about to start, even if the util would say it does.
        val willStart = !data.isEnd && LiveInfoEntityUtil.isWillStart(
            data
        )
        holder.binding.tvTimeStarted.setText(
            getTimeStartedSpannable(ctx, islive, data.startTime, willStart)
        )
        // Reset to visible first because the holder may still hold INVISIBLE from an ended item.
        holder.binding.llClassState.visibility = View.VISIBLE
        // The order matters: ended is checked first, then about to start, then already started by
        // clock time; any other case hides the state row.
        if (data.isEnd) {//已结束
            holder.binding.llClassState.visibility = View.INVISIBLE
        } else if (willStart) {//即将开始
            holder.binding.txtClassState.text = ctx.getString(R.string.tip_live_class_will_start)
            holder.binding.txtClassState.setTextColor(
                ContextCompat.getColor(
                    ctx,
                    R.color.liveclassWillStart
                )
            )

            holder.binding.imgvClassState.setImageResource(R.drawable.liveclass_willstart)
            holder.binding.imgvClassState.setColorFilter(
                ContextCompat.getColor(
                    ctx,
                    R.color.liveclassWillStart
                )
            )
        } else if (isStarting(data.startTime)) {//开始中
            if(islive){ //直播
                holder.binding.txtClassState.text =
                    ctx.getString(R.string.living)//正在直播
            }else{
                holder.binding.txtClassState.text =
                    ctx.getString(R.string.tips_live_class_ing)
            }

            holder.binding.txtClassState.setTextColor(
                ContextCompat.getColor(
                    ctx,
                    R.color.colorPrimary
                )
            )

            holder.binding.imgvClassState.setImageResource(R.drawable.liveclass_going)
            // Same colour as the text above, but read through the older Resources.getColor call.
            holder.binding.imgvClassState.setColorFilter(
                ctx.resources.getColor(
                    R.color.colorPrimary
                )
            )
        } else {//其他
            holder.binding.llClassState.visibility = View.INVISIBLE
        }

        YXTLog.i(TAG,data.topic + "   " + data.mediaType)
        dealTypeIcon(ctx, holder.binding, data)

        //是否可以进入
        var canEnterClass = canEnter(data,ctx)
        holder.binding.tvEnterClass.alpha = if(canEnterClass) 1f else 0.4f

        holder.binding.tvEnterClass.text = ctx.getString(
            if (islive) {
                R.string.enter_live
            } else {
                R.string.liveclass_enter_class
            }
        )
        // Runs after dealTypeIcon, so for a live class this second showDrawable call replaces the
        // title that dealTypeIcon just built.
        if (islive) {

            val drawableResId = if(true == mIsEnglish)
                R.drawable.yxt_phone_class_zhibo_en
            else
                R.drawable.yxt_phone_class_live

            showDrawable(
                ctx,
                drawableResId,
                holder.binding.tvClassName,
                Res.dp2px(ctx , 28f) ,
                data.topic,
                data.omo
            )

        }
    }


    //构建分班文案：只有一个分班时直接展示名称，多个时用、分隔并带上分班数量
    private fun buildGroupInfoText(context: Context, data: LiveInfoEntity): String? {
        // Returns null when there are no names, so the caller hides the line. With one name the
        // name is shown as it is. With ["A","B"] the format string gets 2 and "A、B".
        val groupNames = buildGroupNames(data)
        val groupCount = groupNames.size
        if (groupCount <= 0) {
            return null
        }
        return if (groupCount == 1) {
            groupNames[0]
        } else {
            context.getString(
                R.string.liveclass_group_count_prefix,
                groupCount,
                groupNames.joinToString("、")
            )
        }
    }

    /**
     * Prefers the names of the listed groupIds, looked up by their string form, in the groupIds
     * order. If none of them match, it falls back to every value in the map. Example: ids [3,5]
     * with map {"3":"A","5":"A","7":"B"} gives [A,A], then distinct gives [A]. Ids [9] fall back
     * to [A,A,B], which becomes [A,B].
     */
    private fun buildGroupNames(data: LiveInfoEntity): List<String> {
        val groupMap = data.groups ?: return emptyList()
        if (groupMap.isEmpty()) {
            return emptyList()
        }
        val result = mutableListOf<String>()
        data.groupIds?.takeIf { it.isNotEmpty() }?.forEach {
            groupMap[it.toString()]?.let(result::add)
        }
        if (result.isEmpty()) {
            result.addAll(groupMap.values)
        }
        return result.distinct()
    }

    /**
     * Only the canEnter flag of the util's result is used here.
     */
    private fun canEnter(data: LiveInfoEntity,ctx:Context):Boolean{
        return LiveInfoEntityUtil.checkCanEnterByType(data,ctx).canEnter
    }

    private fun dealTypeIcon(
        ctx: Context,
        binding: ItemPhoneLiveclassListBinding,
        data: LiveInfoEntity
    ) {

        val isEnglish =
            TextUtils.equals(LanguageUtil.getCurrentLanguage(ctx),
                "en")

        // A mask of the LIVE, VIDEO and PLATFORM bits combined.
        val platform: Int =
            (TLiveClassMediaType.LIVE.value).or(TLiveClassMediaType.VIDEO.value)
                .or(TLiveClassMediaType.PLATFORM.value)

        YXTLog.i(
            TAG,
            "" + platform + "   " + data.mediaType + "   " + (data.mediaType.and(platform) != 0)
        )
        // Needs all three mask bits, and extra bits in mediaType are ignored. This test comes
        // before the exact AUDIO, VIDEO and DOUBLE matches and the single-bit tests below, so a
        // type carrying all three bits always gets the platform badge.
        if (data.mediaType.and(platform) == platform) {

            YXTLog.i(TAG,"平台直播")

            val drawableResId = if(isEnglish) R.drawable.yxt_phone_class_zhibo_en else R.drawable.yxt_phone_class_pingtaizhibo;

            // The English badge is narrower (28dp) than the Chinese one (49dp), and the bounds set
            // in showDrawable use this width.
            val width = if (isEnglish) Res.dp2px(ctx, 28F) else Res.dp2px(ctx, 49F)

            showDrawable(
                ctx,
                drawableResId,
                binding.tvClassName, width, data.topic, data.omo
            )

        } else if (data.mediaType == TLiveClassMediaType.AUDIO.value) {

            YXTLog.i(TAG,"音频类型")

            val drawableResId = if(isEnglish) R.drawable.yxt_phone_class_voice_en else R.drawable.yxt_phone_class_voice;

            showDrawable(
                ctx,
                drawableResId,
                binding.tvClassName,
                Res.dp2px(ctx, 28F),
                data.topic,
                data.omo
            )

        } else if (data.mediaType == TLiveClassMediaType.VIDEO.value) {

            YXTLog.i(TAG,"视频类型")

            val drawableResId = if(isEnglish) R.drawable.yxt_phone_class_video_en else R.drawable.yxt_phone_class_video;

            showDrawable(
                ctx,
                drawableResId,
                binding.tvClassName, Res.dp2px(ctx, 28F), data.topic, data.omo
            )

        } else if (data.mediaType == TLiveClassMediaType.DOUBLE.value) {

            YXTLog.i(TAG,"智慧课堂")


            val drawableResId = if(isEnglish) R.drawable.yxt_phone_class_zhihuijiaoshi_en else R.drawable.yxt_phone_class_zhihuijiaoshi;

            // The English smart-classroom badge is the widest here, at 100dp.
            val width = if (isEnglish) Res.dp2px(ctx, 100F) else Res.dp2px(ctx, 49F)

            showDrawable(
                ctx,
                drawableResId,
                binding.tvClassName,
                width, data.topic, data.omo
            )

        } else if (data.mediaType.and(TLiveClassMediaType.VIDEO.value) != 0) {
            // Reached only for types that have the VIDEO bit and none of the exact matches above.
            // With DeskScreen set, videoSource picks the badge: 1 and 2 each get their own
            // drawable, and any other value leaves the title as plain topic text.
            if (data.mediaType.and(TLiveClassMediaType.DeskScreen.value) != 0) {
                when (data.videoSource) {
                    1 -> {
                        //实景直播

                        YXTLog.i(TAG,"实景直播")

                        val drawableResId = if(isEnglish) R.drawable.yxt_phone_class_zhibo_en else R.drawable.yxt_phone_class_shijingzhibo;

                        val width = if (isEnglish) Res.dp2px(ctx,
                            28F) else Res.dp2px(ctx, 49F)

                        showDrawable(
                            ctx,
                            drawableResId,
                            binding.tvClassName,
                            width,
                            data.topic,
                            data.omo
                        )

                    }
                    2 -> {
                        //屏幕直播

                        YXTLog.i(TAG,"屏幕直播")
                        val drawableResId = if(isEnglish) R.drawable.yxt_phone_class_zhibo_en else R.drawable.yxt_phone_class_pingmuzhibo;

                        val width = if (isEnglish) Res.dp2px(ctx, 28F) else Res.dp2px(ctx, 49F)

                        showDrawable(
                            ctx,
                            drawableResId,
                            binding.tvClassName,
                            width,
                            data.topic,
                            data.omo
                        )
                    }
                    else -> {
                    }
                }
            } else if (data.mediaType.and(TLiveClassMediaType.LIVE.value) != 0) {
                //视频直播

                YXTLog.i(TAG,"视频直播")

                val drawableResId = if(isEnglish) R.drawable.yxt_phone_class_zhibo_en else R.drawable.yxt_phone_class_shipinzhibo;

                showDrawable(
                    ctx, drawableResId, binding.tvClassName,
                    Res.dp2px(ctx, 28F), data.topic, data.omo
                )

            }
        } else if (data.mediaType.and(TLiveClassMediaType.LIVE.value) != 0) {
            //音频直播

            YXTLog.i(TAG,"音频直播")

            val drawableResId = if(isEnglish) R.drawable.yxt_phone_class_zhibo_en else R.drawable.yxt_phone_class_yinpinzhibo;

            val width = if (isEnglish) Res.dp2px(ctx, 28F) else Res.dp2px(ctx, 49F)

            showDrawable(
                ctx,
                drawableResId,
                binding.tvClassName,
                width, data.topic, data.omo
            )

        }
    }

    /**
     * Builds the countdown or elapsed-time label and enlarges and recolours each number in it.
     * leftTime is whole seconds until startTime, so a negative value means the class has already
     * begun.
     */
    private fun getTimeStartedSpannable(
        ctx: Context, isLive: Boolean, startTime: Long, willStart: Boolean
    ): Spannable {

        var timeColor = ctx.resources.getColor(R.color.liveclassGoing)

        val leftTime = (startTime - System.currentTimeMillis()) / 1000

        var day: Long? = null
        var hour: Long? = null
        var minute: Long? = null


        val str: String
        var split = false
        // Example: 90000s gives day=1. The 1-day check comes first, so exactly 86400s is shown as
        // days.
        if (leftTime >= 24 * 3600) {
            day = leftTime / (24 * 3600)
            str = if (isLive) {
                ctx.getString(R.string.liveclass_will_live_in_day, day)
            } else {
                ctx.getString(R.string.liveclass_will_start_in_day, day)
            }
            timeColor = ctx.resources.getColor(R.color.liveclassMoreOneDay)
            split = false
        } else if (leftTime >= 3600) {//小于1天且大于1小时
            hour = leftTime / 3600
            minute = (leftTime % 3600) / 60
            str = if (isLive) {
                ctx.getString(R.string.liveclass_will_live_in_hour_minute, hour, minute)
            } else {
                ctx.getString(R.string.liveclass_will_start_in_hour_minute, hour, minute)
            }
            timeColor = ctx.resources.getColor(R.color.liveclassLessOneDay)
            split = true
        } else if (leftTime > 5 * 60) {//小于1小时且大于5分钟
            // Rounds up, so 400s shows as 7 minutes and the label never reads 0 before the start.
            minute = leftTime / 60 + 1
            str = if (isLive) {
                ctx.getString(R.string.liveclass_time_will_live_in_minute, minute)
            } else {
                ctx.getString(R.string.liveclass_time_will_start_in_minute, minute)
            }
            timeColor = ctx.resources.getColor(R.color.liveclassLessOneDay)
            split = true
        } else if (leftTime <= 0) {
            // Elapsed minutes, rounded down: -130s gives 2 minutes since start. This case also
            // keeps the default liveclassGoing colour.
            minute = (-leftTime) / 60
            str = if (isLive) {
                ctx.getString(R.string.liveclass_time_live_minute, minute)
            } else {
                ctx.getString(R.string.liveclass_time_started_minute, minute)
            }
            split = true
        } else {//不超过5分钟且尚未开始
            // The same rounding for 1–300s, so 30s shows as 1 minute.
            minute = leftTime / 60 + 1
            str = if (isLive) {
                ctx.getString(R.string.liveclass_time_will_live_in_minute, minute)
            } else {
                ctx.getString(R.string.liveclass_time_will_start_in_minute, minute)
            }
            timeColor = ctx.resources.getColor(R.color.liveclassLessOneDay)
            split = true
        }

        // Overrides the colour chosen above for any future start that is flagged willStart or less
        // than 60s away. Example: 30s left turns red even without willStart.
        if (leftTime > 0 && (willStart || leftTime < 60)) {//即将开始和1分钟内一直显示红色的
            timeColor = ctx.resources.getColor(R.color.liveclassCountdownUrgent)
        }

        val spannableBuilder = SpannableStringBuilder(str)
        var hasSearchIndex = 0
        // Finds each number's digits in the formatted string and searches on from the end of the
        // last match, so in "1 hour 1 minute" the second 1 is matched after the first. A number
        // whose digits are not found is skipped without a span.
        listOfNotNull(day, hour, minute).forEach {
            val searchText = it.toString()
            val start = str.indexOf(searchText, hasSearchIndex)
            if (start < 0) return@forEach
            spannableBuilder.setSpan(
                AbsoluteSizeSpan(Res.dp2px(ctx, 22F)),
                start,
                start + searchText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableBuilder.setSpan(
                ForegroundColorSpan(timeColor),
                start,
                start + searchText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Only the day label leaves its number unbolded.
            if (split) {
                spannableBuilder.setSpan(
                    StyleSpan(Typeface.BOLD),
                    start,
                    start + searchText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            hasSearchIndex = start + searchText.length
        }

        return spannableBuilder
    }

    /**
     * Integer division truncates toward zero, so a start up to 999ms in the future already counts
     * as started.
     */
    fun isStarting(startTime: Long): Boolean {
        return (startTime - System.currentTimeMillis()) / 1000 <= 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = VH(
        ItemPhoneLiveclassListBinding.inflate(
            LayoutInflater.from(
                parent.context
            ), parent, false
        )
    )

    /**
     * The leading "a" is a placeholder that the image span covers, and the space separates the
     * badge from the topic. Every badge is 18dp high.
     */
    private fun showDrawable(
        ctx: Context,
        id: Int,
        tv: TextView,
        width: Int,
        content: String,
        isOMO: Boolean
    ) {
        // OMO classes use a second layout that adds an extra OMO badge.
        if (isOMO) {
            tv.text = content
            showOMODrawable(ctx, id, tv, width)
            return
        }

        val text = StringBuilder().append("a $content")
        val ss = SpannableString(text)
        val d = ctx.resources.getDrawable(id)
        d.setBounds(0, 0, width, Res.dp2px(ctx, 18.0f))
        //ImageSpan是以下基线方式显示不居中，这里自定义一个ImageSpan，解决Drawable不居中显示问题
        val imageSpan: ImageSpan =
            CenterAlignImageSpan(d)
        // Covers only index 0, the placeholder character.
        ss.setSpan(imageSpan, 0, 1, 1)
        tv.text = ss
    }

    private fun showOMODrawable(ctx: Context, id: Int, tv: TextView, width: Int) {

        // Builds on the TextView's current text instead of the topic argument, with two
        // placeholders: index 0 for the type badge and index 2 for the OMO badge.
        val title = StringBuilder().append(
            "a a ${tv.text}"
        )

        val text = SpannableString(title)
        val d = ctx.resources.getDrawable(id)
        d.setBounds(0, 0, width, Res.dp2px(ctx, 18.0f))
        //ImageSpan是以下基线方式显示不居中，这里自定义一个ImageSpan，解决Drawable不居中显示问题
        val imageSpan: ImageSpan = CenterAlignImageSpan(d)

        // Picked from mIsEnglish, which the current bind sets before any badge is drawn.
        val omoDrawable = ctx.resources.getDrawable(
            if (!mIsEnglish) R.drawable.live_class_type_omo_cn else R.drawable.live_class_type_omo_en
        )

        omoDrawable.setBounds(0, 0, Res.dp2px(ctx, 28.0f), Res.dp2px(ctx, 18.0f))

        val omoSpan: ImageSpan = CenterAlignImageSpan(omoDrawable)

        text.setSpan(imageSpan, 0, 1, 1)

        text.setSpan(omoSpan, 2, 3, 1)

        tv.text = text
    }

    companion object {
        /**
         * Items count as the same when their ids match.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<LiveInfoEntity>() {
            override fun areItemsTheSame(
                oldItem: LiveInfoEntity,
                newItem: LiveInfoEntity
            ) = oldItem.id == newItem.id

            // Contents always count as changed, so every item that still matches by id is rebound
            // on each diff.
            @SuppressLint("DiffUtilEquals")
            override fun areContentsTheSame(
                oldItem: LiveInfoEntity,
                newItem: LiveInfoEntity
            ) = false
        }
    }
}
