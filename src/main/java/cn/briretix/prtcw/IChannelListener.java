/*
 * The outcome of joining a channel: success, or the failed connection state or error code.
 */
package cn.briretix.prtcw;

public interface IChannelListener {
    void onSuccess();

    void onFailed(int code);
}
