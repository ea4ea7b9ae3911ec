/*
 * The live class of a course task, as the entry check reads it: topic, organisation, kind (media
 * type) and the timetable entry (task, generation, the user's role, start and end).
 */
package cn.briretix.yxt.http.model;

import cn.briretix.yxt.http.api.response.QueryClassDetailResponse;

public class ClassDetailBean {
    private final QueryClassDetailResponse detail;

    public ClassDetailBean(QueryClassDetailResponse detail) {
        this.detail = detail;
        if (detail.getTimeTable() == null) {
            detail.setTimeTable(new QueryClassDetailResponse.TimeTable());
        }
    }

    public QueryClassDetailResponse.TimeTable getTimeTable() {
        return detail.getTimeTable();
    }

    public int getOrgId() {
        return detail.getOrgId();
    }

    public String getTopic() {
        return detail.getTopic();
    }

    public int getMediaType() {
        return detail.getMediaType();
    }
}
