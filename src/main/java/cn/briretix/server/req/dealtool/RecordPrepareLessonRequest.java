/*
 * Carries the result of a recorded lesson-preparation command as a DealToolRequest. The
 * constructor fixes the command name and result code, the public reason may be set afterwards, and
 * getParameter packs all three into a map.
 */
package cn.briretix.server.req.dealtool;

import cn.briretix.server.req.DealToolRequest;

import java.util.HashMap;
import java.util.Map;

/** 录制备课请求 */
public class RecordPrepareLessonRequest extends DealToolRequest {


    /** 录制备课结果 */
    public static final String CMD_SAVE_PREPARE_RESULT = "savePrepareResult";

    /**传输图片结果*/
    public static final String CMD_SAVE_IMAGE_TO_MY_FILE_RESULT = "saveImageToMyFileResult";
    /** 退出录制备课 */
    public static final String CMD_EXIT_PREPARE_LESSON = "exitPrepareLesson";

    /**执行成功*/
    public static int CODE_SUCCESS = 0;
    /**执行异常*/
    public static int CODE_EXCEPTION = 1;

    /**
     * 操作
     * 包括
     * 	1. savePrepareResult 录制备课结果
     *  2. exitPrepareLesson 退出录制备课
     * 	3. saveImageToMyFileResult 传输图片结果
     */
    private String name;
    /** 执行结果 0成功 1异常 */
    private int code;
    /** 原因 */
    public String reason;

    public RecordPrepareLessonRequest(String name, int code){
        this.name = name;
        this.code = code;
    }

    @Override
    public Object getParameter(){
        // A new raw HashMap is built on each call; the int code is autoboxed, and reason is put
        // even when it is still null.
        Map map = new HashMap();
        map.put("name", name);
        map.put("code", code);
        map.put("reason", reason);
        return map;
    }
}
