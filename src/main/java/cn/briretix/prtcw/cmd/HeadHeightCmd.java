/*
 * HEAD_VISIBILITY: whether the avatar strip shows and its height, [code, visible, height] (height in
 * Flutter's logical pixels, optional).
 */
package cn.briretix.prtcw.cmd;

import java.util.List;

public class HeadHeightCmd extends BaseCmd {
    private boolean visible;
    private double height;

    public HeadHeightCmd(List rawCmd) {
        super(rawCmd);
    }

    public boolean isVisible() {
        return visible;
    }

    public double getHeight() {
        return height;
    }

    @Override
    public void decode() {
        super.decode();
        visible = Boolean.TRUE.equals(rawCmd.get(1));
        if (rawCmd.size() > 2 && rawCmd.get(2) instanceof Number) {
            height = ((Number) rawCmd.get(2)).doubleValue();
        }
    }
}
