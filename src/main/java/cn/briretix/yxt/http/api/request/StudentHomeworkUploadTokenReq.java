/*
 * Asks for credentials to upload a student's answer to a homework (zuoyesId), as a new file or a
 * new version of fileId (optType).
 */
package cn.briretix.yxt.http.api.request;

public class StudentHomeworkUploadTokenReq extends BasicReq {
    public Integer optType;
    public String zuoyesId;
    public String fileId;
}
