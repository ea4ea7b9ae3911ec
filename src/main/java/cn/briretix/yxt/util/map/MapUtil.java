/*
 * Wraps a map, or an empty object for null, as a JSONObject.
 */
package cn.briretix.yxt.util.map;

import org.json.JSONObject;

import java.util.Map;

/** Map 转 JSONObject（键值原样放入）。 */
public class MapUtil {

    public static JSONObject mapToJSONObject(Map<String, ?> map) {
        return map == null ? new JSONObject() : new JSONObject(map);
    }
}
