/*
 * A live class as a web page hands it over to be entered (upimeBridge_launch): its id, the
 * organisations, the title, how it was made (taskGen) and its kind (taskType 2 = fast live).
 */
package cn.briretix.yxt.http.model;

public class ClassInfo {
    public Long myid;
    public long orgId;
    public long liveclassOrgId;
    public String title;
    public int taskGen;
    public int taskType;
    public boolean isPreview;
}
