/*
 * Asks for credentials to upload a teacher's homework files: optType 0 for an existing homework
 * file (zuoyeId and fileId), 1 for a new one; contentType the kind of content.
 */
package cn.briretix.yxt.http.api.request;

public class TeacherHomeworkUploadTokenReq extends BasicReq {
    public Integer optType;
    public Integer contentType;
    public String zuoyeId;
    public String fileId;
}
