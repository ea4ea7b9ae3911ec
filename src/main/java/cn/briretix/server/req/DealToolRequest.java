/*
 * A board tool command, sent as "dealTool" with a map that names the command.
 */
package cn.briretix.server.req;

public abstract class DealToolRequest extends Request {
    @Override
    public Method getMethod() {
        return Method.dealTool;
    }
}
