/*
 * Starts the board's mini-lesson recorder on a draft folder and, for homework use, turns the
 * finished lesson into a broadcast. launchUpimeMiniCourse builds the config and registers a
 * listener of which only onFinished acts, calling announce with the same folder path. The static
 * isNewMini records whether the last launch succeeded.
 */
package cn.briretix.yxt.base.util.minilesson;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import cn.briretix.upime.IMiniLessonListener;
import cn.briretix.upime.LessonInfo;
import cn.briretix.upime.MiniLessonConfig;
import cn.briretix.upime.StyleUpime;
import cn.briretix.yxt.base.R;
import cn.briretix.yxt.base.constant.YxtBroadcast;
import cn.briretix.yxt.commonui.toast.ToastUtil;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.util.upime.UpimeParamsUtil;

/**
 * Records a mini lesson on the board for a homework answer: the board's mini-lesson screen saves
 * into the given folder; when it finishes, a homework page hears "assign_newzy_upime" with the
 * lesson (the envelope {"code":0,"obj":{name, dirName, cover, duration, path}} it parses).
 */
public class InsertMiniLessonUtil {

    private static final String TAG = "InsertMiniLessonUtil";

    /** Whether the lesson being inserted is a new recording (rather than one from My Files). */
    public static boolean isNewMini;

    private final Activity mActivity;
    private final boolean mForHomework;

    public InsertMiniLessonUtil(Activity activity, boolean forHomework) {
        mActivity = activity;
        mForHomework = forHomework;
    }

    public void launchUpimeMiniCourse(String path, String name, int recordType, String skin) {
        // The folder is made before launch so the recorder can save drafts into it; the mkdirs
        // result is ignored, and an existing folder is left as it is.
        new File(path).mkdirs();
        MiniLessonConfig config = new MiniLessonConfig();
        config.draftPath = path;
        config.topic = name;
        config.recordType = recordType;
        StyleUpime upime = UpimeParamsUtil.Companion.getInstance().getStyleUpime();
        // Short-circuit: with no board style instance the listener is never registered and
        // launched is false.
        boolean launched = upime != null && upime.launchMiniLesson(config, new IMiniLessonListener() {
            @Override
            public void onFinished(LessonInfo lesson) {
                // Without mForHomework a finished lesson is not broadcast at all.
                if (mForHomework) {
                    announce(lesson, path);
                }
            }

            @Override
            public void onDraftSaved(LessonInfo lesson) {
            }

            @Override
            public void onClosed() {
            }
        });
        // Set on every launch attempt, so a failed launch clears an earlier true.
        isNewMini = launched;
        if (!launched) {
            YXTLog.e(TAG, "mini lesson not launched, board not ready");
            ToastUtil.showShort(mActivity, R.string.mini_lesson_unavailable);
        }
    }

    private void announce(LessonInfo lesson, String path) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("name", lesson.name);
            obj.put("dirName", lesson.dirName);
            obj.put("cover", lesson.cover);
            obj.put("duration", lesson.duration);
            // path is the folder given to the launch, not a path taken from the lesson.
            obj.put("path", path);
            JSONObject envelope = new JSONObject().put("code", 0).put("obj", obj);
            // The second argument is a receiver permission, so only receivers holding that
            // permission get the lesson.
            mActivity.sendBroadcast(new Intent("assign_newzy_upime").putExtra("zyUpime", envelope.toString()),
                    YxtBroadcast.getPermissionToken());
        } catch (JSONException e) {
            YXTLog.e(TAG, "announce failed " + e);
        }
    }
}
