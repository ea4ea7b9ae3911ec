/*
 * Students' progress in a course package, one page of them (total: all students).
 */
package cn.briretix.yxt.http.model.course;

import java.util.List;

public class CourseStatisticBean {
    public final int total;
    private final List<StudentProgress> list;

    /**
     * Keeps the given list reference as is, so total can be larger than the list's size, and a
     * null list stays null.
     */
    public CourseStatisticBean(int total, List<StudentProgress> list) {
        this.total = total;
        this.list = list;
    }

    public List<StudentProgress> getList() {
        return list;
    }

    /**
     * Has only getters, so nothing shown sets its fields; unfilled ones stay 0 or null.
     */
    public static class StudentProgress {
        private int studentId;
        private String studentName;
        private String avatarUrl;
        /** Percent done. */
        private double progressRate;

        public int getStudentId() {
            return studentId;
        }

        public String getStudentName() {
            return studentName;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public double getProgressRate() {
            return progressRate;
        }
    }
}
