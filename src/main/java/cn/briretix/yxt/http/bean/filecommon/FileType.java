/*
 * Tests on the type codes of course files and folders.
 */
package cn.briretix.yxt.http.bean.filecommon;

public final class FileType {
    private FileType() {
    }

    public static boolean isDir(int type) {
        return type == 0;
    }

    public static boolean isNotDir(int type) {
        return !isDir(type);
    }

    /** A micro lesson or mini book. */
    public static boolean isWk(int type) {
        return type == 3 || type == 4 || type == 5;
    }
}
