package cn.briretix.yxt.http.api.response;

import cn.briretix.yxt.http.model.Student;

import java.util.List;

public class SearchClassStudentResp {

    /** 成员列表 */
    public List<Student> list;
}
