package cn.briretix.yxt.http.api.request;

/** Asks for the blackboard video of a recording, with the signature getBsSign gave for it. */
public class GenBsReq extends BasicReq {

    public String appId;

    public String remoteDir;

    public String signature;

    public int validBegin;

    public int validTime;

    public String shortName;

    public int genBsType;
}
