/*
 * Clears the app's stored data: the external cache (settings' "clear cache"), or, at logout, the
 * app's files except the directories the user's downloads and recordings live in.
 */
package cn.briretix.yxt.util.file;

import android.content.Context;

import java.io.File;
import java.util.List;

public class DataCleanUtil {

    public static void cleanExternalCache(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir != null) {
            deleteChildren(dir, null);
        }
    }

    /** Deletes everything under the app's files directory except the paths in whitelist. */
    public static void cleanFilesWithWhitelist(Context context, List<String> whitelist) {
        deleteChildren(context.getFilesDir(), whitelist);
    }

    private static void deleteChildren(File dir, List<String> whitelist) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (whitelist != null && whitelist.contains(child.getAbsolutePath())) {
                continue;
            }
            if (child.isDirectory()) {
                deleteChildren(child, whitelist);
            }
            child.delete();
        }
    }
}
