/*
 * One class of getGroupUsers: the ids of its students and all its members (teachers and
 * students).
 */
package cn.briretix.yxt.http.api.response;

import java.util.ArrayList;
import java.util.List;

import cn.briretix.yxt.http.model.Student;

public class GroupUsersResponse {
    public int groupId;
    public List<Long> students = new ArrayList<>();
    public List<Student> users = new ArrayList<>();
}
