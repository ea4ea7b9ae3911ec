/*
 * Renders one chat text message row. convert fills the sender label, a role badge and the message
 * body, styled by the sender's role, then wires two click popups. Clicking the header offers mute
 * or unmute, except to students and on messages from a speaker or assistant. Clicking the body
 * offers copy, plus recall for non-students. Popup choices go to nullable callbacks on the owning
 * InteractionMessageAdapter, and each popup keeps the row highlighted until it is dismissed.
 */
package com.briretix.student.lib.liveclass.fastlive.adapter

import android.graphics.Typeface
import android.text.TextPaint
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.briretix.yxt.base.liveclass.util.Role
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.logger.YXTLog

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briretix.student.lib.R
import com.briretix.student.lib.databinding.ItemTextMessageBinding
import com.briretix.student.lib.liveclass.fastlive.model.InteractionMessageBean
import com.briretix.student.lib.liveclass.fastlive.util.FastLiveUtil
import com.briretix.student.lib.liveclass.fastlive.view.PopupActionView

class TextMessageItemProvider : BaseItemProvider<InteractionMessageBean>() {

    companion object {
        const val PAYLOADS_ALLOW_SPEAK = 1
    }

    /**
     * Always returns this file's ViewHolder, which is what lets convert cast its helper without a
     * check.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return ViewHolder(parent.getItemView(layoutId))
    }

    override fun convert(helper: BaseViewHolder, item: InteractionMessageBean) {
        // Smart-casts so the cached binding is reachable. Any other holder type would throw
        // ClassCastException here.
        helper as ViewHolder
        // The mute icon's visibility comes only from item.isProhibition. The header popup later
        // reads this visibility to choose between mute and unmute.
        if (item.isProhibition) {
            helper.binding.include.ivProhibition.visibility = View.VISIBLE
        } else {
            helper.binding.include.ivProhibition.visibility = View.GONE
        }
        var name =
            if (FastLiveUtil.isMe(item.model.userId)) context.getString(R.string.me) else item.model.userName
        // A null userName becomes an empty string before it is truncated with a limit of 10.
        name = FastLiveUtil.truncateString(name ?: "", 10)
        helper.binding.include.tvSender.text = name

        // Roles outside these branches change nothing, so the views keep whatever the layout or an
        // earlier bind left in them.
        when (item.role) {
            // Listeners and visitors get no badge and a plain tertiary-coloured name. Only the
            // name plus the full-width colon is measured, with no role text.
            Role.Listener, Role.Visitor -> {
                helper.binding.include.tvRole.visibility = View.GONE
                helper.binding.include.tvSender.setTypeface(null, Typeface.NORMAL)
                helper.binding.include.tvSender.setTextColor(context.getColor(R.color.fl_neutral_colortext_tertiary))
                // The sender label has already been set to name, so this measures the same string
                // that the other branches build as "$name：".
                helper.binding.tvContent.text = FastLiveUtil.getSpannableString(
                    measureWidth(
                        helper.binding.include.tvSender,
                        "${helper.binding.include.tvSender.text}："
                    ), item.model.messageContent
                )
            }

            // Speaker, assistant and admin rows differ only in the badge string. Passing that same
            // string to measureWidth adds the badge's width to the name width.
            Role.Speaker -> {
                helper.binding.include.tvRole.text = context.getString(R.string.speaker)
                helper.binding.include.tvRole.visibility = View.VISIBLE
                helper.binding.include.tvRole.setTypeface(null, Typeface.BOLD)
                helper.binding.include.tvSender.setTypeface(null, Typeface.BOLD)
                helper.binding.include.tvSender.setTextColor(context.getColor(R.color.fl_functional_colorinfo_default))
                helper.binding.tvContent.text = FastLiveUtil.getSpannableString(
                    measureWidth(
                        helper.binding.include.tvSender,
                        "$name：",
                        context.getString(R.string.speaker)
                    ), item.model.messageContent
                )
            }

            Role.Assistant -> {
                helper.binding.include.tvRole.text = context.getString(R.string.assistant)
                helper.binding.include.tvRole.visibility = View.VISIBLE
                helper.binding.include.tvRole.setTypeface(null, Typeface.BOLD)
                helper.binding.include.tvSender.setTypeface(null, Typeface.BOLD)
                helper.binding.include.tvSender.setTextColor(context.getColor(R.color.fl_functional_colorinfo_default))
                helper.binding.tvContent.text = FastLiveUtil.getSpannableString(
                    measureWidth(
                        helper.binding.include.tvSender,
                        "$name：",
                        context.getString(R.string.assistant)
                    ), item.model.messageContent
                )
            }

            Role.Monitor, Role.Admin -> {
                helper.binding.include.tvRole.text = context.getString(R.string.admin)
                helper.binding.include.tvRole.visibility = View.VISIBLE
                helper.binding.include.tvRole.setTypeface(null, Typeface.BOLD)
                helper.binding.include.tvSender.setTypeface(null, Typeface.BOLD)
                helper.binding.include.tvSender.setTextColor(context.getColor(R.color.fl_functional_colorinfo_default))
                helper.binding.tvContent.text = FastLiveUtil.getSpannableString(
                    measureWidth(
                        helper.binding.include.tvSender,
                        "$name：",
                        context.getString(R.string.admin)
                    ), item.model.messageContent
                )
            }

            else -> {}
        }

        // Popups are rebuilt on every click, so each one captures the item bound at that moment.
        helper.binding.include.rlRoot.setOnClickListener {
            // Students never get the header popup, and neither do messages from assistants or
            // speakers.
            if (LoginRespUtil.isStudent() || item.role == Role.Assistant || item.role == Role.Speaker) {
                return@setOnClickListener
            }
            helper.binding.root.background = ContextCompat.getDrawable(
                context, R.drawable.bg_radius_4dp_color_neutral_colorfill_primary
            )
            val actionView = PopupActionView(context)
            val tvProhibition = helper.binding.include.ivProhibition
            // 4: lift the mute, 3: mute the sender
            if (tvProhibition.visibility == View.VISIBLE) {
                actionView.addActionView(4)
            } else {
                actionView.addActionView(3)
            }
            actionView.setOnItemClickListener { action ->
                when (action.id) {
                    // The callbacks are nullable, so nothing happens unless the adapter has set
                    // them. The popup is dismissed either way.
                    3 -> {
                        (getAdapter() as InteractionMessageAdapter).onProhibition?.invoke(item)
                        actionView.dismiss()
                    }
                    4 -> {
                        (getAdapter() as InteractionMessageAdapter).onCancelProhibition?.invoke(item)
                        actionView.dismiss()
                    }
                }
            }
            actionView.show(helper.binding.include.rlRoot, 8f)
            // Dismissing the popup restores the default row background that replaced the
            // highlight.
            actionView.setOnDismissListener {
                helper.binding.root.background = ContextCompat.getDrawable(
                    context, R.drawable.bg_radius_6dp_color_fill_quaternary
                )
            }
        }
        helper.binding.tvContent.setOnClickListener {
            helper.binding.root.background = ContextCompat.getDrawable(
                context, R.drawable.bg_radius_4dp_color_neutral_colorfill_primary
            )
            val actionView = PopupActionView(context)
            // 0: copy, 1: cancel, 2: recall
            if (LoginRespUtil.isStudent()) {
                actionView.addActionView(0)
            } else {
                actionView.addActionView(0, 2)
            }
            actionView.setOnItemClickListener { action ->
                when (action.id) {
                    0 -> {
                        // Copies only the raw messageContent, never the sender prefix.
                        FastLiveUtil.copyToClipboard(context, "", item.model.messageContent)
                        actionView.dismiss()
                    }
                    1 -> {
                        actionView.dismiss()
                    }
                    2 -> {
                        (getAdapter() as InteractionMessageAdapter).onRecall?.invoke(item)
                        actionView.dismiss()
                    }
                }
            }
            actionView.show(helper.binding.root)
            actionView.setOnDismissListener {
                helper.binding.root.background = ContextCompat.getDrawable(
                    context, R.drawable.bg_radius_6dp_color_fill_quaternary
                )
            }
        }
    }

    /**
     * Measures with the TextView's own paint and changes its textSize, leaving it at 14sp. For
     * example, if the badge text measures 30px at 12sp and 12dp is 36px, and the name measures
     * 100px at 14sp, the result is 166.
     */
    private fun measureWidth(textView: TextView, userName: String, role: String? = null): Int {
        var extraWidth = 0f
        YXTLog.i("---------", userName)
        val paint: TextPaint = textView.paint
        if (role != null) {
            paint.textSize = ViewUtil.sp2px(context, 12f).toFloat()
            // The 12dp added to the badge's text width counts as part of the badge's width.
            extraWidth += paint.measureText(role) + ViewUtil.dp2px(context, 12f)
        }
        paint.textSize = ViewUtil.sp2px(context, 14f).toFloat()
        val width = paint.measureText(userName)
        // The fraction is truncated toward zero, so 165.8 becomes 165.
        return (width + extraWidth).toInt()
    }

    override val layoutId: Int
        get() = R.layout.item_text_message

    /**
     * Multi-type adapters use view type 0 to route text messages to this provider.
     */
    override val itemViewType: Int
        get() = 0

    class ViewHolder(view: View) : BaseViewHolder(view) {
        /**
         * Built once per inflated view, so rebinding reuses the same binding.
         */
        var binding = ItemTextMessageBinding.bind(view)
    }
}
