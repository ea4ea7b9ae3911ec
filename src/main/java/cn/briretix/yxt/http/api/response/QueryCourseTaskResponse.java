/*
 * A task of a course package as the server answers it: its place in the tree (parentId), kind
 * (type), times, validity, file and, for a live class, the record files of its replay.
 */
package cn.briretix.yxt.http.api.response;

import java.util.ArrayList;

import cn.briretix.yxt.http.bean.filecommon.FileCommon;

public class QueryCourseTaskResponse {
    private int id;
    private String title;
    private String fileId;
    private int type;
    private int orgId;
    private int packageId;
    private int parentId;
    private int permission;
    private long startTime;
    private long endTime;
    private long validTime;
    private int studyCount;
    private boolean isViewForbidden;
    private boolean needStudy = true;
    private FileCommon fileCommon;
    private ArrayList<RecordBean> records;

    /** One record file of a live class's replay. */
    public static class RecordBean {
        private String title;
        private String fileId;
        private int permission;
        private int type;
        private FileCommon fileCommon;
        /** Until when the replay may be watched (ms). */
        private long validTime;

        public long getValidTime() {
            return validTime;
        }

        public String getTitle() {
            return title;
        }

        public String getFileId() {
            return fileId;
        }

        public int getPermission() {
            return permission;
        }

        public int getType() {
            return type;
        }

        public FileCommon getFileCommon() {
            return fileCommon;
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getFileId() {
        return fileId;
    }

    public int getType() {
        return type;
    }

    public int getOrgId() {
        return orgId;
    }

    public int getPackageId() {
        return packageId;
    }

    public int getParentId() {
        return parentId;
    }

    public int getPermission() {
        return permission;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getValidTime() {
        return validTime;
    }

    public int getStudyCount() {
        return studyCount;
    }

    public boolean isViewForbidden() {
        return isViewForbidden;
    }

    public boolean getNeedStudy() {
        return needStudy;
    }

    public FileCommon getFileCommon() {
        return fileCommon;
    }

    public ArrayList<RecordBean> getRecords() {
        return records;
    }
}
