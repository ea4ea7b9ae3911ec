/*
 * SCORE_SEND: a manager gives a user a score from the tile's score row, [code, loginName].
 */
package cn.briretix.prtcw.cmd;

import java.util.List;

public class ScoreCmd extends BaseCmd {
    public String loginName;

    public ScoreCmd(String loginName) {
        super();
        this.code = CmdCode.SCORE_SEND;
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
