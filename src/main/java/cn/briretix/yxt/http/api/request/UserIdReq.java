/*
 * Request of getNcStudentInfo: the users with these ids.
 */
package cn.briretix.yxt.http.api.request;

import java.util.List;

public class UserIdReq extends BasicReq {
    private List<Integer> userId;

    public void setUserId(List<Integer> userId) {
        this.userId = userId;
    }
}
