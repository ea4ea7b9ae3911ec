/*
 * The live class of a course task as the server answers it (a live class's info): who teaches it,
 * when, its media and kind, and the caller's role in it. The tests read the media bits.
 */
package cn.briretix.yxt.http.model;

import com.google.gson.annotations.SerializedName;

public class CourseLiveClassResp {
    @SerializedName("id")
    private int liveClassId;
    @SerializedName("topic")
    private String name;
    private int orgId;
    private int teacherId;
    @SerializedName("startTime")
    private long beginTime;
    private long endTime;
    private int mediaType;
    private int taskType;
    private int taskGen;
    private int roleType;
    /** "screen" for a class that records the screen. */
    private String recordAvator;

    public int getLiveClassId() {
        return liveClassId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrgId() {
        return orgId;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getTaskType() {
        return taskType;
    }

    public int getTaskGen() {
        return taskGen;
    }

    public int getRoleType() {
        return roleType;
    }

    public String getRecordAvator() {
        return recordAvator;
    }

    /** A live broadcast (live or meeting live). */
    public boolean isLive() {
        return (mediaType & (TLiveClassMediaType.LIVE.getValue() | TLiveClassMediaType.MEETINGLIVE.getValue())) != 0;
    }

    /** A live broadcast or a screen recording, which open in the web player. */
    public boolean isRealLiveOrScreenLive() {
        return (mediaType & TLiveClassMediaType.LIVE.getValue()) != 0 || "screen".equals(recordAvator);
    }

    public boolean isEnd() {
        return endTime > 0 && endTime < System.currentTimeMillis();
    }
}
