/*
 * Hosts a web page in a fragment and passes native events back into it. onCreate reads the URL
 * argument and registers with EventBus. onCreateView builds the WebView wrapper, then registers a
 * broadcast receiver that turns app-wide actions into JavaScript calls or handler messages. While
 * resumed and visible, the fragment installs itself as the container's static back listener, so
 * back presses go to the page first. onDestroyView undoes the listener, receiver and EventBus
 * registrations, and the companion builds the fragment or launches it inside
 * FragmentContainerActivity.
 */
package cn.briretix.yxt.base.activity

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
import android.widget.LinearLayout

import cn.briretix.yxt.base.R
import cn.briretix.yxt.base.RecordJavaScriptInterface
import cn.briretix.yxt.base.base.BaseWebViewFragment
import cn.briretix.yxt.base.base.SinglePageFragment
import cn.briretix.yxt.base.constant.YxtBroadcast
import cn.briretix.yxt.base.global.FragmentContainerActivity
import cn.briretix.yxt.base.model.event.CloseWebContainerEvent
import cn.briretix.yxt.base.util.homework.HomeworkUploadProgressCoordinator
import cn.briretix.yxt.http.api.DataService
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.system.DeviceUtil
import cn.briretix.yxt.web.js.JsUtil
import cn.briretix.yxt.web.jsb.JsbTool
import cn.briretix.yxt.web.wrapper.WebViewWrapper

import java.io.File

import net.evtatec.image.picturelib.PictureProcess

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

/**
 * Fragment of web view, usually hosted by a [FragmentContainerActivity].
 */
class CommonWebFragment : SinglePageFragment(), FragmentContainerActivity.BackListener {
  /**
   * Kept so that onDestroyView unregisters the same receiver that initReceiver registered; null
   * means none was registered.
   */
  var recv: BroadcastReceiver? = null
  private var url: String = ""
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // A missing arguments Bundle or key leaves the URL empty rather than null. The course
    // statistics page ("fragment_statistic") comes with its address under "statistic_url".
    url = arguments?.getString(WEB_VIEW_URL) ?: arguments?.getString("statistic_url") ?: ""
    // Needs the @Subscribe method onCloseWebContainerEvent, and is paired with the unregister in
    // onDestroyView.
    EventBus.getDefault().register(this)
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    val view = inflater.inflate(R.layout.base_layout_common_web_fragment, container, false)
    val layout = view.findViewById<LinearLayout>(R.id.root)
    // The wrapper must exist before initReceiver and initWebView, because both dereference webView
    // with !!.
    webView = WebViewWrapper.create(activity, layout, this, url)
    initReceiver()
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this)
    }
    initWebView()
    getKeyBoardHeight()
    return view
  }

  private fun initWebView() {
    // An empty object expression, so every Listener callback keeps its interface default.
    webView!!.setListener(object : WebViewWrapper.Listener() {})
    mRecordJavaScriptInterface = RecordJavaScriptInterface(context, webView!!)
    mPictureProcess = PictureProcess(this).apply {
      // Picture picking follows the device form: sensor landscape on tablets, portrait on phones.
      setOrientation(if (DeviceUtil.isPad()) {
        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
      } else {
        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
      })
    }
  }

  fun initReceiver() {
    recv = object : BroadcastReceiver() {
      override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // Each branch matches one action added to the filter below; an unknown or null action does
        // nothing.
        if ("action show news ZY" == action) {
          webView!!.evaluateJavascript("window.updateZY();", null)
        } else if ("zy_submit_succ" == action || "zy_submit_fail" == action) {
          val msg = Message()
          msg.what = 4
          msg.obj = intent.getStringExtra("finish_editor")
          mBaseHandler.sendMessage(msg)
        } else if ("publish_answer_succ" == action) {
          val msg = Message()
          msg.what = 7
          msg.obj = intent.getStringExtra("answer")
          mBaseHandler.sendMessage(msg)
        } else if ("pizhu_succ" == action) {
          val data = intent.getStringExtra("data")
          val msg = Message()
          msg.what = 5
          msg.obj = data
          mBaseHandler.sendMessage(msg)
        } else if ("close_check_homework" == action) {
          closeCheck(intent)
        } else if ("assign_newzy_upime" == action) {
          val zyUpime = intent.getStringExtra("zyUpime")
          parseUpimeData(zyUpime, 10)
        } else if ("share_picture_success" == action) {
          val msg = Message()
          msg.what = 11
          mBaseHandler.sendMessage(msg)
        } else if ("get_token_success" == action) {
          // DataService stored the token, sign and state before it sent this, so sendVideoToPolyv
          // gets the new values.
          try {
            // With no upload pending, the method returns.
            if (uploadVideoParams == "") return
            // Index 0 is the local file path and index 1 the callback name used later on
            // send_video_success; ["/sdcard/a.mp4","cb1"] uploads a.mp4 and keeps cb1.
            val json = JSONArray(uploadVideoParams)
            val filePath = json.optString(0)
            uploadVideo_cb = json.optString(1)
            val video = File(filePath)
            val taskJSONObject = JSONObject()
            taskJSONObject.put("title", "");
            taskJSONObject.put("tag", "");
            taskJSONObject.put("desc", "");
            DataService.getService().sendVideoToPolyv(DataService.writetoken, video, DataService.sign,
              HomeworkUploadProgressCoordinator.parseAutoGenFileInfoFromUploadVideoParams(uploadVideoParams))
          } catch (e: Exception) {
            // Any parse or upload-start exception is logged and swallowed, so onReceive does not
            // throw.
            YXTLog.e("xxxxx", e.toString())
          }
        } else if ("send_video_success" == action) {
          val sendSuccess = intent.getStringExtra("sendSuccess")
          YXTLog.e("xxxxxxx", uploadVideo_cb + "---" + sendSuccess)

          // The stored callback name is quoted and sendSuccess is inserted raw, so cb1 and true
          // give window.__record_callback("cb1",true).
          webView!!.evaluateJavascript("javascript:window.__record_callback(\"" + uploadVideo_cb + "\"," + sendSuccess + ");", null)
        }
      }
    }
    val intentFilter = IntentFilter()
    intentFilter.addAction("action show news ZY")
    intentFilter.addAction("zy_submit_succ")
    intentFilter.addAction("zy_submit_fail")
    intentFilter.addAction("publish_answer_succ")
    intentFilter.addAction("close_check_homework")
    intentFilter.addAction("pizhu_succ")
    intentFilter.addAction("assign_newzy_upime")
    intentFilter.addAction("share_picture_success")
    intentFilter.addAction("get_token_success")
    intentFilter.addAction("send_video_success")
    // With a broadcast permission passed, only senders holding the returned permission reach this
    // receiver.
    mContext.registerReceiver(recv, intentFilter, YxtBroadcast.getPermissionToken(), null)
  }

  /**
   * Runs on the main thread, and any CloseWebContainerEvent finishes the host activity if the
   * fragment is still attached.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onCloseWebContainerEvent(event: CloseWebContainerEvent) {
    val activity = activity
    if (activity != null) {
      activity.finish()
    }
  }

  fun closeCheck(intent: Intent? = null) {
    // Passes pigaiCb and the optional sync extra to the page; with no intent, the extra is null.
    JsUtil.exeWinPigaiCloseCallback(webView, pigaiCb, intent?.getStringExtra("extra_pigai_sync_return"))
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // The web view gets the first claim on every result, and when it consumes one, neither the
    // base class nor the picture processor sees it.
    if(null != webView && webView!!.onActivityResult(requestCode, resultCode, data)) {
      return
    }
    super.onActivityResult(requestCode, resultCode, data)
    // Request code 257 posts JsbTool's info for videoPath under VIDEO_PATH; every other code goes to
    // the picture processor.
    if (requestCode == 257) {
      val msg = Message()
      msg.what = VIDEO_PATH
      msg.obj = JsbTool.getLocalVideoInfo(videoPath)
      mBaseHandler.sendMessage(msg)
    } else {
      mPictureProcess.onProcessResult(requestCode, resultCode, data)
    }
  }

  override fun onResume() {
    super.onResume()
    // The fragment claims the static back-listener slot only when hosted by
    // FragmentContainerActivity.
    if (activity != null && activity is FragmentContainerActivity) {
      FragmentContainerActivity.myListener = this
    }
  }

  override fun onPause() {
    // Cleared only while this fragment still holds the slot, so a fragment that has since taken it
    // stays attached.
    if (FragmentContainerActivity.myListener === this) {
      FragmentContainerActivity.myListener = null
    }
    super.onPause()
  }

  override fun onHiddenChanged(hidden: Boolean) {
    super.onHiddenChanged(hidden)
    if (activity != null && activity is FragmentContainerActivity) {
      // Hiding frees the slot and showing reclaims it, so a hidden fragment receives no back
      // presses.
      FragmentContainerActivity.myListener = if (hidden) null else this
    }
  }

  override fun onBackPressed(): Boolean {
    val hostActivity = activity
    val webViewWrapper = webView
    if (hostActivity != null && webViewWrapper != null) {
      // The page's native-back handler decides: any answer other than "true" finishes the activity
      // unless it is already finishing.
      JsUtil.exeWinNativeBack(webViewWrapper) { str ->
        if (str != "true" && !hostActivity.isFinishing) {
          hostActivity.finish()
        }
      }
      // The press is consumed at once, even though the page answers asynchronously.
      return true
    }
    // With no activity or web view, the container handles the back press itself.
    return false
  }

  override fun onDestroyView() {
    if (FragmentContainerActivity.myListener === this) {
      FragmentContainerActivity.myListener = null
    }
    // Non-null only if initReceiver ran, that is, after a view was created.
    if (recv != null) {
      mContext.unregisterReceiver(this.recv)
    }
    EventBus.getDefault().unregister(this)
    super.onDestroyView()
  }

  companion object {
    /**
     * Key shared by createFragmentByUrl, the launch intent extra and onCreate.
     */
    const val WEB_VIEW_URL = "web_view_url"
    private val TAG = "CommonWebFragment"
    /**
     * @param url url.
     */
    @JvmStatic
    fun createFragmentByUrl(url: String): BaseWebViewFragment {
      // The URL goes in the arguments Bundle, which the framework restores when it recreates the
      // fragment.
      val fragment = CommonWebFragment()
      val args = Bundle()
      args.putString(WEB_VIEW_URL, url)
      fragment.arguments = args
      return fragment
    }

    @JvmOverloads
    fun launchActivityFrom(
      activity: Activity,
      url: String,
      webKeyboardAdjustResize: Boolean = false,
    ) {
      val intent = Intent(activity, FragmentContainerActivity::class.java)
      intent.putExtra("no_title_bar", true)
      intent.putExtra("fragment_content", "fragment_common_web")
      // Uses WEB_VIEW_URL, the same key that onCreate reads from the fragment arguments.
      intent.putExtra(WEB_VIEW_URL, url)
      intent.putExtra("extra_web_keyboard_adjust_resize", webKeyboardAdjustResize)
      activity.startActivity(intent)
    }
  }
}
