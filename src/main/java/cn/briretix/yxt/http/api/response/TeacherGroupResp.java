/*
 * A teaching group (jiaoyan) the teacher belongs to: its name, remarks, leaders and size.
 */
package cn.briretix.yxt.http.api.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TeacherGroupResp implements Serializable {
    private long groupId;
    private String groupName;
    private String remarks;
    private int teacherNum;
    /** Ids of the group's leaders (integers); the first is shown as the leader. */
    private List<Integer> leaderIds = new ArrayList<>();

    public long getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getTeacherNum() {
        return teacherNum;
    }

    public List<Integer> getLeaderIds() {
        return leaderIds;
    }
}
