/*
 * Answers the board's scan request (its request id) once the scan screen has finished.
 */
package cn.briretix.server.req.control;

import cn.briretix.server.req.ControlRequest;

public class ScancodeFinishResponse extends ControlRequest {
    public ScancodeFinishResponse(String requestId) {
        super("scanCodeFinish", requestId);
    }
}
