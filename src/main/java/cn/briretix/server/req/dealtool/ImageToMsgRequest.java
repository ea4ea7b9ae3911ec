/*
 * Hands images picked natively (album, camera, screenshot) to the board: onto the board, into the
 * chat, or as the answer to the test at testIndex, as dstType says.
 */
package cn.briretix.server.req.dealtool;

import cn.briretix.server.req.DealToolRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageToMsgRequest extends DealToolRequest {
    public static final int IMAGE_TO_BOARD = 1;
    public static final int IMAGE_TO_MESSAGE = 2;
    public static final int IMAGE_TO_TEST = 3;

    private final List<String> paths;
    private final int dstType;
    public int testIndex;

    public ImageToMsgRequest(List<String> paths, int dstType) {
        this.paths = new ArrayList<>(paths);
        this.dstType = dstType;
    }

    @Override
    public Object getParameter() {
        Map<String, Object> map = new HashMap<>();
        map.put("name", "insertImage");
        map.put("paths", paths);
        map.put("dstType", dstType);
        map.put("testIndex", testIndex);
        return map;
    }
}
