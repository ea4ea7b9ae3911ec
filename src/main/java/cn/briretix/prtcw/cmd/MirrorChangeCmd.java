/*
 * MIRROR_CHANGE: a user's video is shown mirrored (1) or not (0), [code, mirror, loginName], both
 * ways.
 */
package cn.briretix.prtcw.cmd;

import java.util.List;

/**
 * Works both ways: the two-argument constructor fills the fields for encode to send as [code,
 * mirror, loginName], and the list constructor decodes that same order from Dart.
 */
public class MirrorChangeCmd extends BaseCmd {
    public int mirror;
    public String loginName;

    public MirrorChangeCmd(int mirror, String loginName) {
        super();
        this.code = CmdCode.MIRROR_CHANGE;
        this.mirror = mirror;
        this.loginName = loginName;
    }

    public MirrorChangeCmd(List rawCmd) {
        super(rawCmd);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List encode() {
        List list = super.encode();
        list.add(mirror);
        list.add(loginName);
        return list;
    }

    @Override
    public void decode() {
        super.decode();
        // Both elements are required; a shorter list throws IndexOutOfBoundsException and a
        // non-number mirror throws ClassCastException.
        mirror = ((Number) rawCmd.get(1)).intValue();
        loginName = (String) rawCmd.get(2);
    }
}
