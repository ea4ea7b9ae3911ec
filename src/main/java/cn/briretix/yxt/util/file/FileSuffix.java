/*
 * Classifies a file name by its extension alone, checked against fixed lowercase sets; the file's
 * content is never read. Each check uses the same suffix extraction, and getFileType tries them in
 * turn.
 */
package cn.briretix.yxt.util.file;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** 按文件名后缀判断文件类型。 */
public class FileSuffix {

    private static final Set<String> IMAGE = set("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic", "heif");
    private static final Set<String> VIDEO = set("mp4", "mov", "avi", "mkv", "flv", "wmv", "3gp", "m4v");
    private static final Set<String> AUDIO = set("mp3", "wav", "aac", "m4a", "amr", "ogg", "flac");
    private static final Set<String> DOC = set("doc", "docx");
    private static final Set<String> EXCEL = set("xls", "xlsx");
    private static final Set<String> PPT = set("ppt", "pptx");

    private static Set<String> set(String... items) {
        return new HashSet<>(Arrays.asList(items));
    }

    /**
     * Takes the text after the last dot, so "a.tar.GZ" gives "gz"; a null name, a name with no
     * dot, or one ending in a dot gives "", which no set contains.
     */
    private static String suffix(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // Locale.ROOT keeps the lowering independent of the device language; a Turkish locale
        // would turn "GIF" into a word with a dotless i that matches nothing.
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    public static boolean isImage(String name) {
        return IMAGE.contains(suffix(name));
    }

    public static boolean isVideo(String name) {
        return VIDEO.contains(suffix(name));
    }

    public static boolean isAudio(String name) {
        return AUDIO.contains(suffix(name));
    }

    public static boolean isPdf(String name) {
        return "pdf".equals(suffix(name));
    }

    public static boolean isDoc(String name) {
        return DOC.contains(suffix(name));
    }

    public static boolean isExcel(String name) {
        return EXCEL.contains(suffix(name));
    }

    public static boolean isPpt(String name) {
        return PPT.contains(suffix(name));
    }

    /** image / video / audio / pdf / doc / excel / ppt，其余为 file。 */
    public static String getFileType(String name) {
        if (isImage(name)) return "image";
        if (isVideo(name)) return "video";
        if (isAudio(name)) return "audio";
        if (isPdf(name)) return "pdf";
        if (isDoc(name)) return "doc";
        if (isExcel(name)) return "excel";
        if (isPpt(name)) return "ppt";
        return "file";
    }
}
