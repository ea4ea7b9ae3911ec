/*
 * A host callback for the board's web views, kept by SdkNative while a class runs.
 */
package cn.briretix.sdknative;

public interface IWebviewCallback {
}
