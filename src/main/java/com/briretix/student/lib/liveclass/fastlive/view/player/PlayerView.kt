package com.briretix.student.lib.liveclass.fastlive.view.player

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.bean.ErrorInfo
import com.aliyun.player.source.UrlSource
import com.briretix.student.lib.R
import com.briretix.student.lib.liveclass.fastlive.LiveStatus
import com.briretix.student.lib.liveclass.fastlive.view.player.widget.ControlView
import com.bumptech.glide.Glide
import cn.briretix.yxt.commonui.util.view.ViewUtil

/**
 * The fast-live player: the stream (Aliyun player) on a surface, a cover for the states without a
 * stream (not begun with its time, paused, ended with the replay button, error), the control bar
 * and the watermark. Its size mode (small or full screen) is set by the screen and reported when
 * the user changes it.
 */
class PlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface OrientationChangeListener {
        fun orientationChange(playerScreenMode: PlayerScreenMode)
    }

    interface OnPlayErrorListener {
        fun onError(errorInfo: ErrorInfo)
    }

    interface OnPlayPreparedListener {
        fun onPrepared()
    }

    private val player: AliPlayer = AliPlayerFactory.createAliPlayer(context)
    private val surface = SurfaceView(context)
    val cover = FrameLayout(context)
    val coverImage = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
    val coverText = TextView(context).apply { setTextColor(Color.WHITE); gravity = Gravity.CENTER }
    val replayButton = TextView(context).apply {
        setText(R.string.fast_live_replay); setTextColor(Color.WHITE); visibility = View.GONE
        gravity = Gravity.CENTER; minHeight = ViewUtil.dp2px(context, 40f)
    }
    val controlView = ControlView(context)
    val waterMark = TextView(context).apply { visibility = View.GONE }
    private val traceText = TextView(context).apply { setTextColor(0x33FFFFFF); textSize = 10f }

    private var screenMode = PlayerScreenMode.Small
    private var status: LiveStatus? = null
    private var coverUrl: String? = null
    private var orientationChangeListener: OrientationChangeListener? = null
    private var onReplayClick: (() -> Unit)? = null

    init {
        setBackgroundColor(Color.BLACK)
        addView(surface, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        cover.addView(coverImage, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        cover.addView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(coverText)
            addView(replayButton)
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(cover, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(waterMark, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(traceText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
        addView(controlView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))
        surface.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) = player.setSurface(holder.surface)
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit
            override fun surfaceDestroyed(holder: SurfaceHolder) = player.setSurface(null)
        })
        replayButton.setOnClickListener { onReplayClick?.invoke() }
        // A tap on the picture shows or hides the bar.
        setOnClickListener { controlView.visibility = if (controlView.visibility == View.VISIBLE) View.GONE else View.VISIBLE }
    }

    fun setCurrentScreenMode(mode: PlayerScreenMode) {
        screenMode = mode
    }

    /** Who watches (organisation and login name), faintly in a corner, to trace a recording of the screen. */
    fun setTraceId(traceId: String) {
        traceText.text = traceId
    }

    fun setScreenShotButtonVisible(visible: Boolean) = controlView.setScreenShotButtonVisible(visible)

    fun setOnBackClickListener(listener: ControlView.OnBackClickListener) {
        controlView.onBackClickListener = listener
    }

    fun setOnPiPClickListener(listener: ControlView.OnPiPClickListener) {
        controlView.onPiPClickListener = listener
    }

    fun setOnScreenShotClickListener(listener: ControlView.OnScreenShotClickListener) {
        controlView.onScreenShotClickListener = listener
    }

    fun setOnMsgClickListener(listener: ControlView.OnMsgClickListener) {
        controlView.onMsgClickListener = listener
    }

    fun setOrientationChangeListener(listener: OrientationChangeListener) {
        orientationChangeListener = listener
    }

    fun setOnPlayErrorListener(listener: OnPlayErrorListener) {
        player.setOnErrorListener { listener.onError(it) }
    }

    fun setOnPlayPreparedListener(listener: OnPlayPreparedListener) {
        player.setOnPreparedListener {
            cover.visibility = View.GONE
            player.start()
            listener.onPrepared()
        }
    }

    fun setOnReplayClick(onClick: () -> Unit) {
        onReplayClick = onClick
    }

    fun hideControlView() {
        controlView.visibility = View.GONE
    }

    fun switchMsgBtnStatus(open: Boolean) = controlView.switchMsgBtnStatus(open)

    /** The watermark: the text, its alpha (0-255), size (sp), dense (type 1) or sparse. */
    fun setWaterMarkViewStyle(text: String, alpha: Int, size: Int, dense: Boolean) {
        waterMark.text = if (dense) "$text    $text\n$text    $text" else text
        waterMark.setTextColor(Color.argb(alpha.coerceIn(0, 255), 255, 255, 255))
        if (size > 0) waterMark.textSize = size.toFloat()
        waterMark.visibility = View.VISIBLE
    }

    fun setTitle(title: String?) {
        controlView.title.text = title
    }

    fun setCoverUrl(url: String?) {
        coverUrl = url
        if (!url.isNullOrEmpty()) {
            Glide.with(this).load(url).into(coverImage)
        }
    }

    /**
     * The cover of a state without a stream: before the start with the time range, paused, or
     * over (with the replay button when the recording may be played back); null shows only the
     * picture.
     */
    fun showCover(status: LiveStatus?, timeRange: String? = null, fileId: String? = null, playback: Boolean? = null) {
        cover.visibility = View.VISIBLE
        replayButton.visibility = if (status == LiveStatus.END && playback == true && !fileId.isNullOrEmpty()) View.VISIBLE else View.GONE
        coverText.text = when (status) {
            LiveStatus.INIT -> context.getString(R.string.fast_live_not_started, timeRange ?: "")
            LiveStatus.PAUSE -> context.getString(R.string.fast_live_paused)
            LiveStatus.END -> context.getString(R.string.fast_live_ended)
            else -> ""
        }
    }

    fun showCoverWithError() {
        cover.visibility = View.VISIBLE
        replayButton.visibility = View.GONE
        coverText.setText(R.string.fast_live_load_failed)
    }

    /** Redraws the bar for a new size mode and/or state (null keeps the one it had). */
    fun refreshControlView(mode: PlayerScreenMode?, status: LiveStatus? = null) {
        mode?.let { screenMode = it }
        status?.let { this.status = it }
        controlView.refresh(screenMode, this.status)
    }

    /** The user's own change of size (e.g. back in full screen), reported to the screen. */
    fun changeScreenMode(mode: PlayerScreenMode, fromUser: Boolean) {
        screenMode = mode
        refreshControlView(mode)
        orientationChangeListener?.orientationChange(mode)
    }

    fun enterInPiP() {
        controlView.visibility = View.GONE
        waterMark.visibility = if (waterMark.text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun restoreFromPiP() {
        controlView.visibility = View.VISIBLE
    }

    fun prepareUrlSource(source: UrlSource) {
        player.setDataSource(source)
        player.prepare()
    }

    fun start() = player.start()

    fun pause() = player.pause()

    fun stop() = player.stop()

    fun release() = player.release()
}
