/*
 * Signature response; appId, validBegin, validTime and signature match the GetSignReq key names.
 */
package cn.briretix.yxt.http.api.response;

public class GetBsSignResp {

    public String signature;

    public String appId;

    public int validBegin;

    public int genBsType;

    public int validTime;

    public String remoteDir;

    public String shortName;
}
