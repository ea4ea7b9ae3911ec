/*
 * Request of getXfgTaskProgress: the learner's progress on the tasks (_id, in their folder
 * parentDirId) of a course's material tree (xFileId) in a class.
 */
package cn.briretix.yxt.http.api.request;

import java.util.List;

public class GetCourseTaskProgressRequest extends BasicReq {
    private final Integer groupId;
    private final String xFileId;
    private final List<TaskIdBean> taskIdBeans;

    public GetCourseTaskProgressRequest(Integer groupId, String xFileId, List<TaskIdBean> taskIdBeans) {
        this.groupId = groupId;
        this.xFileId = xFileId;
        this.taskIdBeans = taskIdBeans;
    }

    public static class TaskIdBean {
        private final String _id;
        private final String parentDirId;

        public TaskIdBean(String _id, String parentDirId) {
            this._id = _id;
            this.parentDirId = parentDirId;
        }
    }
}
