/*
 * One user of getNcStudentInfo: id, name and avatar.
 */
package cn.briretix.yxt.http.api.response;

public class NcUserInfo {
    private int id;
    private String name;
    private String avatarUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
