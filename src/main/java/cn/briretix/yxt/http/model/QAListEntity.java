/*
 * One question thread of a class's Q&A: the thread (asker, title, status, ask type, times, who
 * holds its reply lock) and its replies (QADetailEntity), newest first.
 */
package cn.briretix.yxt.http.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QAListEntity implements Serializable {
    private ThreadBean thread = new ThreadBean();
    private List<DetailBean> detail = new ArrayList<>();

    public ThreadBean getThread() {
        return thread;
    }

    public List<DetailBean> getDetail() {
        return detail;
    }

    public static class ThreadBean implements Serializable {
        private int id;
        private int groupId;
        private int studentId;
        private String sname;
        private String topic;
        /** 0 waiting for a reply, 5 or 9 replied (QaListEntityUtil.isStatusReplied). */
        private int status;
        private int askType;
        private long createTime;
        private long updateTime;
        private boolean exitedClass;
        private LockInfo lockInfo = new LockInfo();

        public int getId() {
            return id;
        }

        public int getGroupId() {
            return groupId;
        }

        public int getStudentId() {
            return studentId;
        }

        public String getSname() {
            return sname;
        }

        public String getTopic() {
            return topic;
        }

        public int getStatus() {
            return status;
        }

        public int getAskType() {
            return askType;
        }

        public void setAskType(int askType) {
            this.askType = askType;
        }

        public long getCreateTime() {
            return createTime;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public boolean isExitedClass() {
            return exitedClass;
        }

        public void setExitedClass(boolean exitedClass) {
            this.exitedClass = exitedClass;
        }

        public LockInfo getLockInfo() {
            return lockInfo;
        }
    }

    /** The teacher who is replying to the thread, if one is. */
    public static class LockInfo implements Serializable {
        private boolean isLocked;
        private int teacherId;
        private String teacherName;

        public boolean isLocked() {
            return isLocked;
        }

        public int getTeacherId() {
            return teacherId;
        }

        public String getTeacherName() {
            return teacherName;
        }
    }

    /** One reply of the thread (QADetailEntity holds its fields). */
    public static class DetailBean extends QADetailEntity {
    }
}
