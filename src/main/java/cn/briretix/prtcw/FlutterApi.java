/*
 * Bridges native code to the Flutter side over one static MethodChannel. init must run first to
 * store the channel and application context. noticeCmd and noticeControl push encoded command
 * lists to Dart as a "control" call, and parseCmd turns a list received from Dart into a BaseCmd
 * subclass chosen by its first element. dispose drops the channel, then clears the image disk
 * cache and releases the shared engine on a new thread.
 */
package cn.briretix.prtcw;

import android.content.Context;

import cn.briretix.prtcw.cmd.BaseCmd;
import cn.briretix.prtcw.cmd.ClassInfoCmd;
import cn.briretix.prtcw.cmd.CmdCode;
import cn.briretix.prtcw.cmd.HeadHeightCmd;
import cn.briretix.prtcw.cmd.HeaderLocCmd;
import cn.briretix.prtcw.cmd.MediaCountCmd;
import cn.briretix.prtcw.cmd.MirrorChangeCmd;
import cn.briretix.prtcw.cmd.NewHeadCmd;
import cn.briretix.prtcw.cmd.RemoveHeadCmd;
import cn.briretix.prtcw.cmd.ReportSelfCmd;
import cn.briretix.prtcw.cmd.ThemeChangeCmd;
import cn.briretix.prtcw.cmd.UpdateHeadStateCmd;
import cn.briretix.prtcw.cmd.UpimeRectCmd;

import com.bumptech.glide.Glide;
import com.briretix.plogger.upime.UpimeLog;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterApi {
    private static String TAG = "FlutterApi";
    private static Context sContext;
    private static MethodChannel sChannel;

    public static void init(Context context, MethodChannel channel) {
        // The application context is kept instead of the one passed in, so the static field does
        // not hold on to an Activity.
        sContext = context.getApplicationContext();
        sChannel = channel;
    }

    public static void noticeCmd(BaseCmd cmd) {
        noticeControl(cmd.encode(), cmd.sendType);
    }

    public static void noticeControl(List encode) {
        // Callers that give no send type get 2.
        noticeControl(encode, 2);
    }

    public static void noticeControl(List encode, int sendType) {
        UpimeLog.d(TAG, "noticeControl: " + encode + ", sendType" + sendType);
        // Before init or after dispose, messages are logged and dropped rather than sent.
        if (sChannel == null) {
            UpimeLog.w(TAG, "noticeControl: sChannel is null, cannot send message");
            return;
        }
        Map map = new HashMap();
        map.put("message", encode);
        map.put("sendType", sendType);
        sChannel.invokeMethod("control", map);
    }

    public static void dispose() {
        // Cleared first so that noticeControl calls made during teardown are dropped at once.
        sChannel = null;
        UpimeLog.i(TAG, "FlutterApi dispose: " + sContext);
        // Glide.clearDiskCache must not run on the main thread, so this work goes to a separate
        // thread. The engine release follows it on that same thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (sContext != null) {
                    Glide.get(sContext).clearDiskCache();
                }
                UpimeLog.i(TAG, "FlutterApi dispose engine: " + Engines.engine);
                if (Engines.engine != null) {
                    Engines.releaseEngine();
                }
            }
        }).start();
    }

    public static BaseCmd parseCmd(List list) {
        BaseCmd cmd;
        int action = -1;
        if (list.size() > 0) {
            // An empty list leaves action at -1, which falls to the default branch. A first
            // element that is not an Integer throws ClassCastException.
            action = (int) list.get(0);
        }
        UpimeLog.i(TAG, "parseCmd: " + list);
        switch (action) {
            case CmdCode.UPIME_RECT:
                // Only this command is given the stored context, so init must have run before it
                // is parsed.
                cmd = new UpimeRectCmd(sContext, list);
                break;
            case CmdCode.REPORT_SELF:
                cmd = new ReportSelfCmd(list);
                break;
            case CmdCode.UPDATE_HEAD_STATE:
                cmd = new UpdateHeadStateCmd(list);
                break;
            case CmdCode.NEW_HEAD:
                cmd = new NewHeadCmd(list);
                break;
            case CmdCode.REMOVE_HEAD:
                cmd = new RemoveHeadCmd(list);
                break;
            case CmdCode.HEADER_LOC_MSG:
                cmd = new HeaderLocCmd(list);
                break;
            case CmdCode.HEAD_VISIBILITY:
                cmd = new HeadHeightCmd(list);
                break;
            case CmdCode.CMD_MEDIA_COUNT:
                cmd = new MediaCountCmd(list);
                break;
            case CmdCode.REPORT_THEME_CHANGE:
                cmd = new ThemeChangeCmd(list);
                break;
            case CmdCode.REPORT_CLASS_INFO:
                cmd = new ClassInfoCmd(list);
                break;
            case CmdCode.MIRROR_CHANGE:
                cmd = new MirrorChangeCmd(list);
                break;
            default:
                // Unknown actions yield null, so callers have to check the result.
                cmd = null;
                UpimeLog.w(TAG, "unknown command " + action);
                break;
        }


        return cmd;
    }
}
