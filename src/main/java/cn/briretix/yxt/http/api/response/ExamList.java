/*
 * Data holder for one exam entry, Java-serializable together with its nested Knowledge, Level,
 * Answer and ExamInfo types so the whole object graph can be written by object serialization.
 * Scores and rates are doubles, counts are ints and time fields are longs. ExamInfo in turn nests
 * TeacherGroupId and Question lists, and its viewReportMode maps string keys to ints.
 */
package cn.briretix.yxt.http.api.response;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ExamList implements Serializable {

    public int __v;
    public String _id;
    public int bit;
    public double score;
    public int status;
    public long updateTime;
    public int type;
    public String examGroupId;
    public String examId;
    public int correctMode;
    public long timing;
    public int total;
    public int groupId;
    public long createTime;
    public String userName;
    public String userId;
    public List<Knowledge> knowledges;
    public String comment;
    public List<Level> levels;
    public List<Answer> answers;
    public int submitNum;
    public double averageScore;
    public int needCheckNum;
    public int isShare;
    public long examEndTime;
    public long beginTime;
    public long endTime;
    public long resultReleaseTime;
    public int orgId;
    public double duration;
    public int grade;
    public boolean forbidMobileExam;
    public boolean antiCheatEnabled;
    public int autoSubmitAfterScreenSwitches;
    /**
     * A list, so one entry can carry several ExamInfo records; the List and Map implementations
     * filled in at runtime must themselves be serializable.
     */
    public List<ExamInfo> examInfo;
    public int userType;

    /**
     * Every nested type implements Serializable because a field value that does not would make
     * ObjectOutputStream throw NotSerializableException when an ExamList is written.
     */
    public static class Knowledge implements Serializable{

        public String _id;
        public String id;
        public double correct;
        public int total;

    }

    public static class Level implements Serializable{

        public int level;
        public double correct;
        public int total;
        public String _id;
    }

    public static class Answer implements Serializable{

        public String id;
        public double correct;
        public int total;
        public String _id;
    }

    /**
     * Shares the forbidMobileExam, antiCheatEnabled, autoSubmitAfterScreenSwitches and correctMode
     * names with ExamList; the two copies are separate fields and nothing here keeps them equal.
     */
    public static class ExamInfo implements Serializable{

        public int __v;
        public String _id;
        public int courseId;
        public long createTime;
        public int gradeId;
        public double totalScore;
        public long updateTime;
        public int updateId;
        public String name;
        public int type;
        public int status;
        public List<Integer> questionType;
        public List<Question> questions;
        public List<Integer> orgIds;
        public List<TeacherGroupId> teacherGroupIds;
        public Map<String, Integer> viewReportMode;
        public boolean forbidMobileExam;
        public boolean antiCheatEnabled;
        public int autoSubmitAfterScreenSwitches;
        public int correctMode;//1借鉴作业；2借鉴试卷
        public static class TeacherGroupId implements Serializable{
            public String _id;
            public int id;
            public int orgId;
        }

        public static class Question implements Serializable{

            public String id;
            public int type;
            public double score;
        }
    }
}
