/*
 * The outcome of leaving the extra (joinEx) channel.
 */
package cn.briretix;

public interface ILeaveListener {
    void onSuccess();

    void onFailed();
}
