/*
 * Request carrying an attachment id and the signature type wanted.
 */
package cn.briretix.yxt.http.api.request;

public class GetBsSignReq {

    /** 附件 id */
    public String fileCommonId;

    /** 签名类型 */
    public int genBsType;
}
