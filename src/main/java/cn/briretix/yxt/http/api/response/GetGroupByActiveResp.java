/*
 * One page of classes (queryClassListStudent / queryClassListTeacher); curPageNum is the page the
 * app asked for, set by the app when the answer arrives.
 */
package cn.briretix.yxt.http.api.response;

import java.util.ArrayList;
import java.util.List;

import cn.briretix.yxt.http.model.TeacherGroupEntity;

public class GetGroupByActiveResp {
    public List<TeacherGroupEntity> list = new ArrayList<>();
    public int total;
    public int curPageNum;
}
