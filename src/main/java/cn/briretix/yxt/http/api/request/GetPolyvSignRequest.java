/*
 * Asks for video upload credentials for the category cataid, with the video's description (jsonrpc).
 */
package cn.briretix.yxt.http.api.request;

public class GetPolyvSignRequest extends BasicReq {
    private String cataid;
    private String jsonrpc;

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public void setJsonrpc(String jsonrpc) {
        this.jsonrpc = jsonrpc;
    }
}
