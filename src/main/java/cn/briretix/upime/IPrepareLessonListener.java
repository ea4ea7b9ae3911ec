/*
 * The host's listener of the lesson-preparation board.
 */
package cn.briretix.upime;

import android.content.Context;

public interface IPrepareLessonListener {
    void onPrepareLessonReady(UpimeBoard upimeBoard);

    void onUpimeBoardSaved(Context context, UpimeBoardData upimeBoardData, IBoardCallback callback);

    void onPrepareLessonExited();
}
