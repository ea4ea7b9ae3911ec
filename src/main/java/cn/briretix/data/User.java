/*
 * A member of a live class as the board knows it: login name (the board's user id), display name,
 * role ("speaker", "assistant", "webassistant", "listener", "weblistener", "visitor") and the flags
 * sent with the member list.
 */
package cn.briretix.data;

import java.util.ArrayList;
import java.util.List;

public class User {
    public String env;
    public String access_token;
    public int online;
    public String avatar;
    public boolean hidden;
    public int score;
    public boolean permanentlyMuted;
    public boolean isExcusedAbsence;
    /** classNo of each isolated class the member belongs to. */
    public List<String> isolatedClass = new ArrayList<>();

    private String name;
    private String loginName;
    private String role;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean isVisitor() {
        return "visitor".equals(role);
    }

    /** Visitors are listeners too. */
    public boolean isListener() {
        return "listener".equals(role) || "weblistener".equals(role) || isVisitor();
    }

    public boolean isAssistant() {
        return "assistant".equals(role) || "webassistant".equals(role);
    }

    public boolean isSpeaker() {
        return "speaker".equals(role);
    }
}
