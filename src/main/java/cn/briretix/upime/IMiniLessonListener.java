/*
 * The host's listener of a mini-lesson recording: finished, saved as a draft, screen closed.
 */
package cn.briretix.upime;

public interface IMiniLessonListener {
    void onFinished(LessonInfo lesson);

    void onDraftSaved(LessonInfo lesson);

    void onClosed();
}
