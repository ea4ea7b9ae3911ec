/*
 * ENABLE: a tile asks Dart to switch a user's device or right on, [code, id, status]; status 1 is
 * the microphone, 2 drawing, 4 the camera (the bits of User.status1).
 */
package cn.briretix.prtcw.cmd;

import java.util.List;

public class EnableCmd extends BaseCmd {
    public String id;
    public int status;

    public EnableCmd() {
        super();
        this.code = CmdCode.ENABLE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List encode() {
        List list = super.encode();
        list.add(id);
        list.add(status);
        return list;
    }
}
