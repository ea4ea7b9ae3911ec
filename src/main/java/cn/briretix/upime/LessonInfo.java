/*
 * A recorded (or draft) lesson as the board describes it: name, folder, cover and duration.
 */
package cn.briretix.upime;

import java.util.Map;

public class LessonInfo {
    public String name;
    public String dirName;
    public String cover;
    public int duration;

    /**
     * A null map gives a LessonInfo with null strings and duration 0 instead of throwing; each
     * missing key is handled the same way.
     */
    public static LessonInfo parse(Map map) {
        LessonInfo info = new LessonInfo();
        if (map == null) {
            return info;
        }
        info.name = string(map.get("name"));
        info.dirName = string(map.get("dirName"));
        info.cover = string(map.get("cover"));
        Object duration = map.get("duration");
        // Any Number is cut by intValue, e.g. 12.7 gives 12; a string such as "12" or a missing
        // key gives 0.
        info.duration = duration instanceof Number ? ((Number) duration).intValue() : 0;
        return info;
    }

    /**
     * Non-string values keep their toString text, e.g. 5 gives "5"; null stays null, not "null".
     */
    private static String string(Object value) {
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        return "LessonInfo{name=" + name + ", dirName=" + dirName + ", cover=" + cover + ", duration=" + duration + "}";
    }
}
