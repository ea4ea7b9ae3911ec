/*
 * Request of getWkProgress: the learner's watch progress under the folders (dirIds).
 */
package cn.briretix.yxt.http.api.request;

import java.util.List;

public class WatchProgressRequest extends BasicReq {
    private final List<String> dirIds;

    public WatchProgressRequest(List<String> dirIds) {
        this.dirIds = dirIds;
    }
}
