/*
 * Asks for credentials to upload a new version of an existing file.
 */
package cn.briretix.yxt.http.api.request;

public class UploadTokenByLocationPathReq extends BasicReq {
    public String fileId;
}
