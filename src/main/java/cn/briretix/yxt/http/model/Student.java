/*
 * A student as the class member lists show him: id, name, login name, phone, avatar, when he
 * joined the class, and whether he came in through a purchased service.
 */
package cn.briretix.yxt.http.model;

import java.io.Serializable;

public class Student implements Serializable {
    public int id;
    public String name;
    public String loginName;
    public String mobile;
    public String avatarUrl;
    public long joinTime;
    public boolean serviceStudent;
    /** The login name that is unique across organisations, the member's id in a class ("type_id") and a permanent mute (nonzero). */
    public String uniqueLoginName;
    public String roleId;
    public int permanentMute;

    public String getUniqueLoginName() {
        return uniqueLoginName;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getPermanentMute() {
        return permanentMute;
    }
    public int groupType;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public boolean isServiceStudent() {
        return serviceStudent;
    }

    public int getGroupType() {
        return groupType;
    }
}
