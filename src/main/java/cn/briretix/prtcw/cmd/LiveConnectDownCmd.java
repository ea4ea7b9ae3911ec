/*
 * LIVECONNECT_DOWN: a manager ends a user's live connect, [code, loginName].
 */
package cn.briretix.prtcw.cmd;

import java.util.List;

public class LiveConnectDownCmd extends BaseCmd {
    public String loginName;

    public LiveConnectDownCmd(String loginName) {
        super();
        this.code = CmdCode.LIVECONNECT_DOWN;
        this.loginName = loginName;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List encode() {
        List list = super.encode();
        list.add(loginName);
        return list;
    }
}
