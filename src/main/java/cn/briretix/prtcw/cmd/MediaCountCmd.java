/*
 * Decodes a channel-usage count command into a MediaCount by position, filling only the counts
 * that the list actually contains.
 */
package cn.briretix.prtcw.cmd;

import cn.briretix.prtcw.model.MediaCount;

import java.util.List;

/**
 * 占用路数统计
 */
public class MediaCountCmd extends BaseCmd {
    private MediaCount mediaCount;

    public MediaCountCmd(List rawCmd) {
        super(rawCmd);
    }

    public MediaCount getMediaCount() {
        return mediaCount;
    }

    // 0 code, 1 audio, 2 video, 3 deskShare, 4 smallBoard, 5 ppt, 6 headShare, 7 headSync, 8 auxiliary, 9 screenMirror, 10 browserWindowWeight
    @Override
    public void decode() {
        super.decode();

        mediaCount = new MediaCount();

        int len = rawCmd.size();
        // The cases deliberately fall through. Decoding enters at the highest index present and
        // fills every field down to audio. For example, a length of 5 sets smallBoard, deskShare,
        // video and audio. Lengths below 2 or above 11 go to default and leave every count at its
        // MediaCount default.
        switch (len) {
            case 11:
                mediaCount.browserWindowWeight = (Integer) rawCmd.get(10);
            case 10:
                mediaCount.screenMirror = (Integer) rawCmd.get(9);
            case 9:
                mediaCount.auxiliary = (Integer) rawCmd.get(8);
            case 8:
                mediaCount.headSync = (Integer) rawCmd.get(7);
            case 7:
                mediaCount.headShare = (Integer) rawCmd.get(6);
            case 6:
                mediaCount.ppt = (Integer) rawCmd.get(5);
            case 5:
                mediaCount.smallBoard = (Integer) rawCmd.get(4);
            case 4:
                mediaCount.deskShare = (Integer) rawCmd.get(3);
            case 3:
                mediaCount.video = (Integer) rawCmd.get(2);
            case 2:
                mediaCount.audio = (Integer) rawCmd.get(1);
            default:
        }

    }
}
