/*
 * Request of getProgressList: the students' progress in a class (groupId) on a file (_id) of a
 * course (id) and folder (dirId).
 */
package cn.briretix.yxt.http.api.request;

public class ProgressRequest extends BasicReq {
    private final int groupId;
    private final String id;
    private final String dirId;
    private final String _id;

    public ProgressRequest(int groupId, String id, String dirId, String _id) {
        this.groupId = groupId;
        this.id = id;
        this.dirId = dirId;
        this._id = _id;
    }
}
