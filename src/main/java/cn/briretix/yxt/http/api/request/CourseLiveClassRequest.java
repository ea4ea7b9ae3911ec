/*
 * Request of getCourseLiveClass: the live class behind a course file (fileId).
 */
package cn.briretix.yxt.http.api.request;

public class CourseLiveClassRequest extends BasicReq {
    private String fileId;

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
