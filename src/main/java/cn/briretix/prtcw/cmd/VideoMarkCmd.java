/*
 * VIDEO_MARK: a manager marks a user's video, [code, media id, loginName].
 */
package cn.briretix.prtcw.cmd;

import java.util.List;

public class VideoMarkCmd extends BaseCmd {
    public String uid;
    public String loginName;

    public VideoMarkCmd() {
        super();
        this.code = CmdCode.VIDEO_MARK;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List encode() {
        List list = super.encode();
        list.add(uid);
        list.add(loginName);
        return list;
    }
}
