/*
 * The teachers the user follows.
 */
package cn.briretix.yxt.http.api.response;

import java.util.ArrayList;
import java.util.List;

public class TeacherListResp {
    private int code;
    /**
     * Starts as an empty ArrayList rather than null, so a new instance can be iterated without a
     * null check.
     */
    private List<TeacherInfo> list = new ArrayList<>();

    public int getCode() {
        return code;
    }

    public List<TeacherInfo> getList() {
        return list;
    }
}
