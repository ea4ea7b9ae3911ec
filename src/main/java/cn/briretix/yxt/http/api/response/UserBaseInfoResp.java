/*
 * The logged-in user's profile as the server holds it (LoginRespUtil.applyUserBaseInfo copies it
 * into the session).
 */
package cn.briretix.yxt.http.api.response;

public class UserBaseInfoResp {
    public String name;
    public String nickName;
    public String mobile;
    private String mCode;
    public String email;
    public String school;
    public String city;
    public String state;

    /** The id of the user's grade in the organisation's grade list. */
    private Integer gradeId;

    public String getmCode() {
        return mCode;
    }

    public Integer getGrade() {
        return gradeId;
    }
}
