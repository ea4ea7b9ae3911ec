/*
 * Hosts an exam web page in a WebView whose path comes from the fragment arguments, turns
 * broadcasts and back presses into JavaScript calls, and exposes JavaScript-callable methods for
 * leaving the page and for anti-cheat watching. Anti-cheat stays off until the page passes a
 * non-empty examResultId. After that, a listener registered with AppMonitorKit turns app
 * background and foreground events into paired leave and return callbacks to the page. The fields
 * antiCheatEnabled, examResultId, monitorToken, leaveSessionActive and leaveStartedAt hold that
 * shared state. Every teardown path closes an open leave before it unregisters the listener and
 * clears the state.
 */
package com.briretix.student.lib.clazz.exam

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.RelativeLayout

import cn.briretix.yxt.base.RecordJavaScriptInterface
import cn.briretix.yxt.base.base.BackManager
import cn.briretix.yxt.base.base.SinglePageFragment
import cn.briretix.yxt.base.constant.YxtBroadcast
import cn.briretix.yxt.base.monitor.AppMonitorEvent
import cn.briretix.yxt.base.monitor.AppMonitorKit
import cn.briretix.yxt.base.monitor.AppMonitorListener
import cn.briretix.yxt.base.monitor.AppMonitorToken
import cn.briretix.yxt.base.util.homework.HomeworkUploadProgressCoordinator
import cn.briretix.yxt.http.api.DataService
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.system.DeviceUtil
import cn.briretix.yxt.web.js.JsUtil
import cn.briretix.yxt.web.wrapper.WebViewWrapper

import com.briretix.student.lib.R

import java.io.File

import net.evtatec.image.picturelib.PictureProcess

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 考试 WebView，路径由外部传入（extra_exam_path）。
 *
 * 考试防作弊：仅当 [startExamAntiCheatWatch] 传入 examResultId 后才启用
 * [AppMonitorKit] 前后台采集，前后台切换时经 [JsUtil.exeOnExamAntiCheatSwitch] 回调。
 */
class ExamFragment : SinglePageFragment(), BackManager.BackListener {

    companion object {
        private const val TAG = "ExamFragment"

        /**
         * These constants are the only phase and reason values passed to exeOnExamAntiCheatSwitch:
         * leave or return as the phase, and home as the reason in both cases.
         */
        private const val REASON_HOME = "home"
        private const val PHASE_LEAVE = "leave"
        private const val PHASE_RETURN = "return"

        /** navigationBack 返回提示写入 result intent 的 extra 键。 */
        const val EXTRA_ASSIGN_TIP = "exam_assign_tip"
    }

    /**
     * Gate read by the listener and by beginLeave; it is true only between enableAntiCheat and
     * stopAntiCheat or onDestroyView.
     */
    private var antiCheatEnabled = false
    private var examResultId: String? = null
    /**
     * Non-null exactly while monitorListener is registered, so registerMonitor and
     * unregisterMonitor each act at most once per cycle.
     */
    private var monitorToken: AppMonitorToken? = null
    /**
     * True from a background event until its matching return is sent, so each leave gets exactly
     * one return; leaveStartedAt holds the leave time in milliseconds and goes back to 0 when the
     * session closes.
     */
    private var leaveSessionActive = false
    private var leaveStartedAt: Long = 0

    private val monitorListener = object : AppMonitorListener {
        override fun onAppMonitorEvent(event: AppMonitorEvent) {
            // Events are dropped while anti-cheat is off, so an event arriving after stopAntiCheat
            // sends nothing to the page; event types other than background and foreground are
            // ignored.
            if (!antiCheatEnabled) {
                return
            }
            when (event) {
                is AppMonitorEvent.AppBackground -> {
                    YXTLog.i(TAG, "APP_BACKGROUND examResultId=$examResultId")
                    beginLeave()
                }
                is AppMonitorEvent.AppForeground -> {
                    YXTLog.i(TAG, "APP_FOREGROUND examResultId=$examResultId")
                    endLeave()
                }
                else -> {}
            }
        }
    }

    var rootView: RelativeLayout? = null
    var recv: BroadcastReceiver? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.less_fragment_new_layout, container, false)
        // Order matters here: mContext must be set before initReceiver registers with it, and
        // mBaseHandler must exist before any broadcast arrives, because the receiver posts
        // messages to it.
        mRoot=root.findViewById(R.id.less_layout_new)
        mContext = (activity as Context)
        mPictureProcess = PictureProcess(this)
        // Pads get sensor landscape for picture processing, other devices portrait.
        if (DeviceUtil.isPad()) {
            mPictureProcess!!.setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            mPictureProcess!!.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mBaseHandler = WeakHandler(this);
        getKeyBoardHeight()
        initReceiver()
        initWebView(root)

        return root
    }


    fun initWebView(view: View) {
        // A missing argument yields an empty path; RecordJavaScriptInterface is built from the new
        // webView, so it must come after WebViewWrapper.create.
        val extra_exam_path = arguments?.getString("extra_exam_path", "")
        val rlWebContainer = view.findViewById<RelativeLayout>(R.id.less_layout_new)
        webView = WebViewWrapper.create(
            (activity as Activity),
            rlWebContainer, this,
            extra_exam_path
        )
        mRecordJavaScriptInterface =
            RecordJavaScriptInterface(context, webView)
    }

    override fun onResume() {
        // The page is told about foreground and background here, and the back listener is attached
        // only while the fragment is resumed and shown.
        JsUtil.exeAppForeground(webView)
        if (!isHidden) BackManager.setStudyCenterBackListener(this)
        super.onResume()
    }

    override fun onPause() {
        BackManager.setStudyCenterBackListener(null)
        super.onPause()
        JsUtil.exeAppBackground(webView)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A hidden fragment drops the back listener so back presses go to other handlers.
        BackManager.setStudyCenterBackListener(if (hidden) null else this)
    }

    override fun onBackPressed(): Boolean {
        // With a webView, the press is always consumed and the page decides asynchronously: any
        // callback result other than the string "true" finishes the activity unless it is already
        // finishing. Without a webView the result is !inmain.
        webView?.let {
            JsUtil.exeWinNativeBack(it
            ) { result ->
                val r = result
                // 网页未处理返回时，直接关闭界面
                if (r != "true") {
                    activity?.let { act ->
                        if (act.isFinishing == false) {
                            act.finish()
                        }
                    }
                }
            }

            return true
        }
        return !inmain
    }


    fun initReceiver() {
        // Some actions go straight to a JsUtil call, others are posted to mBaseHandler as a
        // Message with a what code and a string extra as payload, and get_token_success starts a
        // video upload.
        recv = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                var action = intent.action
                if ("action show news ZY" == action) {
                    JsUtil.exeWinUpdateZy(webView)
                } else if ("zy_submit_succ" == action || "zy_submit_fail" == action) {
                    val m = Message()
                    m.what = SinglePageFragment.FINISH_EDITOR
                    m.obj = intent.getStringExtra("finish_editor")
                    mBaseHandler!!.sendMessage(m)
                } else if ("publish_answer_succ" == action) {
                    val msg = Message()
                    msg.what = SinglePageFragment.PUBLISH_ANSWER_SUCC
                    val answer: String? = intent.getStringExtra("answer")
                    msg.obj = answer
                    mBaseHandler!!.sendMessage(msg)
                } else if ("pizhu_succ" == action) {
                    val stringExtra = intent.getStringExtra("data")
                    val msg = Message()
                    msg.what = SinglePageFragment.PIGAI_SUCC
                    msg.obj = stringExtra
                    mBaseHandler!!.sendMessage(msg);
                } else if ("close_check_homework" == action) {
                    closeCheck(intent)
                } else if ("assign_newzy_upime" == action) {
                    val zyUpime = intent.getStringExtra("zyUpime")
                    parseUpimeData(zyUpime, SinglePageFragment.PUNCH_CLOCK)
                } else if ("share_picture_success" == action) {
                    val msg = Message()
                    msg.what = SinglePageFragment.SHARE_SUCCESS
                    mBaseHandler!!.sendMessage(msg);
                } else if ("get_token_success" == action) {
                    // The token, sign and state are stored in DataService statics before
                    // uploadVideoParams is read. That value is a JSON array with the file path at
                    // index 0 and a callback name at index 1. For example, ["/sdcard/a.mp4","cb1"]
                    // uploads /sdcard/a.mp4 and keeps cb1 for the later send_video_success
                    // broadcast. optString gives an empty string for a missing entry.
                    DataService.writetoken = intent.getStringExtra("token")
                    DataService.sign = intent.getStringExtra("sign")
                    DataService.polyvState = intent.getStringExtra("state")
                    if ("" == uploadVideoParams) {
                        return
                    }
                    val it = JSONArray(uploadVideoParams)
                    val path = it.optString(0)
                    uploadVideo_cb = it.optString(1)
                    val file: File = File(path)
                    DataService.getService().sendVideoToPolyv(
                        DataService.writetoken,
                        file,
                        DataService.sign,
                        HomeworkUploadProgressCoordinator.parseAutoGenFileInfoFromUploadVideoParams(
                            uploadVideoParams
                        )
                    )

                } else if (action.equals("send_video_success")) {
                    // Answers the callback name saved by the earlier get_token_success branch.
                    val sendSuccess = intent.getStringExtra("sendSuccess")
                    JsUtil.exeWinRecordCallback(
                        webView,
                        uploadVideo_cb,
                        sendSuccess
                    )
                }
            }
        }
        var i = IntentFilter()
        i.addAction("action show news ZY")
        i.addAction("zy_submit_succ")
        i.addAction("zy_submit_fail")
        i.addAction("publish_answer_succ")
        i.addAction("close_check_homework")
        i.addAction("pizhu_succ")
        i.addAction("assign_newzy_upime")
        i.addAction("share_picture_success")
        i.addAction("checked_collection")
        i.addAction("get_token_success")
        i.addAction("send_video_success")
        // The permission argument means only senders holding that permission are delivered, and
        // the null scheduler runs onReceive on the main thread.
        mContext!!.registerReceiver(recv, i, YxtBroadcast.getPermissionToken(), null)
    }

    fun closeCheck(intent: Intent? = null) {
        // Called with no intent, it passes a null sync value to the page.
        JsUtil.exeWinPigaiCloseCallback(
            webView,
            pigaiCb,
            intent?.getStringExtra("extra_pigai_sync_return")
        )

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every result to the picture processor so a pick or capture it started can
        // finish.
        mPictureProcess!!.onProcessResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        // 销毁时若仍处于离开状态，补一条 return
        if (antiCheatEnabled && leaveSessionActive) {
            endLeave()
        }
        unregisterMonitor()
        antiCheatEnabled = false
        resetLeaveSession()
        examResultId = null

        recv?.let { mContext.unregisterReceiver(it) }
        BackManager.setStudyCenterBackListener(null)
        super.onDestroyView()
    }

    @JavascriptInterface
    override fun navigationBack(value: String?) {
        // JavascriptInterface methods run off the UI thread, so the work hops to it. The result is
        // set before finish so the caller receives it. stopAntiCheat runs before webView.destroy
        // so a pending return callback can still reach the page.
        activity?.runOnUiThread {
            deliverAssignTip(value)
            stopAntiCheat()
            webView?.destroy()
            activity?.finish()
        }
    }

    @JavascriptInterface
    fun upimeNative_navigationBack(value: String?) {
        // Second JavaScript entry name that behaves exactly like navigationBack.
        navigationBack(value)
    }

    /** 从 navigationBack 入参拆出 extTips.message，存在则写入结果 intent。 */
    private fun deliverAssignTip(value: String?) {
        // With no message, the activity result is left as it was.
        val message = readExtTipsMessage(value) ?: return
        val params: Intent = Intent().putExtra(EXTRA_ASSIGN_TIP, message)
        activity?.setResult(Activity.RESULT_OK, params)
    }

    /** 从 navigationBack 入参解析出 extTips.message；缺失或解析失败返回 null。 */
    private fun readExtTipsMessage(value: String?): String? {
        // Accepts a bare object or an array whose first element is the object. For example,
        // [{"extTips":{"message":"done"}}] yields "done", while {"extTips":{}} yields null because
        // optString returns an empty string. type and scene are only logged.
        if (value.isNullOrBlank()) {
            return null
        }
        return try {
            val source = value.trim()
            val payload = if (source.startsWith("[")) {
                JSONArray(source).optJSONObject(0)
            } else {
                JSONObject(source)
            }
            val extTips = payload?.optJSONObject("extTips") ?: return null
            val type = extTips.optString("type")
            val scene = extTips.optString("scene")
            if (type.isNotEmpty() || scene.isNotEmpty()) {
                YXTLog.i(TAG, "navigationBack extTips type=$type scene=$scene")
            }
            extTips.optString("message").takeIf { it.isNotEmpty() }
        } catch (e: JSONException) {
            YXTLog.w(TAG, "navigationBack extTips parse fail")
            null
        }
    }

    /**
     * 开始考试防作弊监听。空 examResultId 直接忽略，不启动前后台采集。
     * params 为 webview 入参 JSON 数组：[{"examResultId":"..."}]。
     */
    @JavascriptInterface
    fun startExamAntiCheatWatch(params: String?) {
        // The id is parsed on the calling thread, but enabling runs on the UI thread and is
        // skipped if the fragment is no longer added by then.
        val resultId = parseExamResultId(params)
        if (resultId.isEmpty()) {
            YXTLog.w(TAG, "startExamAntiCheatWatch skip: empty examResultId")
            return
        }
        YXTLog.i(TAG, "startExamAntiCheatWatch examResultId=$resultId")
        activity?.runOnUiThread {
            if (!isAdded) {
                YXTLog.w(TAG, "startExamAntiCheatWatch skip: fragment not added examResultId=$resultId")
                return@runOnUiThread
            }
            enableAntiCheat(resultId)
        }
    }

    /**
     * 结束考试防作弊监听，关停前后台采集。
     * params 仅用于打日志。
     */
    @JavascriptInterface
    fun stopExamAntiCheatWatch(params: String?) {
        YXTLog.i(TAG, "stopExamAntiCheatWatch params=$params")
        activity?.runOnUiThread {
            stopAntiCheat()
        }
    }

    private fun parseExamResultId(params: String?): String {
        if (params.isNullOrEmpty()) {
            return ""
        }
        return try {
            // Only the first array element is read. For example, [{"examResultId":"42"}] gives
            // "42", while a bare object or malformed text throws JSONException and yields an empty
            // string.
            val array = JSONArray(params)
            array.optJSONObject(0)?.optString("examResultId", "").orEmpty()
        } catch (e: JSONException) {
            YXTLog.e(TAG, "parseExamResultId", e)
            ""
        }
    }

    private fun enableAntiCheat(resultId: String) {
        if (antiCheatEnabled && examResultId == resultId) {
            // 幂等：同一考试重复 start，不打断已在跑的监听
            return
        }
        // A different id while running stops the old watch first, which sends the return for any
        // open leave before the new id takes over.
        if (antiCheatEnabled) {
            YXTLog.i(TAG, "enableAntiCheat switch examResultId=$examResultId -> $resultId")
            stopAntiCheat()
        }
        examResultId = resultId
        antiCheatEnabled = true
        registerMonitor()
    }

    private fun stopAntiCheat() {
        // 结束时保证闭合：若 leave 未配对 return，先补一条 return
        if (leaveSessionActive) {
            endLeave()
        }
        unregisterMonitor()
        antiCheatEnabled = false
        resetLeaveSession()
        examResultId = null
    }

    private fun registerMonitor() {
        if (monitorToken != null) {
            return
        }
        monitorToken = AppMonitorKit.instance.register(monitorListener)
        YXTLog.i(TAG, "registerMonitor")
    }

    private fun unregisterMonitor() {
        val token = monitorToken ?: return
        AppMonitorKit.instance.unregister(token)
        monitorToken = null
        YXTLog.i(TAG, "unregisterMonitor")
    }

    // ----- 切后台 -> leave -----
    private fun beginLeave() {
        // A second background event with no foreground in between is ignored and keeps the first
        // start time; the leave callback carries the start time and a null end time.
        if (!antiCheatEnabled || leaveSessionActive) {
            return
        }
        leaveSessionActive = true
        leaveStartedAt = System.currentTimeMillis()
        YXTLog.i(TAG, "beginLeave examResultId=$examResultId startTime=$leaveStartedAt")
        JsUtil.exeOnExamAntiCheatSwitch(
            webView,
            PHASE_LEAVE,
            leaveStartedAt,
            null,
            REASON_HOME
        )
    }

    // ----- 切前台 -> return -----
    private fun endLeave() {
        // A foreground event with no open leave is ignored. The start time is captured before
        // reset: a leave at 1000 and a return at 6500 send start 1000 and end 6500.
        if (!leaveSessionActive) {
            return
        }
        val startTime = leaveStartedAt
        val endTime = System.currentTimeMillis()
        leaveSessionActive = false
        leaveStartedAt = 0
        YXTLog.i(TAG, "endLeave startTime=$startTime endTime=$endTime")
        JsUtil.exeOnExamAntiCheatSwitch(
            webView,
            PHASE_RETURN,
            startTime,
            endTime,
            REASON_HOME
        )
    }

    private fun resetLeaveSession() {
        // Clears the session without notifying the page, so callers that need a closing return
        // call endLeave first.
        leaveSessionActive = false
        leaveStartedAt = 0
    }

}
