/*
 * Request of getAllContent: the whole subtree of a folder (dirId) of a course's material tree
 * (xFileGroupId), with progress and favourites, less what is mastered when hiddenTask is 1.
 */
package cn.briretix.yxt.http.api.request;

public class CourseDetailRequest extends BasicReq {
    private String dirId;
    public String xFileGroupId;
    private boolean needProgress;
    private boolean needMyFav;
    private int sourceWay;
    public int hiddenTask;

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public void setNeedProgress(boolean needProgress) {
        this.needProgress = needProgress;
    }

    public void setNeedMyFav(boolean needMyFav) {
        this.needMyFav = needMyFav;
    }

    public void setSourceWay(int sourceWay) {
        this.sourceWay = sourceWay;
    }
}
