/*
 * Tells the board that a native step reached a state, e.g. 21: the camera flow ended.
 */
package cn.briretix.server.req.control;

import cn.briretix.server.req.ControlRequest;

public class ExecStateRequest extends ControlRequest {
    public ExecStateRequest(int state) {
        super("execState", state);
    }
}
