/*
 * A view that follows the live-connect state (UserManager.getLiveConnecting).
 */
package cn.briretix.prtcw.views;

public interface ILiveConnectState {
    void onLiveConnectStateChange();
}
