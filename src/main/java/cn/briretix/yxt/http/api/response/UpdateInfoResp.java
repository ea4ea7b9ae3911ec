/*
 * The answer to a profile change (updateInfo): the user as the server now keeps them.
 */
package cn.briretix.yxt.http.api.response;

public class UpdateInfoResp {
    public String name;
    public String nickName;
    public String email;
    public String school;
    public String mobile;
    public String profile;
    public String city;
    public String state;
}
