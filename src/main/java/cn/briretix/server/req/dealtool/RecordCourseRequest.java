/*
 * A recorder command for the mini-lesson board, e.g. "exitMiniLesson".
 */
package cn.briretix.server.req.dealtool;

import cn.briretix.server.req.DealToolRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameter holds nothing but the command string under "name"; a null name goes into the
 * HashMap as a null value rather than failing.
 */
public class RecordCourseRequest extends DealToolRequest {
    private final String name;

    public RecordCourseRequest(String name) {
        this.name = name;
    }

    @Override
    public Object getParameter() {
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        return map;
    }
}
