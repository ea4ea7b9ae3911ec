/*
 * The answer to the board after the host saved what the board handed it.
 */
package cn.briretix.upime;

public interface IBoardCallback {
    void onSaveSuccess();

    void onSaveFailed(String message);
}
