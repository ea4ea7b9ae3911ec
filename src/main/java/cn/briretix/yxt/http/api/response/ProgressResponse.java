/*
 * One student's progress in a class's course (or one of its files): who, in which class, how far
 * (percent watched), with the name and avatar the statistics list shows.
 */
package cn.briretix.yxt.http.api.response;

public class ProgressResponse {
    private int userId;
    private int groupId;
    private int progress;
    private double watchProgress;
    private String name;
    private String cover;

    public ProgressResponse(int userId, int groupId, int progress, double watchProgress) {
        this.userId = userId;
        this.groupId = groupId;
        this.progress = progress;
        this.watchProgress = watchProgress;
    }

    public int getUserId() {
        return userId;
    }

    public double getWatchProgress() {
        return watchProgress;
    }

    public void setWatchProgress(double watchProgress) {
        this.watchProgress = watchProgress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
