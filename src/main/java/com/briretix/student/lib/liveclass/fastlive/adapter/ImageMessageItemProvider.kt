/*
 * Renders an image chat message in the live-class interaction list and wires up its moderation,
 * preview, recall and resend actions. The adapter calls convert for each row. It first sizes the
 * image box through getThumbPath, which fixes the view's pixel size and may rewrite the URL into a
 * resized network request, and then passes that path to loadImageMessage for Glide. Role, send
 * status and prohibition flags then set the header styling and overlays. All click results go back
 * through InteractionMessageAdapter callbacks, so that adapter must be the one hosting this
 * provider.
 */
package com.briretix.student.lib.liveclass.fastlive.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.View.OnAttachStateChangeListener
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import cn.briretix.yxt.base.image.preview.PicturePreviewDialog
import cn.briretix.yxt.base.liveclass.util.Role
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.http.util.login.LoginRespUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briretix.student.lib.R
import com.briretix.student.lib.databinding.ItemImageMessageBinding
import com.briretix.student.lib.liveclass.fastlive.model.InteractionMessageBean
import com.briretix.student.lib.liveclass.fastlive.util.FastLiveUtil
import com.briretix.student.lib.liveclass.fastlive.util.SendStatus
import com.briretix.student.lib.liveclass.fastlive.view.PopupActionView

/**
 * Provider for rows whose view type is 1; it holds no per-row state of its own, because everything
 * comes from the bound item and the holder's views.
 */
class ImageMessageItemProvider : BaseItemProvider<InteractionMessageBean>() {

    /**
     * Returns the binding-backed ViewHolder so that convert's cast to ViewHolder succeeds.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return ViewHolder(parent.getItemView(layoutId))
    }

    /**
     * Binds the layout once when the holder is created, so later binds of a recycled row reuse the
     * same view references.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        var binding: ItemImageMessageBinding = ItemImageMessageBinding.bind(view)
    }

    /**
     * Loads url into imageView with a centre crop and corners rounded to 6dp, and queues one more
     * load of the same url if it fails while the view still holds that request.
     */
    private fun loadImageMessage(
        context: Context,
        imageView: ImageView,
        url: String
    ) {
        // Handler on the main looper, so the retry starts the next request from the UI thread no
        // matter which thread Glide reports the failure on.
        val handler = Handler(Looper.getMainLooper())
        val radiusPixels = ViewUtil.dp2px(context, 6f)
        // The further attempt carries no listener, so a failing url is not requested in a loop.
        val retryRequest = Glide.with(context)
            .load(url)
            .transform(CenterCrop(), RoundedCorners(radiusPixels))
        Glide.with(context)
            .load(url)
            .transform(CenterCrop(), RoundedCorners(radiusPixels))
            .listener(object : RequestListener<Drawable> {
                // 加载失败时重新加载
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide still apply its normal failure handling to the
                    // target, while the posted block starts one new request for the same url
                    // unless the view has been bound to another request meanwhile.
                    val failedRequest = target?.request
                    handler.post {
                        if (target != null && failedRequest != null && target.request === failedRequest) {
                            retryRequest.into(target)
                        }
                    }
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false leaves Glide to set the drawable on the ImageView itself.
                    return false
                }
            })
            .into(imageView)
    }

    /**
     * Binds one message. Sizing has to run before the load because getThumbPath returns the
     * possibly rewritten URL and sets the pixel size that the crop fills.
     */
    override fun convert(helper: BaseViewHolder, item: InteractionMessageBean) {
        val holder = helper as ViewHolder
        val imageView = holder.binding.ivContent
        val relativeLayout = holder.binding.rlLayer

        // Missing width or height arrive as 0, so getThumbPath falls into its clamping branches
        // and the box becomes at least 40dp on each side.
        val thumbPath = getThumbPath(
            imageView,
            relativeLayout,
            item.model.messageContent,
            item.model.imageWidth ?: 0,
            item.model.imageHeight ?: 0
        )
        loadImageMessage(
            context,
            holder.binding.ivContent,
            thumbPath
        )
        // The icon's visibility is also read later by the header click handler to choose between
        // the prohibit and cancel actions, so it must mirror item.isProhibition here.
        if (item.isProhibition) {
            holder.binding.include.ivProhibition.visibility = View.VISIBLE
        } else {
            holder.binding.include.ivProhibition.visibility = View.GONE
        }

        // The current user's own messages show the localized "me" label instead of the user name;
        // a null name becomes an empty string before truncation to 10.
        holder.binding.include.tvSender.text =
            FastLiveUtil.truncateString((if (FastLiveUtil.isMe(item.model.userId)) context.getString(R.string.me) else item.model.userName) ?: "", 10);

        // Admin and Monitor share the admin tag; these three staff branches all bold the tag and
        // sender and use the same info colour.
        when (item.role) {
            Role.Admin, Role.Monitor -> {
                holder.binding.include.tvRole.text = context.getString(R.string.admin)
                holder.binding.include.tvRole.visibility = View.VISIBLE
                holder.binding.include.tvRole.setTypeface(null, Typeface.BOLD)
                holder.binding.include.tvSender.setTypeface(null, Typeface.BOLD)
                holder.binding.include.tvSender.setTextColor(context.getColor(R.color.fl_functional_colorinfo_default))
            }
            Role.Speaker -> {
                holder.binding.include.tvRole.text = context.getString(R.string.speaker)
                holder.binding.include.tvRole.visibility = View.VISIBLE
                holder.binding.include.tvRole.setTypeface(null, Typeface.BOLD)
                holder.binding.include.tvSender.setTypeface(null, Typeface.BOLD)
                holder.binding.include.tvSender.setTextColor(context.getColor(R.color.fl_functional_colorinfo_default))
            }
            Role.Assistant -> {
                holder.binding.include.tvRole.text = context.getString(R.string.assistant)
                holder.binding.include.tvRole.visibility = View.VISIBLE
                holder.binding.include.tvRole.setTypeface(null, Typeface.BOLD)
                holder.binding.include.tvSender.setTypeface(null, Typeface.BOLD)
                holder.binding.include.tvSender.setTextColor(context.getColor(R.color.fl_functional_colorinfo_default))
            }
            // Ordinary participants get no role tag and a normal-weight tertiary-coloured name,
            // which undoes any bold styling left on a recycled row.
            Role.Listener, Role.Visitor -> {
                holder.binding.include.tvRole.visibility = View.GONE
                holder.binding.include.tvSender.setTypeface(null, Typeface.NORMAL)
                holder.binding.include.tvSender.setTextColor(context.getColor(R.color.fl_neutral_colortext_tertiary))
            }
            else -> {}
        }

        // Each branch sets all three views, so a recycled row carries over no fail icon, overlay
        // or disabled state from a different message.
        when (item.sendStatus) {
            // While sending, the image is disabled so tapping it opens no preview, and the layer
            // with the spinner covers it.
            SendStatus.Sending -> {
                holder.binding.ivFail.visibility = View.GONE
                holder.binding.ivContent.isEnabled = false
                holder.binding.rlLayer.visibility = View.VISIBLE
            }

            // Only the fail icon is visible and the image stays disabled; tapping the icon
            // triggers onResend below.
            SendStatus.Fail -> {
                holder.binding.ivFail.visibility = View.VISIBLE
                holder.binding.ivContent.isEnabled = false
                holder.binding.rlLayer.visibility = View.GONE
            }

            SendStatus.Success -> {
                holder.binding.ivFail.visibility = View.GONE
                holder.binding.ivContent.isEnabled = true
                holder.binding.rlLayer.visibility = View.GONE
            }

            else -> {}
        }

        // 移除复用 View 上残留的旧监听，避免重复添加
        if (holder.binding.ivUploading.tag is OnAttachStateChangeListener) {
            // The listener is kept in the view's tag so the next bind of this row can find and
            // remove it; otherwise each bind would add one more listener holding an old item.
            holder.binding.ivUploading.removeOnAttachStateChangeListener(holder.binding.ivUploading.tag as OnAttachStateChangeListener)
        }
        val onAttachStateChangeListener = object : OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Status is read when the view attaches, not when it binds, so the spinner
                // reflects the item's status at that moment.
                if (item.sendStatus == SendStatus.Sending) {
                    val animation =
                        AnimationUtils.loadAnimation(context, R.anim.anim_circle_rotate)
                    animation.interpolator = LinearInterpolator()
                    holder.binding.ivUploading.startAnimation(animation)
                } else {
                    holder.binding.ivUploading.clearAnimation()
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
            }
        }
        holder.binding.ivUploading.addOnAttachStateChangeListener(onAttachStateChangeListener)
        // Stores the listener for removal on the next bind, as described above.
        holder.binding.ivUploading.tag = onAttachStateChangeListener

        holder.binding.include.rlRoot.setOnClickListener {
            // Students cannot moderate, and messages from assistants and speakers cannot be
            // prohibited or released.
            if (LoginRespUtil.isStudent() || item.role == Role.Assistant || item.role == Role.Speaker) return@setOnClickListener

            // Highlights the row while the popup is open; the dismiss listener below puts back the
            // default background.
            holder.binding.root.background = ContextCompat.getDrawable(
                context,
                R.drawable.bg_radius_4dp_color_neutral_colorfill_primary
            )
            val popupActionView = PopupActionView(context)
            // Action 4 (cancel prohibition) is shown for already prohibited senders and action 3
            // (prohibit) otherwise; the ids must match the when below.
            if (holder.binding.include.ivProhibition.visibility == View.VISIBLE) {
                popupActionView.addActionView(4)
            } else {
                popupActionView.addActionView(3)
            }

            // Both actions hand the item to the adapter's nullable callback, do nothing if it is
            // unset, and close the popup.
            popupActionView.setOnItemClickListener {
                when (it.id) {
                    3 -> {
                        (getAdapter() as InteractionMessageAdapter).onProhibition?.invoke(item)
                        popupActionView.dismiss()
                    }
                    4 -> {
                        (getAdapter() as InteractionMessageAdapter).onCancelProhibition?.invoke(item)
                        popupActionView.dismiss()
                    }
                }
            }
            popupActionView.show(holder.binding.include.rlRoot, 8f)
            popupActionView.setOnDismissListener {
                holder.binding.root.background =
                    ContextCompat.getDrawable(context, R.drawable.bg_radius_6dp_color_fill_quaternary)
            }
        }

        // Opens the full-size preview over every image message in the list, not just this one.
        holder.binding.ivContent.setOnClickListener {
            ViewUtil.disallowClick(it)
            PicturePreviewDialog(context as Activity, R.style.MyDialogStyle).apply {
                setEnableDownload(true)
                val list = getImageUrlList()
                // Looks up the original messageContent rather than the rewritten thumb path,
                // because the preview list holds the original contents; with duplicate URLs the
                // first match wins.
                val index = list.indexOf(item.model.messageContent)
                show(index, list, (getAdapter() as InteractionMessageAdapter).title)
            }
        }

        holder.binding.ivContent.setOnLongClickListener {
            // Returning false for students leaves the long press unconsumed, so no recall menu
            // appears.
            if (LoginRespUtil.isStudent()) return@setOnLongClickListener false
            holder.binding.root.background = ContextCompat.getDrawable(
                context,
                R.drawable.bg_radius_4dp_color_neutral_colorfill_primary
            )
            val popupActionView = PopupActionView(context)
            popupActionView.addActionView(2)
            popupActionView.setOnItemClickListener {
                when (it.id) {
                    2 -> {
                        (getAdapter() as InteractionMessageAdapter).onRecall?.invoke(item)
                        popupActionView.dismiss()
                    }
                }
            }
            popupActionView.show(holder.binding.root)
            popupActionView.setOnDismissListener {
                holder.binding.root.background = ContextCompat.getDrawable(
                    context,
                    R.drawable.bg_radius_6dp_color_fill_quaternary
                )
            }
            // Consumes the long press once the recall menu is shown.
            true
        }

        // Retry of a failed send is left entirely to the adapter's onResend callback.
        holder.binding.ivFail.setOnClickListener {
            (getAdapter() as InteractionMessageAdapter).onResend?.invoke(item)
        }
    }

    /**
     * Fits the image into a box: the longer side is capped at 148dp and each side is raised to at
     * least 40dp. The same size is applied to the image and its overlay layer, and a resize query
     * is added for network images that were scaled down.
     */
    private fun getThumbPath(
        imageView: ImageView,
        relativeLayout: RelativeLayout,
        originalPath: String,
        width: Int,
        height: Int,
    ): String {
        var width = width
        var height = height
        var path = originalPath
        // Both cap values are 148dp and both floors are 40dp, so landscape and portrait images
        // share the same limits.
        val minSize = ViewUtil.dp2px(context, 148f)
        val maxSize = ViewUtil.dp2px(context, 148f)
        val min = ViewUtil.dp2px(context, 40f)
        val max = ViewUtil.dp2px(context, 40f)
        // Landscape images are capped by width; square and portrait images, including a 0x0 size,
        // go to the height branch.
        if (width > height) {
            if (width > minSize) {
                // Integer scaling keeps the aspect ratio; for example, with a 444px cap, an image
                // of 600x300 gives 300*444/600 = 222, so the box is 444x222.
                val layoutHeight = height * minSize / width

                if (layoutHeight >= min) {
                    height = layoutHeight
                } else {
                    height = min
                }

                // Only network paths get the fixed-size resize parameters appended, so the server
                // returns an image matching the box; local paths are loaded unchanged.
                if (FastLiveUtil.isNetworkImage(path)) {
                    path = "$path?x-oss-process=image/resize,m_fixed,h_$height,w_$minSize"
                }

                width = minSize
            } else {
                if (height < min) {
                    height = min
                }
                if (width < min) {
                    width = min
                }
            }
        } else {
            if (height > maxSize) {
                // Portrait example with a 444px cap: 300x900 gives a width of 300*444/900 = 148
                // and a height of 444; any width below the 40dp floor is raised to it.
                width = width * maxSize / height
                height = maxSize
                if (width < max) {
                    width = max
                }

                if (FastLiveUtil.isNetworkImage(path)) {
                    path = "$path?x-oss-process=image/resize,m_fixed,h_$height,w_$width"
                }
            } else {
                // Images already within the cap keep their size apart from the 40dp floor, so 0 or
                // tiny dimensions still give a tappable box.
                if (height < min) {
                    height = min
                }
                if (width < min) {
                    width = min
                }
            }
        }

        // The image and the overlay layer get the same dimensions so that the sending layer
        // exactly covers the picture.
        val rlParam = imageView.layoutParams
        rlParam.width = width
        rlParam.height = height
        imageView.layoutParams = rlParam

        val params = relativeLayout.layoutParams
        params.width = width
        params.height = height
        relativeLayout.layoutParams = params
        return path
    }

    /**
     * Collects the original contents of every message of type 1 in adapter order; a null adapter
     * or data gives an empty list.
     */
    private fun getImageUrlList(): List<String> {
        val list = mutableListOf<String>()
        // Type 1 is the same value as this provider's itemViewType.
        getAdapter()?.data?.filter { it.model.messageType == 1 }?.forEach { item ->
            list.add(item.model.messageContent)
        }
        return list
    }

    /**
     * The view type the adapter uses to send rows to this provider.
     */
    override val itemViewType: Int
        get() = 1

    override val layoutId: Int
        get() = R.layout.item_image_message
}
