/*
 * A mini-lesson listener that also hears when the recorded content changes.
 */
package cn.briretix.upime;

public interface IMiniLessonListener2 extends IMiniLessonListener {
    void onContentChange();
}
