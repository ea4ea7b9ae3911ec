/*
 * Serializable holder of eleven public int counters, read and set directly with no accessors;
 * toString prints every counter as name=value inside WorkAnnotationBean{...}.
 */
package cn.briretix.yxt.http.model;

import java.io.Serializable;

public class WorkAnnotationBean implements Serializable {

    public int lineNum;
    public int textNum;
    public int tickNum;
    public int crossNum;
    public int halfNum;
    public int tagNum;
    public int audioNum;
    public int videoNum;
    public int wkNum;
    public int rubberNum;
    public int wordsNum;

    /**
     * Each counter is listed by hand, so a new field shows up here only if it is also added to
     * this string.
     */
    @Override
    public String toString() {
        return "WorkAnnotationBean{" +
                "lineNum=" + lineNum +
                ", textNum=" + textNum +
                ", tickNum=" + tickNum +
                ", crossNum=" + crossNum +
                ", halfNum=" + halfNum +
                ", tagNum=" + tagNum +
                ", audioNum=" + audioNum +
                ", videoNum=" + videoNum +
                ", wkNum=" + wkNum +
                ", rubberNum=" + rubberNum +
                ", wordsNum=" + wordsNum +
                '}';
    }
}
