/*
 * A finished offline cache: the file and directory it belongs to, and the path of its unpacked
 * folder below the local web server's root.
 */
package cn.briretix.yxt.http.api.response;

public class LocalCacheInfo {
    private final String fileId;
    private final String dirId;
    private final String filePath;

    public LocalCacheInfo(String fileId, String dirId, String filePath) {
        this.fileId = fileId;
        this.dirId = dirId;
        this.filePath = filePath;
    }

    public String getFileId() {
        return fileId;
    }

    public String getDirId() {
        return dirId;
    }

    public String getFilePath() {
        return filePath;
    }
}
