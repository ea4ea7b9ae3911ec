/*
 * Asks for the teachers of one group.
 */
package cn.briretix.yxt.http.bean.clazz;

import cn.briretix.yxt.http.api.request.BasicReq;

public class GetTeacherByGroupIdReq extends BasicReq {
    public long groupId;

    public GetTeacherByGroupIdReq(long groupId) {
        this.groupId = groupId;
    }
}
