/*
 * Request holding a directory id and an origin id, set only through the constructor.
 */
package cn.briretix.yxt.http.api.request;

public class RemoveDirFileRequest extends BasicReq {
    String dirId;
    String originId;

    public RemoveDirFileRequest(String dirId, String originId) {
        this.dirId = dirId;
        this.originId = originId;
    }
}
