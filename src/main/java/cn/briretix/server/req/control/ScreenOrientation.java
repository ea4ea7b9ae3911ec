/*
 * Reports the orientation the screen turned to after the board asked for it (1 landscape).
 */
package cn.briretix.server.req.control;

import cn.briretix.server.req.ControlRequest;

public class ScreenOrientation extends ControlRequest {
    public ScreenOrientation(int landscape) {
        super("screenOrientation", landscape);
    }
}
