/*
 * REPORT_SELF: who this user is, [code, loginName, name, userType].
 */
package cn.briretix.prtcw.cmd;

import cn.briretix.prtcw.model.User;

import java.util.List;

/**
 * Decodes REPORT_SELF into a User flagged as this client's own.
 */
public class ReportSelfCmd extends BaseCmd {
    private User user;

    public ReportSelfCmd(List rawCmd) {
        super(rawCmd);
    }

    public User getUser() {
        return user;
    }

    @Override
    public void decode() {
        super.decode();
        user = new User();
        user.loginName = (String) rawCmd.get(1);
        // Only loginName is required; name and userType stay null when the list ends early, e.g.
        // [code, "a"] gives name null.
        user.name = rawCmd.size() > 2 ? (String) rawCmd.get(2) : null;
        user.userType = rawCmd.size() > 3 ? (String) rawCmd.get(3) : null;
        user.isSelf = true;
    }
}
