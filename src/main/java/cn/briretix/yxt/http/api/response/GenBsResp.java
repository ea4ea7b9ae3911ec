package cn.briretix.yxt.http.api.response;

/** Where a recording's blackboard video stands (status) and, once made, where it is. */
public class GenBsResp {

    public int status;

    public String url;

    public String pathprefix;
}
