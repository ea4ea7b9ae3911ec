/*
 * A mutable holder handed to DownloadFileManager, which fetches url and writes to absolutePath;
 * each field stays null until it is set.
 */
package cn.briretix.yxt.base.download;

/** 一个要下载的文件：名称、地址、保存的绝对路径。 */
public class DownloadFileBean {
    private String name;
    private String url;
    private String absolutePath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }
}
