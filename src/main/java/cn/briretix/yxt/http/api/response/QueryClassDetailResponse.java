/*
 * A live class of a course task: its topic, organisation, kind and its timetable entry.
 */
package cn.briretix.yxt.http.api.response;

public class QueryClassDetailResponse {
    private int id;
    private String topic;
    private int orgId;
    private int mediaType;
    /**
     * Left null until filled; setTimeTable lets a caller replace the whole entry later.
     */
    private TimeTable timeTable;

    public String getTopic() {
        return topic;
    }

    public int getOrgId() {
        return orgId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public TimeTable getTimeTable() {
        return timeTable;
    }

    public void setTimeTable(TimeTable timeTable) {
        this.timeTable = timeTable;
    }

    /**
     * The boxed fields (Integer, Long) are null when unset, so callers must check them before
     * unboxing, or a NullPointerException follows; taskId is a primitive and defaults to 0.
     */
    public static class TimeTable {
        private int taskId;
        private Integer taskGen;
        private Integer roleType;
        private Long beginTime;
        private Long endTime;

        public int getTaskId() {
            return taskId;
        }

        public Integer getTaskGen() {
            return taskGen;
        }

        public Integer getRoleType() {
            return roleType;
        }

        public Long getBeginTime() {
            return beginTime;
        }

        /**
         * The begin and end times can be overwritten after parsing, so callers may adjust the span
         * in place.
         */
        public void setBeginTime(Long beginTime) {
            this.beginTime = beginTime;
        }

        public Long getEndTime() {
            return endTime;
        }

        public void setEndTime(Long endTime) {
            this.endTime = endTime;
        }
    }
}
