/*
 * Asks for the teachers the user follows in one organisation.
 */
package cn.briretix.yxt.http.api.request;

public class GetTeacherListReq extends BasicReq {
    public Integer orgId;
}
