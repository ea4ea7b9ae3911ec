/*
 * A classroom control command, sent as "control" with {name, value}.
 */
package cn.briretix.server.req;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for "control" requests: subclasses pass a name and value to the constructor, getMethod
 * always returns control, and getParameter builds a fresh map with those two entries on each call.
 */
public abstract class ControlRequest extends Request {
    private final String name;
    private final Object value;

    protected ControlRequest(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public Method getMethod() {
        return Method.control;
    }

    @Override
    public Object getParameter() {
        // HashMap accepts null values, so a null value such as BackPressedRequest's is still sent
        // as a present "value" key.
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("value", value);
        return map;
    }
}
