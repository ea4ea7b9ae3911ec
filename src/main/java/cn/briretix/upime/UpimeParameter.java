/*
 * Holds plain settings for logging (level, app id and directory) and for the watermark's text and
 * look, plus constants for log levels and file-open modes.
 */
package cn.briretix.upime;

/**
 *  日志级别：
 *  0=调试、debug
 *  1=信息、Information
 *  2=警告、Warning
 *  3=错误、error
 */
public class UpimeParameter {
    /**
     * The default of -1 is below DEBUG, so it matches none of the level constants.
     */
    public int logLevel = -1;
    public String appId;
    public String logDir;

    public static final int DEBUG = 0;
    public static final int INFO = 1;
    public static final int WARN = 2;
    public static final int ERROR = 3;


    /**
     * 水印相关配置
     */
    public String waterMark;
    public double waterMarkSize;
    public double waterMarkOpacity;
    public boolean waterMarkDynamic;

    /**
     * 打开文件的模式
     */
    public static final int OPEN_FILE_MODE_IMAGE = 0;
    public static final int OPEN_FILE_MODE_WINDOW = 1;
}
