/*
 * The host's listener of a live class: the board is ready, the class was left (exit code 1 time
 * over, 2 left, 3 class ended, 4 live connection ended, 5 dismissed), the skin changed, the board
 * asks the host to save it.
 */
package cn.briretix.upime;

import android.content.Context;

public interface ILiveClassListener {
    void onLiveClassReady(UpimeBoard upimeBoard);

    void onExited(int exitCode, String meetingId);

    void onSkinChanged(int skinId);

    void onUpimeBoardSaved(Context context, UpimeBoardData upimeBoardData, IBoardCallback callback);
}
