/*
 * REPORT_THEME_CHANGE: the board switched between the dark (blackboard) and light (whiteboard)
 * theme, [code, isDark].
 */
package cn.briretix.prtcw.cmd;

import java.util.List;

public class ThemeChangeCmd extends BaseCmd {
    private boolean dark;

    public ThemeChangeCmd(List rawCmd) {
        super(rawCmd);
    }

    public boolean isDark() {
        return dark;
    }

    @Override
    public void decode() {
        super.decode();
        dark = Boolean.TRUE.equals(rawCmd.get(1));
    }
}
