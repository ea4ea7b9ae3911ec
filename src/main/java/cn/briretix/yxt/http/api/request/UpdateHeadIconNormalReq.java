/*
 * Sets one of the preset avatars (its address) as the user's avatar.
 */
package cn.briretix.yxt.http.api.request;

public class UpdateHeadIconNormalReq extends BasicReq {
    public String path;
}
