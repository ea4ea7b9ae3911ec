/*
 * The learner's progress on the tasks of a course package: per task the last and furthest
 * position and the percent (with the same per record of a replay), the watch count left, and the
 * order in which the tasks unlock (watchSort, empty when they do not lock).
 */
package cn.briretix.yxt.http.model.course;

import java.util.ArrayList;

public class CourseTaskProgressBean {
    private ArrayList<Integer> watchSort;
    private ArrayList<ProgressBean> taskProgress;
    private ArrayList<TaskWatchLimit> taskWatchLimit;

    public CourseTaskProgressBean(ArrayList<Integer> watchSort, ArrayList<ProgressBean> taskProgress,
            ArrayList<TaskWatchLimit> taskWatchLimit) {
        this.watchSort = watchSort;
        this.taskProgress = taskProgress;
        this.taskWatchLimit = taskWatchLimit;
    }

    public ArrayList<Integer> getWatchSort() {
        return watchSort;
    }

    public ArrayList<ProgressBean> getTaskProgress() {
        return taskProgress;
    }

    public ArrayList<TaskWatchLimit> getTaskWatchLimit() {
        return taskWatchLimit;
    }

    public static class ProgressBean {
        /** The task id (or a record's file id in rp). */
        private String id;
        /** Last position (s). */
        private int lp;
        /** Furthest position (s). */
        private int p;
        /** Percent done. */
        private int pr;
        private ArrayList<ProgressBean> rp;

        public String getId() {
            return id;
        }

        public int getLp() {
            return lp;
        }

        public void setLp(int lp) {
            this.lp = lp;
        }

        public int getP() {
            return p;
        }

        public int getPr() {
            return pr;
        }

        public ArrayList<ProgressBean> getRp() {
            return rp;
        }
    }

    public static class TaskWatchLimit {
        private int id;
        private String fileId;
        private int availWatchTimes;
        private ArrayList<TaskWatchLimit> records;

        public TaskWatchLimit(int id, String fileId, int availWatchTimes) {
            this.id = id;
            this.fileId = fileId;
            this.availWatchTimes = availWatchTimes;
        }

        public int getId() {
            return id;
        }

        public String getFileId() {
            return fileId;
        }

        public int getAvailWatchTimes() {
            return availWatchTimes;
        }

        public ArrayList<TaskWatchLimit> getRecords() {
            return records;
        }
    }
}
