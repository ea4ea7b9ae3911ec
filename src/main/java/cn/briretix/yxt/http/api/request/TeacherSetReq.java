/*
 * A teacher's homework defaults: whether homework is scored, and whether it needs no revision.
 */
package cn.briretix.yxt.http.api.request;

public class TeacherSetReq extends BasicReq {
    public boolean score;
    public boolean revise;

    public TeacherSetReq(boolean score, boolean revise) {
        this.score = score;
        this.revise = revise;
    }
}
