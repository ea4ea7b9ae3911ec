/*
 * Drives the home-screen reminder card for the student's current or next class. refresh first
 * checks the package OEM and the org's live-class switch. It then fetches the timetable reminder
 * on the IO scheduler and expands it into a full LiveInfoEntity through loadClass and
 * applyReminder. On the main thread it either binds and shows the card or hides it. Two
 * WeakHashMaps keyed by the card view hold per-card state (the in-flight request and the running
 * bar animation), so a new refresh or a restart replaces the old one, and a one-time detach
 * listener cleans both up.
 */
package com.briretix.student.lib.home

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.SystemClock
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment

import autodispose2.AutoDispose
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider

import cn.briretix.yxt.base.event.SyncEvent
import cn.briretix.yxt.base.liveclass.fastlive.util.EnterFastLiveManager
import cn.briretix.yxt.base.liveclass.util.LiveInfoEntityUtil
import cn.briretix.yxt.base.liveclass.util.enterclass.EnterClassManager
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.CommonEmptyReq
import cn.briretix.yxt.http.api.request.LiveInfoReq
import cn.briretix.yxt.http.api.response.ErrorResp
import cn.briretix.yxt.http.api.response.TimeTableReminder
import cn.briretix.yxt.http.model.LiveInfoEntity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil
import cn.briretix.yxt.util.app.YxtAppUtil
import cn.briretix.yxt.util.logger.YXTLog

import com.briretix.student.lib.R

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.WeakHashMap

import kotlin.math.cos

import org.greenrobot.eventbus.EventBus

/**
 * 上课提醒卡片：查询→转详情→绑定进行中/即将开始→进入上课。仅 stars 包显示，机构关闭直播课时隐藏。
 * 同一 card 快速重复进入以 WeakHashMap<View, Disposable> 顶替。
 */
object HomeClassRemind {

    private const val TAG = "HomeClassRemind"

    /** 仅该 OEM 显示上课提醒 */
    private const val STARS_OEM = "stars"

    /**
     * Called only from show, so it fires once for every refresh that gets past the fragment check,
     * whether the card ends up hidden by OEM, by org setting, by an empty result or by an error.
     */
    fun interface VisibilityListener {
        /** 卡片显隐回报 */
        fun onShown(shown: Boolean)
    }

    /** 同一张卡片在飞的提醒查询；重复进入时顶替旧请求，用 View 作 key 防跨张卡串线 */
    internal val requests = WeakHashMap<View, Disposable>()

    /** 在飞进度条动画；与 requests 一样靠 detach 清理 */
    private val barTicks = WeakHashMap<View, Runnable>()

    /**
     * 查询并绑定一张上课提醒卡片。
     *
     * @param fragment 宿主 Fragment，请求随其生命周期解绑
     * @param card     根卡片
     * @param pad      是否平板布局，决定部分字色
     * @param listener 结果回报
     */
    fun refresh(
        fragment: Fragment,
        card: View,
        pad: Boolean,
        listener: VisibilityListener?
    ) {
        // A fragment that is not added ends the call silently: the card keeps its current
        // visibility and the listener is not told.
        if (!fragment.isAdded) {
            return
        }
        if (YxtAppUtil.getPackageOemName() != STARS_OEM) {
            YXTLog.i(TAG, "remind hidden, oem=${YxtAppUtil.getPackageOemName()}")
            show(card, false, listener)
            return
        }
        if (OrgSettingUtil.getInstance().isDisableLiveclass()) {
            YXTLog.i(TAG, "live class off, hide remind")
            requests.remove(card)?.dispose()
            show(card, false, listener)
            return
        }
        // The detach hook is installed before the request exists, so the entry stored below can
        // always be disposed when the card leaves the window.
        watchDetach(card)
        // Disposing the previous request first means a slow earlier reply can never bind older
        // data over a newer one on the same card.
        requests.remove(card)?.dispose()
        // The reminder fetch and the detail call chained by flatMap run on IO, and only binding
        // runs on the main thread. AutoDispose also cancels the whole chain when the fragment's
        // lifecycle ends.
        val disposable = RetrofitHelper.getHttpService()
            .getTimeTableReminder(CommonEmptyReq())
            .subscribeOn(Schedulers.io())
            .flatMap { loadClass(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { requests.remove(card) }
            .to(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(fragment)))
            .subscribe(
                { liveInfo ->
                    if (liveInfo.id == 0) {
                        // applyReminder copies any non-zero liveclassId into the entity, so an id
                        // of 0 here means the reminder itself carried no class.
                        YXTLog.i(TAG, "no remind class")
                        show(card, false, listener)
                    } else {
                        YXTLog.i(
                            TAG, "remind id=${liveInfo.id} " +
                                    "start=${liveInfo.startTime} " +
                                    "starting=${liveInfo.startTime <= System.currentTimeMillis()}" +
                                    " pad=$pad"
                        )
                        // bind runs before show so the card is already filled when it becomes
                        // visible.
                        bind(card, liveInfo, pad)
                        show(card, true, listener)
                    }
                },
                { error ->
                    if (error is ClassCastException) {
                        // A ClassCastException is logged as "no class" and ErrorResp as a
                        // rejection with its code, while anything else is logged as a failure. All
                        // three paths hide the card.
                        YXTLog.i(TAG, "no remind class")
                    } else if (error is ErrorResp) {
                        YXTLog.i(TAG, "remind rejected code=${error.code}")
                    } else {
                        YXTLog.e(TAG, "remind query failed: ${error.message}")
                    }
                    show(card, false, listener)
                }
            )
        // The entry leaves the map when the chain finishes or is disposed, when the next refresh
        // replaces it or when the card detaches. The weak key lets a discarded card be collected.
        requests[card] = disposable
    }

    /**
     * 提醒载荷转完整上课详情；拉详情失败不打断卡片，用提醒载荷补上所需字段。
     */
    internal fun loadClass(reminder: TimeTableReminder): Observable<LiveInfoEntity> {
        // A reminder without a class id skips the detail request and emits a blank entity at once.
        if (reminder.liveclassId == 0) {
            return Observable.just(LiveInfoEntity())
        }
        // Only the first entity of the returned list is used. An empty list falls back to a blank
        // entity that applyReminder fills from the reminder.
        return RetrofitHelper.getService().getLiveInfo(LiveInfoReq(listOf(reminder.liveclassId)))
            .map { list -> applyReminder(list.firstOrNull() ?: LiveInfoEntity(), reminder) }
            .onErrorReturn { error ->
                YXTLog.e(TAG, "remind detail failed: ${error.message}")
                // A failed detail request is absorbed here, so the card is still built from the
                // reminder's own fields instead of reaching refresh's error branch.
                applyReminder(LiveInfoEntity(), reminder)
            }
    }

    /** 详情缺失的字段以提醒载荷兜底。 */
    internal fun applyReminder(info: LiveInfoEntity, reminder: TimeTableReminder): LiveInfoEntity {
        // Fields are filled in place and the same instance is returned. A value is replaced only
        // when it is zero or empty, so data from the detail response always takes precedence over
        // the reminder.
        if (info.id == 0) {
            info.id = reminder.liveclassId
        }
        if (info.startTime == 0L) {
            info.startTime = reminder.beginTime
        }
        if (info.endTime == 0L) {
            info.endTime = reminder.endTime
        }
        if (info.topic.isNullOrEmpty()) {
            info.topic = reminder.topic
        }
        if (info.teacherName.isNullOrEmpty()) {
            info.teacherName = reminder.teacherName
        }
        // orgId has no counterpart in the reminder, so it falls back to the logged-in user's org,
        // which enter later passes to both classroom paths.
        if (info.orgId == 0L) {
            info.orgId = LoginRespUtil.getUserOrgId().toLong()
        }
        if (info.taskType == 0) {
            info.taskType = reminder.taskType
        }
        return info
    }

    /**
     * Everything on the card is computed from one snapshot of now, so the tag, the status counter
     * and the animation agree. Nothing rebinds as time passes, so the counter keeps the value from
     * the last refresh.
     */
    internal fun bind(card: View, liveInfo: LiveInfoEntity, pad: Boolean) {
        val context = card.context
        val now = System.currentTimeMillis()
        // A start time equal to now already counts as in progress.
        val isGoing = liveInfo.startTime <= now
        // 标签：即将开始橙 #EDA10B、进行中绿 #4DB41A + 播放条
        val tag = card.findViewById<View>(R.id.tag)
        val tagText = card.findViewById<TextView>(R.id.tagText)
        val tagBars = card.findViewById<View>(R.id.tagBars)
        if (isGoing) {
            tag.setBackgroundResource(R.drawable.bg_home_class_tag_going)
            tagText.setText(R.string.home_class_in_progress)
            tagText.setTextColor(Color.parseColor("#4DB41A"))
            tagBars.visibility = View.VISIBLE
            // playBars cancels any earlier animation on this card, so rebinding never stacks
            // runnables.
            playBars(card, true)
        } else {
            tag.setBackgroundResource(R.drawable.bg_home_class_tag_soon)
            tagText.setText(R.string.home_class_upcoming)
            tagText.setTextColor(Color.parseColor("#EDA10B"))
            tagBars.visibility = View.GONE
            playBars(card, false)
        }
        // Formatted in the device's default time zone, e.g. 14:05.
        card.findViewById<TextView>(R.id.startTime).text = context.getString(
            R.string.home_class_start_time,
            SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(liveInfo.startTime))
        )
        card.findViewById<TextView>(R.id.title).text = liveInfo.topic ?: ""
        // Integer division truncates: 5,430,000 ms gives 90 minutes. An end time before the start
        // time shows 0.
        val durationMinutes = ((liveInfo.endTime - liveInfo.startTime) / 60000L).toInt().coerceAtLeast(0)
        card.findViewById<TextView>(R.id.durationValue).text =
            context.getString(R.string.home_class_duration_value, durationMinutes)
        card.findViewById<TextView>(R.id.teacherValue).text = liveInfo.teacherName ?: ""
        val statusPrefix = card.findViewById<TextView>(R.id.statusPrefix)
        val statusNumber = card.findViewById<TextView>(R.id.statusNumber)
        val statusSuffix = card.findViewById<TextView>(R.id.statusSuffix)
        if (isGoing) {
            statusPrefix.setText(R.string.home_class_started)
            // Elapsed minutes are truncated: 125,000 ms after the start shows 2.
            statusNumber.text = (((now - liveInfo.startTime) / 60000L).toInt().coerceAtLeast(0)).toString()
            statusNumber.setTextColor(Color.parseColor(if (pad) "#52C41A" else "#4DB41A"))
        } else {
            statusPrefix.setText(R.string.home_class_countdown)
            // Remaining minutes are rounded up and floored at 1, so 90 seconds left shows 2 and 20
            // seconds left shows 1 rather than 0.
            statusNumber.text = Math.ceil((liveInfo.startTime - now) / 60000.0).toInt().coerceAtLeast(1).toString()
            statusNumber.setTextColor(Color.parseColor("#FAAD14"))
        }
        statusSuffix.setText(R.string.home_class_minute)
        // 状态前后缀为半透明黑色，平板与手机透明度不同
        val statusLabelColor = if (pad) 0xA6000000.toInt() else 0x73000000
        statusPrefix.setTextColor(statusLabelColor)
        statusSuffix.setTextColor(statusLabelColor)
        statusNumber.typeface = Typeface.create("sans-serif-medium", Typeface.BOLD)
        // A fast-live (web) task, or a class that LiveInfoEntityUtil.isLive accepts, gets the live label;
        // every other class gets the class label.
        card.findViewById<TextView>(R.id.enterText).setText(
            if (liveInfo.taskType == LiveInfoEntityUtil.TASK_TYPE_WEB || LiveInfoEntityUtil.isLive(liveInfo))
                R.string.enter_live
            else
                R.string.liveclass_enter_class
        )
        // The closure captures this liveInfo, and each bind replaces the listener, so a click
        // always uses the most recently bound entity.
        card.findViewById<View>(R.id.enterBtn).setOnClickListener {
            enter(context, liveInfo)
        }
    }

    /** 进入上课：先走统一的学生进入校验，再按结果进入网页课堂或原生课堂 */
    private fun enter(context: Context, liveInfo: LiveInfoEntity) {
        // The entry rules are inside checkStudentEnter. This method only acts on its canEnter,
        // errorMsg and enterWeb results.
        val check = LiveInfoEntityUtil.checkStudentEnter(liveInfo, context)
        if (!check.canEnter) {
            YXTLog.i(TAG, "enter blocked id=${liveInfo.id}")
            if (!check.errorMsg.isNullOrEmpty()) {
                // A blocked entry with no message gives the user no feedback.
                ToastUtil.showShort(context, check.errorMsg)
            }
            return
        }
        YXTLog.i(TAG, "enter class id=${liveInfo.id} web=${check.enterWeb}")
        // Any picture-in-picture window is asked to close before a classroom opens.
        EventBus.getDefault().post(SyncEvent.CLOSE_PICTURE_IN_PICTURE_MODE)
        if (check.enterWeb) {
            EnterFastLiveManager.toFastLiveActivity(
                context,
                YxtAppUtil.getOem(),
                liveInfo.id.toString(),
                liveInfo.orgId.toString(),
                false
            )
        } else {
            // The native path passes the org id as Int along with the class id, topic, taskGen and
            // assistant flag. The three trailing flags are always false from this card.
            val params = EnterClassManager.ClassParams(
                liveInfo.orgId.toInt(),
                liveInfo.id,
                liveInfo.topic,
                liveInfo.taskGen,
                LiveInfoEntityUtil.isAssistant(liveInfo),
                false,
                false,
                false
            )
            EnterClassManager.instance.enterClass(context, params)
        }
    }

    /** 挂上解绑监听，卡片脱离窗口时撤掉在飞请求并停止动画 */
    private fun watchDetach(card: View) {
        // The view tag marks that the listener is already installed, so repeated refreshes of one
        // card add it only once.
        if (card.getTag(R.id.homeClassRemind) == true) {
            return
        }
        card.setTag(R.id.homeClassRemind, true)
        card.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}

            override fun onViewDetachedFromWindow(v: View) {
                // Re-attaching the card restarts nothing; the next refresh has to bind it again.
                requests.remove(v)?.dispose()
                playBars(v, false)
            }
        })
    }

    internal fun show(card: View, shown: Boolean, listener: VisibilityListener?) {
        card.visibility = if (shown) View.VISIBLE else View.GONE
        if (!shown) {
            // Stopping the bars on hide keeps an invisible card from animating on every frame.
            playBars(card, false)
        }
        listener?.onShown(shown)
    }

    /**
     * 标签处正在进行提醒的播放条动画。
     *
     * @param card   上课提醒卡片
     * @param play   是否播放动画
     */
    internal fun playBars(card: View, play: Boolean) {
        // Each call cancels any pending tick for this card first, so at most one animation per
        // card is registered.
        barTicks.remove(card)?.let { card.removeCallbacks(it) }
        val bars = listOf(
            card.findViewById<View>(R.id.bar1),
            card.findViewById<View>(R.id.bar2),
            card.findViewById<View>(R.id.bar3)
        )
        if (!play) {
            // Stopping resets the bars to their natural height instead of freezing them mid-wave.
            bars.forEach { it.scaleY = 1f }
            return
        }
        // Uptime is used instead of wall-clock time, so a clock change does not make the phase
        // jump.
        val start = SystemClock.uptimeMillis()
        lateinit var tick: Runnable
        tick = Runnable {
            // The identity check lets a tick that was posted before a newer playBars call or a
            // stop see that it is no longer current, and end its loop. Detaching from the window
            // also ends it.
            if (barTicks[card] === tick && card.isAttachedToWindow) {
                // 2s 一周期
                val fraction = ((SystemClock.uptimeMillis() - start) % 2000L) / 2000f
                // Example: 2,500 ms after start gives 500 % 2000 = 500, which is a fraction of
                // 0.25.
                applyBarScales(bars, fraction)
                // Rescheduling on each animation frame keeps the loop at display rate for as long
                // as both checks pass.
                card.postOnAnimation(tick)
            }
        }
        barTicks[card] = tick
        // 立即绘制首帧
        card.post(tick)
    }

    /**
     * 按周期进度计算三根条的纵向缩放，每周期内各条起伏两次。
     *
     * @param bars     三根条
     * @param fraction 当前周期进度 0-1
     */
    private fun applyBarScales(bars: List<View>, fraction: Float) {
        // Fraction 0 to 1 maps onto an angle spanning two cosine periods, which gives the two
        // rises per cycle described above.
        val angle = (fraction * 12.566370614359172).toFloat()
        // Each bar has its own phase and range: bar1 from 1.0 to 2.0, bar2 from 0.5 to 1.0, and
        // bar3 from about 0.77 to 1.54. At fraction 0, bar1 is at 1.0.
        val scales = floatArrayOf(
            1.5f - cos(angle) * 0.5f,
            cos(angle + 1.0471976f) * 0.25f + 0.75f,
            cos(angle - 1.0471976f) * 0.384615f + 1.153846f
        )
        bars.forEachIndexed { index, bar ->
            if (bar.height > 0) {
                // The pivot is set to the bottom center so the bars grow upward from their base.
                // Before layout the height is 0, so the pivot is left unchanged.
                bar.pivotX = bar.width / 2f
                bar.pivotY = bar.height.toFloat()
            }
            // Scale is applied even before layout, so the bars take their first-frame heights as
            // soon as they are drawn.
            bar.scaleY = scales[index]
        }
    }
}
