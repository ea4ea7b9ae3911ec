package cn.briretix.yxt.base.homework;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.briretix.yxt.http.api.response.UploadFileWorkResponse;
import cn.briretix.yxt.util.file.FileUtils;

/**
 * Reads and updates a homework info.plist: {"cmds": [...], "rcmds": [...]}, each cmd an array
 * [.., type, id, provider, data[]]; type 201 is a page image whose data[0] is the file name.
 */
public class BaseInfoPListUtil {

    private static final int CMD_TYPE_INDEX = 1;
    private static final int CMD_ID_INDEX = 2;
    private static final int CMD_DATA_INDEX = 4;
    private static final int CMD_TYPE_IMAGE = 201;

    /** The file names of the plist's page images, in page order; empty when it can't be read. */
    public static List<String> getImageNamesFromPlist(String plist) {
        List<String> names = new ArrayList<>();
        if (TextUtils.isEmpty(plist)) {
            return names;
        }
        try {
            JSONArray cmds = new JSONObject(plist).optJSONArray("cmds");
            for (int i = 0; cmds != null && i < cmds.length(); i++) {
                JSONArray cmd = cmds.optJSONArray(i);
                if (cmd != null && cmd.optInt(CMD_TYPE_INDEX) == CMD_TYPE_IMAGE) {
                    JSONArray data = cmd.optJSONArray(CMD_DATA_INDEX);
                    if (data != null && data.length() > 0) {
                        names.add(data.optString(0));
                    }
                }
            }
        } catch (Exception ignored) {
            names.clear();
        }
        return names;
    }

    /**
     * The work's plist with the courseware annotation cmd in its rcmds: the cmd with the same id
     * is replaced, or the cmd is added; its data gets the uploaded file's id and name.
     */
    public static String updateCoursewareAnnotationCmds(String plistPath, String annotationCmd,
                                                        UploadFileWorkResponse response) throws JSONException {
        String text = FileUtils.readFile2(plistPath);
        JSONObject plist = TextUtils.isEmpty(text) ? new JSONObject() : new JSONObject(text);
        if (!plist.has("cmds")) {
            plist.put("cmds", new JSONArray());
        }
        JSONArray rcmds = plist.optJSONArray("rcmds");
        if (rcmds == null) {
            rcmds = new JSONArray();
            plist.put("rcmds", rcmds);
        }
        JSONArray cmd = new JSONArray(annotationCmd);
        if (response != null) {
            JSONArray data = new JSONArray();
            data.put(response.fileId);
            data.put(response.name);
            cmd.put(CMD_DATA_INDEX, data);
        }
        for (int i = 0; i < rcmds.length(); i++) {
            JSONArray old = rcmds.optJSONArray(i);
            if (old != null && old.optLong(CMD_ID_INDEX) == cmd.optLong(CMD_ID_INDEX)) {
                rcmds.put(i, cmd);
                return plist.toString();
            }
        }
        rcmds.put(cmd);
        return plist.toString();
    }
}
