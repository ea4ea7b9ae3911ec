/*
 * Data holder for one student's test record, with per-level, per-knowledge and per-answer
 * breakdowns and the grader's assignment info. Its Level, Knowledge and Answer types mirror the
 * ones in ExamList but are separate classes and not Serializable, and userId is an int here but a
 * String there.
 */
package cn.briretix.yxt.http.api.response;

import java.util.List;

public class TestDetail {

    public int switchScreenCount;
    public double score;
    public int __v;
    public String _id;
    public long createTime;
    public long updateTime;
    public int orgId;
    public int userId;
    public String examId;
    public String examGroupId;
    public int groupId;
    public String userName;
    public int userType;
    public int status;
    public int type;
    public List<Level> levels;
    public List<Knowledge> knowledges;
    public List<Answer> answers;
    public String comment;
    public String correctUserName;
    public long correctTime;
    public AssignedInfo assignedInfo;
    public long beginTime;
    public long endTime;
    /**
     * duration is an int here while ExamList keeps it as a double.
     */
    public int duration;
    public int grade;
    public int isShare;
    public String avatarUrl;

    public static class Level {
        /**
         * level : 1
         * correct : 0
         * total : 10
         * _id : 582051d93113303068314a77
         */

        public int level;
        public double correct;
        public int total;
        public String _id;
    }

    public static class Knowledge {
        /**
         * id : 587ef16c1af1eb8e7d829e1a
         * correct : 0
         * total : 2
         * _id : 582051d93113303068314a78
         */

        public String id;
        public double correct;
        public int total;
        public String _id;
    }

    public static class Answer {
        /**
         * id : 57c8b81d8250fd3052af2a49
         * type : 2
         * score : 0
         * result : 0
         * _id : 582051d93113303068314ab1
         */

        public double score;
        public String id;
        public int type;
        /**
         * userAnswer is a list of strings, so one question can hold several answer entries; the
         * sample above shows the other fields.
         */
        public List<String> userAnswer;
        public int result;
        public String _id;
        public double correct;
        public int total;
    }

    /**
     * Grader details: id, loginName, name and time, the last held as a long like the other time
     * fields.
     */
    public static class AssignedInfo {
        public String id;
        public String loginName;
        public String name;
        public long time;
    }
}
