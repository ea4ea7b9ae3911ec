/*
 * A teacher's homework defaults (see TeacherSetReq).
 */
package cn.briretix.yxt.http.api.response;

public class HomeworkSetResp {
    public boolean score;
    public boolean revise;
}
