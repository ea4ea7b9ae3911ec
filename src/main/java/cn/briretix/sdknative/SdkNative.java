/*
 * Holds the host's web-view callback for the running class; the classroom drops it when it closes.
 */
package cn.briretix.sdknative;

public final class SdkNative {
    private static final SdkNative INSTANCE = new SdkNative();
    private IWebviewCallback webviewCallback;

    public static SdkNative getInstance() {
        return INSTANCE;
    }

    public void addWebviewCallback(IWebviewCallback callback) {
        webviewCallback = callback;
    }

    public void removeWebviewCallback() {
        webviewCallback = null;
    }

    public IWebviewCallback getWebviewCallback() {
        return webviewCallback;
    }
}
