/*
 * One entry of a Q&A thread: a reply or a follow-up, recorded as a file (_id, played in the p403
 * player; cover is its first page), with who wrote it, when, the teacher's star and share marks,
 * and where it came from (genFrom: 107 a student's follow-up, 108 a teacher's answer).
 */
package cn.briretix.yxt.http.model;

import java.io.Serializable;

public class QADetailEntity implements Serializable {
    private int id;
    private String _id;
    private int userId;
    private String userName;
    private String avatarUrl;
    private String content;
    private String cover;
    private long createTime;
    private int star;
    private boolean hasShare;
    private int genFrom;

    public int getId() {
        return id;
    }

    public String get_id() {
        return _id;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getStar() {
        return star;
    }

    public boolean isHasShare() {
        return hasShare;
    }

    public int getGenFrom() {
        return genFrom;
    }
}
