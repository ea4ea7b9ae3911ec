/*
 * Hosts a full-screen web player for locally cached content. A local web server and a web view
 * start in parallel, and the player page loads only after both report ready through syncHandler,
 * in either order. The page then calls back into the activity through methods exposed under two
 * JavaScript interface names: it fetches cache paths, reads or copies files under the server root,
 * records audio, takes screenshots, switches orientation and closes the player. A screenshot that
 * needs a media projection goes through a permission result, ScreenShotService and a one-shot
 * broadcast receiver before the capture runs. Lifecycle methods keep a bright-screen wake lock
 * while resumed, tell the page about foreground and background, and report the active and finished
 * file to WatchProgressSyncManager.
 */
package com.briretix.student.lib.download

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.text.TextUtils
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.RelativeLayout

import cn.briretix.yxt.base.RecordJavaScriptInterface
import cn.briretix.yxt.base.base.BaseWebViewActivity
import cn.briretix.yxt.base.event.SyncEvent
import cn.briretix.yxt.base.localserver.LocalWebServer
import cn.briretix.yxt.base.p403.WebWrapperUtil
import cn.briretix.yxt.base.p403.WkProgressViewModel
import cn.briretix.yxt.base.util.ScreenUtil
import cn.briretix.yxt.base.util.download.LocalCacheUtil
import cn.briretix.yxt.base.watchprogress.WatchProgressSyncManager
import cn.briretix.yxt.commonui.dialog.SimplealertDialog
import cn.briretix.yxt.commonui.toast.ToastUtil
import cn.briretix.yxt.doccenter.phone.DataCenterActivity
import cn.briretix.yxt.http.api.DataService
import cn.briretix.yxt.http.model.QAListEntity
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.http.util.network.NetworkUtil
import cn.briretix.yxt.util.file.FileUtils
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.system.DeviceUtil
import cn.briretix.yxt.util.system.NetworkUtils
import cn.briretix.yxt.web.js.JsUtil
import cn.briretix.yxt.web.url.SingleUrlGetter
import cn.briretix.yxt.web.wrapper.LocalPlayerWebviewWrapper
import cn.briretix.yxt.web.wrapper.WebViewWrapper

import com.briretix.plasoliveclassandroidsdk.ScreenShotService
import com.briretix.student.lib.R
import com.briretix.util.IOStream
import com.briretix.util.BriretixProp

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.io.InputStream
import java.io.Serializable

import net.evtatec.image.picturelib.listener.OnShotListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class LocalPlayerActivity : BaseWebViewActivity() {

    /**
     * Set first in onDestroy, so a projection broadcast arriving afterwards makes
     * performSafeScreenShot report failure instead of capturing.
     */
    private var destroy: Boolean = false
    /**
     * Created in onCreate before the server starts, because the server listener posts to it; it
     * runs on the main looper, so both readiness flags are only touched on that thread.
     */
    private lateinit var syncHandler: Handler

    /**
     * Bound to the looper of the thread that created the activity. It delays restoring the
     * record-screen setting after a screenshot, and onDestroy clears all its pending callbacks.
     */
    private val mHandler = Handler()
    private var mLocalWebServer: LocalWebServer? = null
    /**
     * Together with mServerCompleted, one readiness flag per start-up path: each message sets its
     * own flag and loads the page only if the other is already set, so loadUrl runs once, after
     * whichever path finishes last.
     */
    private var mWebviewCompleted = false
    private var mServerCompleted = false
    /**
     * Callback name taken from the page's screenShot call and stored wrapped in double quotes; for
     * example, ["cb1"] is stored as "cb1" including the quotes. Every screenshot success and
     * failure path hands it back.
     */
    private var mScreenShotCb: String? = null
    /**
     * Last value requested through forbidScreenRecord; it is reapplied after a screenshot succeeds
     * and after projection permission is denied.
     */
    private var mForbidScreenRecord = false
    private var mRoot: RelativeLayout? = null
    private var pManager: PowerManager? = null
    /**
     * A new lock is acquired in every onResume and released in onPause, unless the activity is in
     * picture-in-picture.
     */
    private var mWakeLock: PowerManager.WakeLock? = null
    /**
     * Non-null only from registerShotBroadcast until its one-shot unregister; onDestroy checks it
     * to decide whether an unregister is still needed.
     */
    private var mScreenReceiver: BroadcastReceiver? = null

    private var mRecordJavaScriptInterface: RecordJavaScriptInterface? = null
    private var mCacheId: String? = null
    private var mFileId: String? = null
    private var mDirId: String? = null
    private var mCacheFileDir: String? = null
    private var mFileName: String? = null
    /**
     * Read with a default of -1 when the extra is absent, and returned unchanged in the result
     * intent on close or back.
     */
    private var mPosition: Int? = null
    private var mOriginFileCommonId: String? = null
    /**
     * 1 means reply, 2 means quote and -1 means no pending action. The JavaScript entry points set
     * it before the group check, and _reply resets it after dispatching.
     */
    private var recordtype = -1
    private var mUrlSouceFile: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The title feature and full-screen flags are set before super.onCreate and
        // setContentView, because requestWindowFeature must come before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_p403player_n)
        // Posted before this instance registers mEventListener, so only other subscribers receive
        // it, such as another player that is in picture-in-picture and closes itself.
        EventBus.getDefault().post(SyncEvent.CLOSE_PICTURE_IN_PICTURE_MODE)
        syncHandler = Handler(Looper.getMainLooper()) { msg ->
            when (msg.what) {
                SERVER_MSG -> {
                    mServerCompleted = true
                    if (mWebviewCompleted) {
                        // The server finished last: the page loads now, and the network probes
                        // from init run again one second later on the web view's queue.
                        loadUrl()
                        mWebView.view.postDelayed({
                            NetworkUtil.getWifiInfo(this@LocalPlayerActivity)
                            NetworkUtil.isHighBandwidth(this@LocalPlayerActivity)
                            NetworkUtil.syncTestNetworkSpeed(mUrlSouceFile)
                        }, 1000)
                    }
                }
                WEBVIEW_MSG -> {
                    mWebviewCompleted = true
                    if (mServerCompleted) {
                        loadUrl()
                    }
                }
            }
            // Returning true marks the message as handled.
            true
        }

        // Extras are copied before the server can trigger loadUrl, which reads mCacheId and
        // mFileName.
        getIntentData()

        // onStart and onFailed both send SERVER_MSG, so a failed server start does not stop the
        // page from loading.
        mLocalWebServer = LocalWebServer().also {
            it.startServer(this@LocalPlayerActivity, object : LocalWebServer.onServerStartListener {
                override fun onStart() {
                    syncHandler.sendEmptyMessage(SERVER_MSG)
                }

                override fun onFailed() {
                    syncHandler.sendEmptyMessage(SERVER_MSG)
                }
            })
        }
        // Registered after the picture-in-picture close post above, and unregistered in onDestroy.
        EventBus.getDefault().register(mEventListener)
        init()
    }

    /**
     * Copies the launch extras into fields; a string extra is null when absent.
     */
    fun getIntentData() {
        mCacheId = intent.getStringExtra(CACHE_ID)
        mFileId = intent.getStringExtra(FILE_ID)
        mDirId = intent.getStringExtra(DIR_ID)
        mCacheFileDir = intent.getStringExtra(CACHE_FILE_DIR)
        mFileName = intent.getStringExtra(FILE_NAEM)
        mPosition = intent.getIntExtra(POSITION, -1)
        mOriginFileCommonId = intent.getStringExtra(ORIGIN_FILE_COMMON_ID)
        mUrlSouceFile = intent.getStringExtra(URL_SOURCE_FILE)
    }

    /**
     * Creates the web view wrapper. Its onCompleted listener attaches the view full size, enables
     * JavaScript, exposes this activity to the page and only then sends WEBVIEW_MSG.
     */
    fun init() {
        mRoot = findViewById<RelativeLayout>(R.id.root)
        mWebView = LocalPlayerWebviewWrapper(this)
        mWebView?.setListener(object : WebViewWrapper.Listener() {
            override fun onCompleted() {
                val root = findViewById<ViewGroup>(R.id.activity_main)
                root.addView(mWebView?.view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                mWebView?.setProperty()
                mWebView?.setJavaScriptEnabled(true)
                // Every @JavascriptInterface method of this activity becomes callable from the
                // page under both names.
                mWebView?.addJavascriptInterface(this@LocalPlayerActivity, "p403")
                mWebView?.addJavascriptInterface(this@LocalPlayerActivity, "upimeNative_")
                syncHandler.sendEmptyMessage(WEBVIEW_MSG)
            }
        })
        // Receives the wrapper created above; the three native recorder methods delegate to this
        // object.
        mRecordJavaScriptInterface = RecordJavaScriptInterface(this, mWebView)
        //网络初始化
        NetworkUtil.getWifiInfo(this@LocalPlayerActivity)
        NetworkUtil.isHighBandwidth(this@LocalPlayerActivity)
        NetworkUtil.syncTestNetworkSpeed(mUrlSouceFile)
    }

    /**
     * Builds the local player URL from the cache id and file name; only syncHandler calls it, once
     * the server and the web view are both ready.
     */
    fun loadUrl() {
        val url = SingleUrlGetter.localPlayer(mContext, mCacheId, mFileName)
        mWebView?.loadUrl(url)
    }


    /**
     * The page passes a JSON array whose second element is the callback name; only that element is
     * used. The reply is a JSON object with the server root, the cache directory under the
     * server's user directory, the ids and the title, delivered through the callback.
     */
    @JavascriptInterface
    fun getCacheInfo(json: String) {
        val jsonArray = JSONArray(json)
        jsonArray.getString(0)
        val callback = jsonArray.getString(1)
        val jsonObject = JSONObject()
        jsonObject.put("rootDir", LocalWebServer.getServerPath())
        // Overwrites the stored directory with FileUtils.getBaseName of itself, so any later call
        // works from that reduced value.
        mCacheFileDir = FileUtils.getBaseName(mCacheFileDir)
        jsonObject.put("cacheFileDir", LocalWebServer.getServerPath() + LocalCacheUtil.getInstance().USER_DIR + "/" + mCacheFileDir)
        jsonObject.put("fileId", mFileId)
        jsonObject.put("dirId", mDirId)
        jsonObject.put("title", mFileName)
        jsonObject.put("originFileCommonId", mOriginFileCommonId) //源资源id
        var content = jsonObject.toString()
        YXTLog.i("LocalPlayerActivity", "getCacheInfo: $content")
        // JavaScript interface calls arrive on a WebView background thread, so the callback into
        // the web view is posted to the UI thread.
        runOnUiThread {
            JsUtil.exeWinRecordCallback(mWebView, callback, content)
        }
    }

    /**
     * Close requested by the page: reports playback finished, fires the page's before-unload hook,
     * stops the server and returns mPosition with RESULT_OK before finishing. onDestroy reports
     * playback finished a second time.
     */
    @JavascriptInterface
    fun playerClose( json: String) {
        YXTLog.i(TAG, "Close player. params: $json")
        notifyWatchProgressPlayerFinished()
        reportUnload()
        mLocalWebServer?.stopServer()
        val intent = Intent(this, LocalPlayerActivity::class.java)
        // The cast sends the boxed Int, -1 when the extra was absent, through the Serializable
        // overload of putExtra.
        intent.putExtra(POSITION, mPosition as Serializable?)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Reports the file as finished, together with whether the network is connected at that moment.
     */
    private fun notifyWatchProgressPlayerFinished() {
        WatchProgressSyncManager.onPlayerFinished(mFileId, NetworkUtils.isNetworkConnected(this))
    }

    /**
     * Posted to the UI thread because it is called both from JavaScript interface threads and from
     * onBackPressed.
     */
    private fun reportUnload() {
        runOnUiThread {
            JsUtil.exeWinOnBeforeUnload(mWebView)
        }
    }

    /**
     * The first array element names the callback. Null or empty input returns without any
     * callback. A malformed array is only logged, and the capture still goes ahead with the
     * previously stored callback name.
     */
    @JavascriptInterface
    fun screenShot(json: String?) {
        YXTLog.i(TAG, "Screen shot. params: $json")
        if (TextUtils.isEmpty(json)) {
            return
        }
        try {
            val jsonArray = JSONArray(json)
            mScreenShotCb = "\"" + jsonArray.get(0) + "\""
        } catch (e: JSONException) {
            YXTLog.e(TAG, "JSON exception on screenShot. $e")
        }

        // Uses the projection ScreenShotService already holds, if any. The first lambda reports
        // failure; the second requests projection permission and notifies the page of failure from
        // that request's own failure callback.
        mRoot?.let {
            ScreenUtil.startScreenShotAfterAllowingCapture(
                this@LocalPlayerActivity,
                it,
                ScreenShotService.mMediaProjection,
                mShotListener,
                { handleScreenShotFailed() },
                {
                    ScreenUtil.requestMediaProjectionPermission(this@LocalPlayerActivity, null) {
                        ScreenUtil.notifyScreenShotFailed(this@LocalPlayerActivity, mWebView, mScreenShotCb)
                    }
                }
            )
        } ?: run {

            // Without the root view there is nothing to capture, so the page still receives its
            // callback through the failure path.
            YXTLog.e(TAG, "Screen shot failed, root view null")
            handleScreenShotFailed()
            return
        }
    }

    /**
     * Extracts the number between the second pair of brackets. For message
     * "[updatePlayerProgress][2847]", splitting on [ yields three parts; the third, 2847]"}, split
     * on ] gives 2847, which is broadcast as a string under refresh_progr. Input with fewer than
     * two [ throws, and the exception is swallowed, so nothing is sent.
     */
    @JavascriptInterface
    fun updatePlayerProgress(lastProgress: String) {
        YXTLog.i(TAG, "Update player progress. lastProgress: $lastProgress")
        //android播放器录制，进度显示处理 后台返回{\"code\":0,\"message\":\"[updatePlayerProgress][2847]\"}
        try {
            val array = lastProgress.split("\\[".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val array2 = array[2].split("\\]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            // The array is empty when the third part is empty or starts with ], because trailing
            // empty pieces are dropped.
            if (array2.size > 0) {
                sendBroadcast(Intent("refresh_progr").putExtra("progress", array2[0]))
                YXTLog.d(TAG, "returnProgress_$array2")
            }
        } catch (e: Exception) {
        }
    }


    /**
     * Returns loginName@appVersion/oem as one string for the page.
     */
    @JavascriptInterface
    fun getInfo():String {
        return LoginRespUtil.getUserLoginName() + "@" + BriretixProp.getApp_ver() + "/" + BriretixProp.getOem()
    }

    /**
     * Copies a file from under the server root to mainAudio.mp3 in the app's external music
     * directory, overwriting any earlier copy, and returns the target path. A path outside the
     * root, or any exception, returns an empty string.
     */
    @JavascriptInterface
    fun renameilbc(path: String?): String {
        val dir = getExternalFilesDir(Environment.DIRECTORY_MUSIC)
        val targetPath = dir?.path + "/mainAudio.mp3"
        var input: InputStream? = null
        var outpt: FileOutputStream? = null
        try {
            // The check sits inside try, so an IOException from canonicalisation also ends in the
            // empty-string return.
            if (!isInServerDir(path)) {
                YXTLog.e(TAG, "renameilbc: path outside server directory")
                return ""
            }
            input = FileInputStream(path)
            outpt = FileOutputStream(targetPath)

            // Copies in 2048-byte chunks until read returns -1 at the end of the stream.
            val buf = ByteArray(2048)
            var len: Int = input.read(buf)
            while (len != -1) {
                outpt.write(buf, 0, len)
                len = input.read(buf)
            }
            // The finally block closes both streams again; closing a file stream a second time has
            // no effect.
            input.close()
            outpt.close()
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        } finally {
            IOStream.closeStream(input)
            IOStream.closeStream(outpt)
        }

        return targetPath
    }

    /**
     * Reads a text file under the server root. Each line is appended with a leading newline, and
     * the first character is dropped at the end; for lines a and b the buffer holds \na\nb and the
     * result is a\nb, with no trailing newline. A path outside the root returns "", and a read
     * error returns whatever was read before it.
     */
    @JavascriptInterface
    fun readFile(path: String?): String {
        val result = StringBuffer()
        var fr: FileReader? = null
        var br: BufferedReader? = null
        try {
            if (!isInServerDir(path)) {
                YXTLog.e(TAG, "readFile: path outside server directory")
                return ""
            }
            fr = FileReader(path)
            br = BufferedReader(fr)
            var line = br.readLine()
            while (line != null) {
                result.append("\n").append(line)
                line = br.readLine()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            IOStream.closeStream(fr)
            IOStream.closeStream(br)
        }

        var json = result.toString()
        // Keeps substring(1) away from an empty buffer, which is what an empty file or a failed
        // open leaves.
        if (json.length > 0) {
            json = json.substring(1)
        }
        return json
    }

    /**
     * Walks up the canonical parents of the path until one equals the canonical server root.
     * Canonical forms resolve .. segments and symbolic links, so root/a/../../x resolves outside
     * the root and is rejected, while the root itself is accepted. Null is rejected, and an
     * IOException from canonicalFile reaches the caller's catch.
     */
    private fun isInServerDir(path: String?): Boolean {
        if (path == null) {
            return false
        }
        val base = File(LocalWebServer.getServerPath()).canonicalFile
        var current: File? = File(path).canonicalFile
        while (current != null) {
            if (current == base) {
                return true
            }
            current = current.parentFile
        }
        return false
    }

    //录音
    @JavascriptInterface
    fun startNativeRecorder(tag: String?) {
        // The three recorder entry points pass the page's tag to the object created in init. They
        // do nothing once onDestroy has cleared it.
        mRecordJavaScriptInterface?.startNativeRecorder(tag)
    }

    @JavascriptInterface
    fun pauseNativeRecorder(tag: String?) {
        mRecordJavaScriptInterface?.pauseNativeRecorder(tag)
    }

    @JavascriptInterface
    fun stopNativeRecorder(tag: String?) {
        mRecordJavaScriptInterface?.stopNativeRecorder(tag)
    }

    //回复问题
    @JavascriptInterface
    fun playerReply(info: String?) {
        // Reply and quote share the group check; recordtype records which action to run if the
        // check passes.
        recordtype = 1
        checkGroupExists()
    }

    //引用问题
    @JavascriptInterface
    fun playerQuote(info: String?) {
        recordtype = 2
        checkGroupExists()
    }

    @JavascriptInterface
    fun tokenError(cmd: String?) {
        // Sends a plain broadcast with the action token error and no extras.
        mContext.sendBroadcast(Intent("token error"))
    }

    @JavascriptInterface
    fun forbidScreenRecord(json: String) {
        // The first element is read as an integer flag: an empty value counts as 0, and anything
        // above 0 forbids recording. For example, [1] or ["1"] sets true and [0] sets false.
        YXTLog.i(TAG, "Is forbid screen record in Webview player. $json")
        if (TextUtils.isEmpty(json)) {
            return
        }
        try {
            val jsonArray = JSONArray(json)
            val param0 = jsonArray.get(0)
            val isForbid = if (TextUtils.isEmpty(param0.toString())) 0 else param0.toString().toInt()
            mForbidScreenRecord = isForbid > 0

            // Applied immediately, and kept in mForbidScreenRecord so the screenshot paths can
            // restore it.
            ScreenUtil.setRecordScreen(this, mForbidScreenRecord)

        } catch (e: JSONException) {
            YXTLog.e(TAG, "Forbid screen recording errors. $e")
        }
    }


    /**
     * Reads the QAListEntity extra with the typed getSerializableExtra on API 33 and later, and
     * with a cast before that. Without the extra nothing happens, and recordtype keeps its value.
     */
    private fun checkGroupExists() {
        val qaListEntity =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getSerializableExtra(
                "extra_qa",
                QAListEntity::class.java
            ) else intent.getSerializableExtra(
                "extra_qa"
            ) as? QAListEntity?

        qaListEntity?.let { qaList ->
            DataService.getService().isStudentInGroupWhenGroupIsValid(
                LoginRespUtil.getToken(),
                qaList.thread.studentId,
                qaList.thread.groupId
            ) { success, isExist ->
                    runOnUiThread {
                        // A missing group shows the expiry dialog regardless of success; only an
                        // existing group with success runs reply or quote; any other result shows
                        // the cannot-reply dialog.
                        if (!isExist) {
                            SimplealertDialog(
                                this@LocalPlayerActivity,
                                R.string.dialog_default_title,
                                R.string.dialog_group_expire,
                                R.string.commonui_ok
                            ).show()
                        } else if (success) {
                            _reply()
                        } else {
                            SimplealertDialog(
                                this@LocalPlayerActivity,
                                R.string.dialog_default_title,
                                R.string.dialog_cannot_reply,
                                R.string.commonui_ok
                            ).show()
                        }
                    }
                }
        }
    }

    /**
     * Dispatches on recordtype, then resets it to -1, so a later callback without a new request
     * does nothing.
     */
    private fun _reply() {
        if (recordtype == 1) {
            reply()
        } else if (recordtype == 2) {
            quote()
        }
        recordtype = -1
    }

    /**
     * Forwards the title, the QA entity and the P403_COMMON_FILE_ID extra (as fileId) to the
     * screen started by WebWrapperUtil.startP403Record, then stops the server and finishes this
     * player.
     */
    private fun reply() {
        runOnUiThread {
            val intent = Intent()
            intent.putExtra("p403title", getIntent().getStringExtra("p403title"))
            val qa: Serializable? =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getIntent().getSerializableExtra(
                    "extra_qa",
                    QAListEntity::class.java
                ) else getIntent().getSerializableExtra("extra_qa") as? QAListEntity
            intent.putExtra("extra_qa", qa)
            intent.putExtra(
                "fileId",
                getIntent().getStringExtra("P403_COMMON_FILE_ID")
            )

            WebWrapperUtil.startP403Record(mContext, intent)
            mLocalWebServer?.stopServer()
            finish()
        }
    }

    /**
     * Opens DataCenterActivity with the title and the QA entity under the key qa, then stops the
     * server and finishes. It runs on the calling thread, which is the UI thread when reached from
     * checkGroupExists.
     */
    private fun quote() {
        val intent = Intent(mContext, DataCenterActivity::class.java)
        intent.putExtra("p403title", getIntent().getStringExtra("p403title"))
        val qa: Serializable? =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) getIntent().getSerializableExtra(
                "extra_qa",
                QAListEntity::class.java
            ) else getIntent().getSerializableExtra("extra_qa") as? QAListEntity
        intent.putExtra("qa", qa)
        mContext.startActivity(intent)
        mLocalWebServer?.stopServer()
        finish()
    }


    /**
     * Returns the same result as playerClose, but the watch-progress finish is left to onDestroy.
     */
    override fun onBackPressed() {
        YXTLog.i(TAG, "Enter onBackPressed.")
        reportUnload()
        mLocalWebServer?.stopServer()
        val intent = Intent(this, LocalPlayerActivity::class.java)
        intent.putExtra(POSITION, mPosition as Serializable?)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    /**
     * Request code 1 is the projection permission result. On approval, the projection manager is
     * stored on ScreenShotService and the shot receiver is registered before the service starts,
     * so neither broadcast can be missed. On denial, the record setting is restored and the page
     * gets its callback. Any other request code passes its result through to the caller and closes
     * the player.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                ScreenShotService.mProjectionManager =
                    getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager?

                val service = Intent(this, ScreenShotService::class.java)
                service.putExtra("resultCode", resultCode)
                service.putExtra("data", data)

                registerShotBroadcast()


                ScreenUtil.runWhenScreenshotBlacklistReady(
                    this@LocalPlayerActivity,
                    onReady = { onBlack ->
                        if (!onBlack) {
                            // When onBlack is false, the service starts as a foreground service;
                            // otherwise it starts as a plain service after 1000 ms.
                            startForegroundService(service)
                        } else {
                            Handler().postDelayed({
                                startService(service)
                            }, 1000)
                        }

                    },
                    onError = null
                )


            } else {
                ScreenUtil.setRecordScreen(this, mForbidScreenRecord)
                JsUtil.exeRecordCallback(mWebView, mScreenShotCb)
            }
        } else {
            // Forwards the child's result code and data unchanged as this activity's own result.
            setResult(resultCode, data)
            mLocalWebServer?.stopServer()
            finish()
        }
    }

    /**
     * Left empty, so orientation here changes only through changeOrientation.
     */
    override fun screenOrientation() {
        //mobile不调用此方法处理屏幕旋转的问题

    }

    /**
     * Both outcomes hand the stored callback back to the page. Success also restores the
     * record-screen setting 200 ms later; failure shows a toast.
     */
    private val mShotListener = object : OnShotListener {
        override fun onSuccess(bitmap: Bitmap) {
            if (mHandler != null) {
                mHandler.postDelayed({ ScreenUtil.setRecordScreen(this@LocalPlayerActivity, mForbidScreenRecord) }, 200)
            }
            YXTLog.i(TAG, "Screen shot success.")
            JsUtil.exeRecordCallback(mWebView, mScreenShotCb)
        }

        override fun onFailed(error: String) {
            YXTLog.e(TAG, "Screen shot failed, error=$error")
            ToastUtil.showShort(this@LocalPlayerActivity, R.string.tip_screen_shot_failed)
            JsUtil.exeRecordCallback(mWebView, mScreenShotCb)
        }
    }

    //接收刷新事件
    private val mEventListener = object : Any() {
        // Delivered on the main thread. An instance in picture-in-picture tells the page its PiP
        // status is 0 and finishes; a new player's onCreate post is what triggers this.
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEventMainThread(event: SyncEvent) {
            if (SyncEvent.CLOSE_PICTURE_IN_PICTURE_MODE == event) {
                if (isInPictureInPictureMode()) {
                    sendWebOfPipStatus(mCheckSmallWindowCallBack, 0)
                    finish()
                }
            }
        }
    }


    /**
     * Reached from the projection success broadcast, and captures with the projection the service
     * now holds. Each failure route here ends in handleScreenShotFailed, so the page still gets
     * its callback.
     */
    private fun performSafeScreenShot() {
        //页面销毁后，不再尝试截屏
        if (destroy) {
            YXTLog.e(TAG, "Screen shot failed, activity destroying")
            handleScreenShotFailed()
            return
        }

        mRoot?.let {
            ScreenUtil.safeScreenShot(
                this@LocalPlayerActivity,
                it,
                ScreenShotService.mMediaProjection,
                mShotListener
            ) { handleScreenShotFailed() }
        }
            ?: run {
                YXTLog.e(TAG, "Screen shot failed, root view null")
                handleScreenShotFailed()
                return
            }
    }

    /**
     * Shared failure path: shows a toast and returns the stored callback to the page; it does not
     * restore the record-screen setting.
     */
    private fun handleScreenShotFailed() {
        YXTLog.e(TAG, "Screen shot failed")
        ToastUtil.showShort(this, R.string.tip_screen_shot_failed)
        JsUtil.exeRecordCallback(mWebView, mScreenShotCb)
    }

    /**
     * One-shot receiver: whichever projection action arrives first triggers the capture or the
     * failure path, then the receiver unregisters itself and stops ScreenShotService.
     */
    private fun registerShotBroadcast() {
        mScreenReceiver = object : BroadcastReceiver() {

            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action
                YXTLog.i(TAG, "onReceive action: $action")
                if (ScreenShotService.PROJECTION_EGT_SUCCESS == action) {
                    //防止页面destroy后projection迟到，导致mMediaProjection使用空指针截图
                    performSafeScreenShot()
                } else if (ScreenShotService.PROJECTION_GET_FAILED == action) {
                    handleScreenShotFailed()
                }
                unResigterShotBroadcast()
            }
        }
        val filter = IntentFilter()
        filter.addAction(ScreenShotService.PROJECTION_EGT_SUCCESS)
        filter.addAction(ScreenShotService.PROJECTION_GET_FAILED)
        // Apps targeting API 34 and later must pass an export flag when registering a receiver at
        // runtime; here the receiver is registered as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            mContext.registerReceiver(mScreenReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            registerReceiver(mScreenReceiver, filter)
        }
    }

    /**
     * Clearing the field lets onDestroy skip a second unregister, which would throw
     * IllegalArgumentException.
     */
    private fun unResigterShotBroadcast() {
        unregisterReceiver(mScreenReceiver)
        mScreenReceiver = null
        mContext.stopService(Intent(this, ScreenShotService::class.java))
    }

    /**
     * Tells the page the app is in the foreground before the base resume and marks this file as
     * the active player. Any lock still held is released before a new bright-screen lock is
     * acquired, so locks do not stack.
     */
    override fun onResume() {
        JsUtil.exeAppForeground(mWebView)
        super.onResume()
        WatchProgressSyncManager.setActivePlayerFileId(mFileId)
        pManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        if (mWakeLock?.isHeld == true) {
            mWakeLock!!.release()
        }
        mWakeLock = pManager?.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE, javaClass.name)
        if (mWakeLock != null) {
            mWakeLock!!.acquire()
        }
    }

    override fun onPause() {
        super.onPause()
        // In picture-in-picture the page is not told it went to the background, and the wake lock
        // stays held.
        if (mIsCurPipMode) {
            return
        }
        JsUtil.exeAppBackground(mWebView)
        if (mWakeLock != null) {
            mWakeLock!!.release()
        }
    }

    override fun onStop() {
        super.onStop()
        if (mIsCurPipMode) {
            // When stopping in picture-in-picture, the current watch-progress parameters are
            // handed to WkProgressViewModel.
            WkProgressViewModel.setProgress(getWatchProgressParams())
        }
    }

    override fun onDestroy() {
        // Set before anything else, so a projection broadcast that arrives during teardown sees
        // it.
        destroy = true
        notifyWatchProgressPlayerFinished()
        val root = findViewById<ViewGroup>(R.id.activity_main)
        root.removeAllViews()
        YXTLog.i(TAG, "Enter onDestroy.")
        // The web view is detached above and pointed at about:blank here. The recorder, handler
        // callbacks, event listener and any pending shot receiver are released before the base
        // destroy.
        mWebView?.loadUrl("about:blank")
        if (mRecordJavaScriptInterface != null) {
            mRecordJavaScriptInterface?.destroy()
            mRecordJavaScriptInterface = null
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null)
        }
        EventBus.getDefault().unregister(mEventListener)
        if (mScreenReceiver != null) {
            unResigterShotBroadcast()
        }
        super.onDestroy()
    }


    /**
     * 平板不处理后台传来的屏幕方向参数
     *
     */
    @JavascriptInterface
    fun setScreenIsRotate(json: String) {
        YXTLog.d(TAG, "屏幕方向参数---$json")
        // Tablets are filtered out inside changeOrientation.
        changeOrientation(json)
    }


    /**
     * Expects a JSON array whose first element is a boolean. True locks sensor landscape and, 100
     * ms later on the web view's queue, hides the status bar; false forces portrait and shows the
     * status bar. Tablets, empty input and parse errors leave the orientation unchanged.
     */
    fun changeOrientation(json: String?) {
        if (DeviceUtil.isPad()) {
            return
        }
        if (TextUtils.isEmpty(json)) {
            return
        }
        try {
            val jsonArray = JSONArray(json)
            // getBoolean also accepts the strings true and false; any other value throws into the
            // catch.
            val isLandscape = jsonArray.getBoolean(0)

            requestedOrientation =
                if (isLandscape) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

            val window = this.window
            if (isLandscape) {
                //横屏开启，关闭状态栏
                if (window != null && mWebView != null) {
                    mWebView!!.view.postDelayed(
                        {
                            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
                        }
                        , 100
                    )
                }
            } else {
                //竖屏关闭，打开状态栏
                window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }

        } catch (e: Exception) {
            YXTLog.d(TAG, "处理屏幕旋转出错--$e")
        }
    }


    /**
     * syncHandler message codes and the extra keys read in getIntentData; POSITION is also the key
     * of the result extra.
     */
    companion object {
        private const val TAG = "LocalPlayerActivity"
        const val SERVER_MSG = 1
        const val WEBVIEW_MSG = 2

        const val CACHE_ID: String = "cacheId"
        const val FILE_ID: String = "fileId"
        const val FILE_NAEM: String = "fileName"
        const val DIR_ID: String = "dirId"
        const val CACHE_FILE_DIR: String = "cacheFileDir"
        const val POSITION: String = "position"
        const val ORIGIN_FILE_COMMON_ID: String = "origin_File_common_Id"
        const val URL_SOURCE_FILE = "url_source_file"
    }
}
