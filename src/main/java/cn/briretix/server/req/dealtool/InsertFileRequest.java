/*
 * Opens a local document (pdf, word, excel, ppt) or media file on the board.
 */
package cn.briretix.server.req.dealtool;

import cn.briretix.server.req.DealToolRequest;
import cn.briretix.upime.UpimeObject;

import java.util.HashMap;
import java.util.Map;

public class InsertFileRequest extends DealToolRequest {
    private final UpimeObject object;

    public InsertFileRequest(UpimeObject object) {
        this.object = object;
    }

    @Override
    public Object getParameter() {
        Map<String, Object> map = new HashMap<>();
        map.put("name", "insertFile");
        map.put("path", String.valueOf(object.info));
        map.put("type", object.type);
        map.put("title", object.title);
        return map;
    }
}
