/*
 * A teacher as the follow list and the teaching-group pages show one.
 */
package cn.briretix.yxt.http.api.response;

import java.io.Serializable;

public class TeacherInfo implements Serializable {
    public int id;
    public String name;
    public String avatarUrl;
    public String mobile;
    public String desc;
    /** Number of products the teacher offers in the mall. */
    public int productNum;
}
