/*
 * Gives the player the information of a recorded lesson stored at a path.
 */
package cn.briretix.upime;

public interface ILessonProvider {
    LessonInfo getLessonInfo(String path);
}
