/*
 * HEAD_FIXED: a tile asks Dart to lock or unlock a user's tile, [code, loginName].
 */
package cn.briretix.prtcw.cmd;

import java.util.List;

public class HeaderFixCmd extends BaseCmd {
    public String name;

    public HeaderFixCmd() {
        super();
        this.code = CmdCode.HEAD_FIXED;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List encode() {
        List list = super.encode();
        list.add(name);
        return list;
    }
}
