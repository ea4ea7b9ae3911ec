/*
 * Draws each entry of one question-and-answer thread as a list row, using a pad or phone layout
 * depending on the device. setData replaces the rows and triggers a redraw. getView then rebuilds
 * every control's visibility, selection and alpha from the entry, the user's role, org settings,
 * the thread lock and isValid. Each action view is tagged with its row's QADetailEntity and given
 * the single listener stored by setOnClickListener, so that listener can tell which entry was
 * tapped. Rows drawn before the listener is set keep the old one until they are redrawn.
 */
package com.briretix.student.lib.clazz.qa.detail

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.briretix.yxt.base.qa.QaListEntityUtil
import cn.briretix.yxt.commonui.theme.ThemeManager
import cn.briretix.yxt.commonui.util.BitmapUtil
import cn.briretix.yxt.http.model.QADetailEntity
import cn.briretix.yxt.http.model.QAListEntity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil
import cn.briretix.yxt.util.sp.SpUtil
import cn.briretix.yxt.util.string.StringUtil
import cn.briretix.yxt.util.system.DeviceUtil
import cn.briretix.yxt.util.time.TimeFormatUtil

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.briretix.student.lib.R
import com.briretix.student.lib.clazz.qa.ImageAsyncTask
import com.briretix.util.BriretixProp
import com.briretix.util.TimeUtil

/**
 * mQAListEntity is read only for the lock check that dims reply and quote. When isValid is false,
 * every row shows the noValid label and hides reply, quote and inquire.
 */
class QaDetailAdapter(private val context: Context, private val mQAListEntity: QAListEntity, private var isValid: Boolean = true) : BaseAdapter() {
    private val data: MutableList<QADetailEntity> = mutableListOf()
    private var onClickListener: View.OnClickListener? = null
    private var thread: QAListEntity.ThreadBean? = null

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list do
     * not affect the rows until setData is called again.
     */
    fun setData(qaDetailList: List<QADetailEntity>, thread: QAListEntity.ThreadBean?) {
        data.clear()
        data.addAll(qaDetailList)
        this.thread = thread
        notifyDataSetChanged()
    }

    fun setOnClickListener(onClickListener: View.OnClickListener?) {
        this.onClickListener = onClickListener
    }

    override fun getCount(): Int = data.size

    override fun getItem(position: Int): Any = data[position]

    /**
     * The id is just the position, so ids are not stable across setData calls.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val entity = data[position]
        val view: View
        val holder: ViewHolder
        // A recycled row reuses the ViewHolder stored in its tag, which is why every visibility
        // below is assigned on both paths rather than only set once.
        if (convertView == null) {
            view = View.inflate(context, if (DeviceUtil.isPad()) R.layout.item_qa_detail_pad else R.layout.item_qa_detail_phone, null)
            holder = ViewHolder(view)
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        // The cover image is requested again on every bind, including for recycled rows.
        ImageAsyncTask(entity, null, holder.coverImage, context).execute()
        if (!isValid) {
            holder.reply.visibility = View.GONE
        }
        val name = entity.userName
        holder.userName.text = entity.userName
        // Builds an avatar image from the user's name on the theme's circle background. It stays
        // visible until Glide loads avatarUrl, and remains if that load fails.
        val textImage = BitmapDrawable(context.resources, BitmapUtil.createTextImage(name, ThemeManager.ct.circleAvatarBg))
        val options = RequestOptions().apply {
            placeholder(textImage)
        }
        val url = StringUtil.getRealImgUrl(entity.avatarUrl, BriretixProp.getOem_server())
        Glide.with(context).setDefaultRequestOptions(options).load(url).into(holder.userHeader)
        holder.time.text = (TimeFormatUtil.dateToStrLong(entity.createTime, "HH:mm"))
        holder.date.text = (TimeUtil.getRelativeTime(context, entity.createTime))
        // These lines form a timeline between rows. With count 3, row 0 hides its upper line and
        // row 2 hides its lower line. INVISIBLE keeps the space so the rows stay aligned.
        holder.headerLine.visibility = if (position <= 0) View.INVISIBLE else View.VISIBLE
        holder.bottomLine.visibility = if (position < count - 1) View.VISIBLE else View.INVISIBLE

        if (LoginRespUtil.isTeacherOrAssistant()) {
            holder.inquire.visibility = View.GONE
            if (OrgSettingUtil.instance.enableTeacherOrAssistantShareTutor()) {
                holder.share.visibility = View.VISIBLE
                holder.share.isSelected = entity.isHasShare
            } else {
                holder.share.visibility = View.GONE
            }
            holder.collect.visibility = View.VISIBLE
            holder.loveHeart.visibility = if (entity.star > 0) View.VISIBLE else View.GONE
            // Collected state is read from SpUtil, keyed by the entry's _id.
            holder.collect.isSelected = SpUtil.getBoolenBriretix(entity._id)
            // For teachers, entries with genFrom 108 get no reply or quote. For students, the same
            // value can enable inquire when showZW is set.
            if (entity.genFrom == 108) {
                holder.reply.visibility = View.GONE
                holder.quote.visibility = View.GONE
            } else {
                holder.reply.visibility = View.VISIBLE
                holder.quote.visibility = View.VISIBLE
            }
        } else {
            // Non-teachers never see the teacher-only controls. Praise is hidden only for genFrom
            // 107.
            holder.loveHeart.visibility = View.GONE

            holder.reply.visibility = View.GONE
            holder.quote.visibility = View.GONE
            holder.share.visibility = View.GONE
            holder.collect.visibility = View.GONE

            if (entity.genFrom == 107) {
                holder.praise.visibility = View.GONE
            } else {
                holder.praise.visibility = View.VISIBLE
            }
            if (OrgSettingUtil.instance.getShowZW() && entity.genFrom == 108) {
                holder.inquire.visibility = View.VISIBLE
            } else {
                holder.inquire.visibility = View.GONE
            }
            // The praise toggle reflects the same star value that shows the heart to teachers.
            holder.praise.isSelected = entity.star > 0
        }

        // Runs after the role branches so the invalid state overrides the reply, quote and inquire
        // visibility they set.
        if (!isValid) {
            holder.noValid.visibility = View.VISIBLE
            holder.reply.visibility = View.GONE
            holder.quote.visibility = View.GONE
            holder.inquire.visibility = View.GONE
        }

        // Dims reply and quote to 40%: the view alpha becomes 0.4 and the drawable alpha becomes
        // 255 × 0.4 = 102. The else branch restores full alpha because recycled rows keep their
        // previous values. Dimming does not stop clicks, since the listener is still attached
        // below.
        if (QaListEntityUtil.isLockedByOthersForTeacherAndAssistant(mQAListEntity)) {
            holder.reply.alpha = 0.4f
            holder.reply.compoundDrawables.forEach { it?.alpha = (255 * 0.4f).toInt() }
            holder.quote.alpha = 0.4f
            holder.quote.compoundDrawables.forEach { it?.alpha = (255 * 0.4f).toInt() }
        } else {
            holder.reply.alpha = 1f
            holder.reply.compoundDrawables.forEach { it?.alpha = 255 }
            holder.quote.alpha = 1f
            holder.quote.compoundDrawables.forEach { it?.alpha = 255 }
        }
        // Tags let the shared listener read the tapped entry from the view.
        holder.reply.tag = entity
        holder.praise.tag = entity
        holder.quote.tag = entity
        holder.inquire.tag = entity
        holder.share.tag = entity
        holder.collect.tag = entity

        holder.reply.setOnClickListener(onClickListener)
        holder.praise.setOnClickListener(onClickListener)
        holder.quote.setOnClickListener(onClickListener)
        holder.inquire.setOnClickListener(onClickListener)
        holder.share.setOnClickListener(onClickListener)
        holder.collect.setOnClickListener(onClickListener)

        return view
    }

    /**
     * Looks up all views once per inflated row and stores itself in the view's tag. Both the pad
     * and phone layouts must define every id here, or the casts fail.
     */
    class ViewHolder(v: View) {
        var id: Long = 0
        var root = v.findViewById<View>(R.id.root) as LinearLayout
        var time = v.findViewById<View>(R.id.time) as TextView
        var date = v.findViewById<View>(R.id.date) as TextView
        var headerLine = v.findViewById<View>(R.id.vertical_line_header)
        var bottomLine = v.findViewById<View>(R.id.vertical_line_bottom)
        var userHeader = v.findViewById<View>(R.id.user_header) as ImageView
        var userName = v.findViewById<View>(R.id.user_name) as TextView
        var loveHeart = v.findViewById<View>(R.id.love_heart) as ImageView
        var praise = v.findViewById<View>(R.id.praise) as ImageView
        var coverImage = v.findViewById<View>(R.id.cover_image) as ImageView
        var reply = v.findViewById<View>(R.id.reply) as TextView
        var quote = v.findViewById<View>(R.id.quote) as TextView
        var inquire = v.findViewById<View>(R.id.inquire) as TextView
        var share = v.findViewById<View>(R.id.share) as ImageView
        var collect = v.findViewById<View>(R.id.collect) as ImageView
        var noValid = v.findViewById<View>(R.id.no_valid) as TextView

        init {
            v.tag = this
        }
    }

    /**
     * Each value is a distinct power of two, so they can be combined with or; for example,
     * TEACHER_REPLIED or STUDENT_NOT_READ gives 9.
     */
    companion object {
        const val TEACHER_REPLIED = 1
        const val TEACHER_NOT_REPLIED = 2
        const val STUDENT_READ = 4
        const val STUDENT_NOT_READ = 8
    }
}
