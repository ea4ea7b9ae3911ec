/*
 * Single-method callback; the flag is true while the container is in the small window.
 */
package cn.briretix.yxt.base.base;

/** 网页容器进入 / 退出画中画小窗时通知宿主。 */
public interface OnPipModeChangedListener {
    void onPipModeChanged(boolean isInPipMode);
}
