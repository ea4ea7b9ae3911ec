/*
 * Request of getContent (the material tree of the older course version): the entries of a course
 * (id), or of one of its folders (xFileId), with progress and favourites, less what is mastered
 * when hiddenTask is 1.
 */
package cn.briretix.yxt.http.api.request;

public class SIdReq extends BasicReq {
    private String id;
    private String xFileId;
    private boolean needProgress;
    private int groupId;
    private boolean needMyFav;
    private int sourceWay;
    public int hiddenTask;

    public void setId(String id) {
        this.id = id;
    }

    public void setxFileId(String xFileId) {
        this.xFileId = xFileId;
    }

    public void setNeedProgress(boolean needProgress) {
        this.needProgress = needProgress;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setNeedMyFav(boolean needMyFav) {
        this.needMyFav = needMyFav;
    }

    public void setSourceWay(int sourceWay) {
        this.sourceWay = sourceWay;
    }
}
