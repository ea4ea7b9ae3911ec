/*
 * The back key in portrait mobile teaching: the board folds its courseware instead of exiting.
 */
package cn.briretix.server.req.control;

import cn.briretix.server.req.ControlRequest;

public class BackPressedRequest extends ControlRequest {
    public BackPressedRequest() {
        super("backPressed", null);
    }
}
