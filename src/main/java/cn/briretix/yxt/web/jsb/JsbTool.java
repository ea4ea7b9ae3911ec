/*
 * Turns local video files into JSON array strings. Each entry holds path, type, duration and size,
 * and list entries also carry an export status derived from progress. Any failure is logged and
 * returns an empty string, never a partial array.
 */
package cn.briretix.yxt.web.jsb;

import cn.briretix.yxt.util.file.FileUtils;
import cn.briretix.yxt.util.logger.YXTLog;
import cn.briretix.yxt.web.bean.VideoFile;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsbTool {

    private static final String TAG = JsbTool.class.getSimpleName();

    /**
     * 获取本地视频信息
     */
    public static String getLocalVideoInfo(String srcPath) {
        // Any exception is logged and gives "", including one from the duration lookup.
        try {
            Map<String, Object> resJsonMap = new HashMap<>();
            resJsonMap.put("path", srcPath);
            resJsonMap.put("type", "video");
            resJsonMap.put("duration", FileUtils.getVideoDuration(srcPath));
            // File.length returns 0 for a path that does not exist, so a missing file still yields
            // an entry with size 0.
            resJsonMap.put("size", new File(srcPath).length());
            JSONObject resJson = new JSONObject(resJsonMap);
            JSONArray resArr = new JSONArray();
            // The single entry is still wrapped in an array, giving the same shape as
            // getLocalVideoListInfo.
            resArr.put(resJson);
            return resArr.toString();
        } catch (Exception ex) {
            YXTLog.e(TAG, "getLocalVideoInfo, error: " + ex);
        }
        return "";
    }

    /**
     * 获取本地视频列表信息
     */
    public static String getLocalVideoListInfo(List<VideoFile> mOriginVideoFiles) {
        try {
            JSONArray resArr = new JSONArray();
            // A null list throws here, and the catch below turns that into "".
            for (VideoFile file : mOriginVideoFiles) {
                Map<String, Object> fJsonMap = new HashMap<>();
                // The reported path is the destination, while duration is read from the source
                // file.
                fJsonMap.put("path", file.getDestPath());
                fJsonMap.put("type", "video");
                fJsonMap.put("export_status", getExportStatus(file.getProgress()));
                fJsonMap.put("duration", FileUtils.getVideoDuration(file.getSrcPath()));
                long size = new File(file.getDestPath()).length();
                // Falls back to the source file size when the destination file is missing or
                // empty.
                if (size <= 0) {
                    size = new File(file.getSrcPath()).length();
                }
                fJsonMap.put("size", size);
                JSONObject fJson = new JSONObject(fJsonMap);
                resArr.put(fJson);
            }
            return resArr.toString();
        } catch (Exception ex) {
            YXTLog.e(TAG, "getLocalVideoListInfo, error: " + ex);
        }
        return "";
    }

    /**
     * 获取导出状态
     */
    private static int getExportStatus(int progress) {
        // Progress -1 gives 2, exactly 100 gives 0, and any other value (e.g. 40) gives 1.
        return progress == -1 ? 2 : (progress != 100 ? 1 : 0);
    }
}
