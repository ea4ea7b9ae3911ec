/*
 * Holds a live class's data in plain fields with getters and setters, plus four derived checks
 * over endTime and the mediaType bits. isEnd compares endTime with the device clock. isAudio needs
 * mediaType to equal AUDIO exactly, isVideo tests only the VIDEO bit, and isDualCameraClass needs
 * every bit of DOUBLE set. The fields have no defaults beyond Java's, so unfilled numbers read as
 * 0 and unfilled objects as null.
 */
package cn.briretix.yxt.http.model;

/**
 * A live class as the live services give it: topic, classes, teacher, time span and media; the
 * timetable adds how the user takes part in it (taskGen, taskType, roleType, omo).
 */
public class LiveInfoEntity {
    /** The live class. */
    private int id;
    private String topic;
    /** The class's description (text or HTML). */
    private String desc;
    private long groupId;
    private long orgId;
    private long teacherId;
    private String teacherName;
    /** The speaker's login name. */
    private String teacher;
    private long startTime;
    private long endTime;
    /** TLiveClassMediaType bits. */
    private int mediaType;
    private int sharpness;
    private int videoSource;
    private int priceUserNum;
    private int taskGen;
    /** 2: a fast (web) live. */
    private int taskType;
    /** How the user takes part: 1 speaker, 2 assistant, 0 listener. */
    private int roleType;
    /** Taught in class and online at once. */
    private boolean omo;
    /** Class id -> class name. */
    private java.util.Map<String, String> groups;
    private java.util.List<Long> groupIds;

    /** Whether its time is over. */
    public boolean isEnd() {
        // An endTime of 0 means unset and never counts as ended; otherwise the device clock
        // decides, so a wrong phone clock shifts the answer, e.g. an endTime one minute ago gives
        // true.
        return endTime > 0 && endTime < System.currentTimeMillis();
    }

    public boolean isAudio() {
        // Exact equality, not a bit test: mediaType 3 (AUDIO plus VIDEO) gives false here although
        // the AUDIO bit is set.
        return mediaType == TLiveClassMediaType.AUDIO.getValue();
    }

    public boolean isVideo() {
        // Example: mediaType 6 gives 6 & 2 = 2, so true; mediaType 1 gives 0, so false.
        return (mediaType & TLiveClassMediaType.VIDEO.getValue()) != 0;
    }

    /** Two cameras: the teacher and the desk. */
    public boolean isDualCameraClass() {
        // DOUBLE is 6, the VIDEO and DeskScreen bits together, so both must be present: mediaType
        // 2 gives 2, not 6, so false, while 6 or 14 gives 6, so true.
        return (mediaType & TLiveClassMediaType.DOUBLE.getValue()) == TLiveClassMediaType.DOUBLE.getValue();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(long teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getSharpness() {
        return sharpness;
    }

    public void setSharpness(int sharpness) {
        this.sharpness = sharpness;
    }

    public int getVideoSource() {
        return videoSource;
    }

    public void setVideoSource(int videoSource) {
        this.videoSource = videoSource;
    }

    public int getPriceUserNum() {
        return priceUserNum;
    }

    public void setPriceUserNum(int priceUserNum) {
        this.priceUserNum = priceUserNum;
    }

    public int getTaskGen() {
        return taskGen;
    }

    public void setTaskGen(int taskGen) {
        this.taskGen = taskGen;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public int getRoleType() {
        return roleType;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public boolean getOmo() {
        return omo;
    }

    public void setOmo(boolean omo) {
        this.omo = omo;
    }

    /**
     * Returns the stored map itself, so changes a caller makes to it are seen by this entity; it
     * is null until set.
     */
    public java.util.Map<String, String> getGroups() {
        return groups;
    }

    public void setGroups(java.util.Map<String, String> groups) {
        this.groups = groups;
    }

    /**
     * Returns the stored list itself, null until set.
     */
    public java.util.List<Long> getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(java.util.List<Long> groupIds) {
        this.groupIds = groupIds;
    }
}
