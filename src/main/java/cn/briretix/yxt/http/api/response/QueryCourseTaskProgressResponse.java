/*
 * The progress answer of a course package (see CourseTaskProgressBean, which toBean gives).
 */
package cn.briretix.yxt.http.api.response;

import java.util.ArrayList;

import cn.briretix.yxt.http.model.course.CourseTaskProgressBean;

public class QueryCourseTaskProgressResponse {
    private ArrayList<Integer> watchSort;
    private ArrayList<CourseTaskProgressBean.ProgressBean> taskProgress;
    private ArrayList<CourseTaskProgressBean.TaskWatchLimit> taskWatchLimit;

    public CourseTaskProgressBean toBean() {
        return new CourseTaskProgressBean(watchSort, taskProgress, taskWatchLimit);
    }
}
