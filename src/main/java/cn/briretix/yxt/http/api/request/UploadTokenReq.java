/*
 * Asks for upload credentials; id names what the upload is for (e.g. "temp", "question").
 */
package cn.briretix.yxt.http.api.request;

public class UploadTokenReq extends BasicReq {
    public String id;
}
