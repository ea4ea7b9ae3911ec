/*
 * NATIVE_VIEW_DETACHED: a tile's engine video view left its container, [code, media id], so that
 * Dart binds the stream again where it is shown.
 */
package cn.briretix.prtcw.cmd;

import java.util.List;

public class NativeViewDetachedCmd extends BaseCmd {
    public String uid;

    public NativeViewDetachedCmd(String uid) {
        super();
        this.code = CmdCode.NATIVE_VIEW_DETACHED;
        this.uid = uid;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List encode() {
        List list = super.encode();
        list.add(uid);
        return list;
    }
}
