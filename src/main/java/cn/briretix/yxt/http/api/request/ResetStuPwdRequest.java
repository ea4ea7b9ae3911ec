/*
 * Request of resetStuPwd: a teacher sets a student's password (MD5 hex).
 */
package cn.briretix.yxt.http.api.request;

public class ResetStuPwdRequest extends BasicReq {
    public int studentId;
    public String password;

    public ResetStuPwdRequest(int studentId, String password) {
        this.studentId = studentId;
        this.password = password;
    }
}
