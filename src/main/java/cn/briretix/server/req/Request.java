/*
 * A native call to the board: the channel method it goes by and its parameter. send() passes it to
 * the shared FlutterModule, which drops it while the board's channel is not there.
 */
package cn.briretix.server.req;

import cn.briretix.bridge.FlutterModule;

public abstract class Request {
    /** The board's method names for native calls. */
    public enum Method { dealTool, control }

    public abstract Method getMethod();

    public Object getParameter() {
        return null;
    }

    public void send() {
        FlutterModule.Companion.getMODULE().sendRequest(this, null);
    }
}
