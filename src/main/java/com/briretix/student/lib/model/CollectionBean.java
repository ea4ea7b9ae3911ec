/*
 * Holds one collected replay or file record and decides whether it has expired, how many days
 * remain, and whether it may be clicked. Expiry is decided first by the record's own validTime in
 * milliseconds. Only when that is absent does it fall back to the organisation setting
 * liveRecordExpireTime, a day count added to the file's creation time from FileCommon. All day
 * counts are based on TimeFormatUtil.getZeroClock values. cannotClick combines type, genFrom, the
 * expiry check and validState.
 */
package com.briretix.student.lib.model;

import cn.briretix.yxt.http.api.response.OrgSettingResp;
import cn.briretix.yxt.http.bean.filecommon.FileCommon;
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil;
import cn.briretix.yxt.util.time.TimeFormatUtil;

public class CollectionBean {

    private int genFrom;
    String _id;
    String userId;
    String userType;
    String fileId;
    long createTime;
    int sourceWay;
    int expireTime;
    int __v;
    int aiStatus;
    String externalXfgId = "";  //外部 id
    String externalDirId = "";  //外部文件 id
    Long validTime; // 回看权益的过期时间，为毫秒数
    int validState; // 回看视频的状态，0 代表失效，1 代表有效
    /**
     * Supplies the creation time for the organisation-based expiry; when it is null, the creation
     * time is taken as 0.
     */
    private FileCommon fileCommon;

    public int getAiStatus() {
        return aiStatus;
    }

    public void setAiStatus(int aiStatus) {
        this.aiStatus = aiStatus;
    }

    /**
     * A validTime that is null or -1 defers to the organisation rule. A value of 5000000000000 or
     * more never expires. Any other non-negative value has expired once it is no later than the
     * current time. Other negative values also fall through to the organisation rule.
     */
    public boolean isExpire() {
        long dateTime = System.currentTimeMillis();
        if (validTime != null && validTime != -1) {
            if (validTime >= 5000000000000L) { // 超大值视为永久有效
                return false;
            }
            if (validTime >= 0L) {
                return validTime > dateTime ? false : true;
            }
        }
        OrgSettingResp orgSettingResp = OrgSettingUtil.Companion.getInstance().getOrgSettingResp();
        // A null organisation setting, or one marked forever effective, means the record never
        // expires.
        if (orgSettingResp != null && !orgSettingResp.isForEverEffective()) {
            long create = 0L;
            if (getFileCommon() != null) {
                create = getFileCommon().getCreateTime();
            }
            // The int day count is multiplied by a long literal, so the product is computed in
            // long; for example, 7 days gives 604800000 ms.
            long days = orgSettingResp.liveRecordExpireTime * 86400000L;
            /* 失效时间 */
            long expireDate = TimeFormatUtil.INSTANCE.getZeroClock( create + days);
            return expireDate < dateTime ? true : false;
        }
        return false;
    }

    /**
     * Returns the remaining whole days, with Integer.MAX_VALUE meaning unlimited. It uses
     * validTime when that is set and non-negative; otherwise it uses the organisation expiry,
     * where -1 days also means unlimited.
     */
    public int getSurplusTime() {
        long dateTime = System.currentTimeMillis();
        if (validTime != null && validTime != -1) {
            if (validTime >= 5000000000000L) { // 超大值视为永久有效
                return Integer.MAX_VALUE;
            }
            if (validTime >= 0L) {
                // Counting starts from the zero clock of today rather than from now, and the
                // result is floored. For example, a validTime 1.5 days after today's zero clock
                // gives 1.
                double dd = (validTime - TimeFormatUtil.INSTANCE.getZeroClock(dateTime)) / 1000.0 / 3600.0 / 24 ;
                return (int)Math.floor(dd);
            }
        }
        OrgSettingResp orgSettingResp = OrgSettingUtil.Companion.getInstance().getOrgSettingResp();
        long create = 0L;
        if (getFileCommon() != null) {
            create = getFileCommon().getCreateTime();
        }
        if (orgSettingResp == null || orgSettingResp.liveRecordExpireTime == -1) {
            return Integer.MAX_VALUE;
        }
        long days = orgSettingResp.liveRecordExpireTime * 86400000L;
        /* 失效时间 */
        long expireDate = TimeFormatUtil.INSTANCE.getZeroClock( create + days);
        double dd = (expireDate - TimeFormatUtil.INSTANCE.getZeroClock(dateTime)) / 1000.0 / 3600.0 / 24 ;
        // Both operands here come from getZeroClock, and this branch rounds to the nearest day
        // rather than flooring like the validTime branch.
        return (int)Math.round(dd);

    }

    /**
     * Returns the organisation-based expiry instant only, ignoring validTime. An unlimited setting
     * of -1 is reported as Integer.MAX_VALUE, not as a long maximum.
     */
    public long getOldValidTime() {
        long create = 0L;
        if (getFileCommon() != null) {
            create = getFileCommon().getCreateTime();
        }
        OrgSettingResp orgSettingResp = OrgSettingUtil.Companion.getInstance().getOrgSettingResp();
        if (orgSettingResp == null || orgSettingResp.liveRecordExpireTime == -1) {
            return Integer.MAX_VALUE;
        }
        long days = orgSettingResp.liveRecordExpireTime * 86400000L;
        /* 失效时间 */
        return TimeFormatUtil.INSTANCE.getZeroClock( create + days);
    }

    int type;

    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Whenever organisation settings are loaded, the stored field is overwritten with
     * liveRecordExpireTime. A value from setExpireTime is therefore returned only while those
     * settings are null.
     */
    public int getExpireTime() {
        OrgSettingResp orgSettingResp = OrgSettingUtil.Companion.getInstance().getOrgSettingResp();
        if (orgSettingResp != null) {
            expireTime = orgSettingResp.liveRecordExpireTime;
        }
        return expireTime;
    }

    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }

    public String getExternalXfgId() {
        return externalXfgId;
    }

    public void setExternalXfgId(String externalXfgId) {
        this.externalXfgId = externalXfgId;
    }

    public String getExternalDirId() {
        return externalDirId;
    }

    public void setExternalDirId(String externalDirId) {
        this.externalDirId = externalDirId;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }


    public int getValidState() {
        return validState;
    }

    public void setValidState(int validState) {
        this.validState = validState;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public Long getValidTime() {
        return validTime;
    }

    /**
     * This takes a primitive long, so the field can be set to -1 here but never back to null.
     */
    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }

    int availWatchTimes;  //回看次数


    public int getAvailWatchTimes() {
        return availWatchTimes;
    }

    public void setAvailWatchTimes(int availWatchTimes) {
        this.availWatchTimes = availWatchTimes;
    }

    public int getSourceWay() {
        return sourceWay;
    }

    public void setSourceWay(int sourceWay) {
        this.sourceWay = sourceWay;
    }

    String externalMeetingId;

    public String getExternalMeetingId() {
        return externalMeetingId;
    }

    public void setExternalMeetingId(String externalMeetingId) {
        this.externalMeetingId = externalMeetingId;
    }

    public int get__v() {
        return __v;
    }

    public void set__v(int __v) {
        this.__v = __v;
    }


    /**
     * 课程名称
     */
    String class_name = "";

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    String class_label = "";

    public String getClass_label() {
        return class_label;
    }

    public void setClass_label(String class_label) {
        this.class_label = class_label;
    }

    String class_teacher = "";

    public String getClass_teacher() {
        return class_teacher;
    }

    public void setClass_teacher(String class_teacher) {
        this.class_teacher = class_teacher;
    }

    /**
     * 课程时长
     */
    int class_duration = 0;

    public int getClass_duration() {
        return class_duration;
    }

    public void setClass_duration(int class_duration) {
        this.class_duration = class_duration;
    }


    public int getGenFrom() {
        return genFrom;
    }

    public void setGenFrom(int genFrom) {
        this.genFrom = genFrom;
    }

    public boolean isCanPlay() {
        return canPlay;
    }

    public FileCommon getFileCommon() {
        return fileCommon;
    }

    public void setFileCommon(FileCommon fileCommon) {
        this.fileCommon = fileCommon;
    }

    /**
     * 本地判断回看是否能播放
     */
    public boolean canPlay = true;

    public void setCanPlay(boolean canPlay) {
        this.canPlay = canPlay;
    }

    /**
     * 是否不可点击
     */
    public boolean cannotClick() {
        // Only types 3 and 4 can be unclickable. For those, a genFrom of 102 uses the computed
        // expiry, and any other genFrom is unclickable exactly when validState is 0.
        if (3 != type && 4 != type) {
            return false;
        }
        if (102 == getGenFrom()) {
            return isExpire() ? true : false;
        }
        return getValidState() == 0 ? true : false;
    }
}
