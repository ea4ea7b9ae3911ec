/*
 * Holds one recently browsed replay or file entry and computes its expiry the same way as the
 * collection model. The record's own validTime in milliseconds is used when present; otherwise the
 * organisation's liveRecordExpireTime in days is added to the FileCommon creation time. Day counts
 * are based on TimeFormatUtil.getZeroClock. Plain getters and setters carry the server fields, and
 * canPlay is a locally set flag.
 */
package com.briretix.student.lib.model;

import cn.briretix.yxt.http.api.response.OrgSettingResp;
import cn.briretix.yxt.http.bean.filecommon.FileCommon;
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil;
import cn.briretix.yxt.util.time.TimeFormatUtil;

public class RecentBrowseBean {

    int aiStatus;
    String _id = "";
    String userId = "";
    String userType = "";
    String fileId = "";
    int validState;  //回看视频的状态。0代表失效，1代表有效
    long createTime;
    Long validTime; // 回看权益的过期时间，为毫秒数
    int availWatchTimes;  //回看次数


    int sourceWay;
    int expireTime;
    String externalXfgId = "";  //外部 id
    String externalDirId = "";  //外部文件 id

    String externalMeetingId;  //外部 meetingID

    int __v;
    String teacher;
    String className;
    /**
     * Supplies the creation time used by the organisation-based expiry; a null value makes that
     * creation time 0.
     */
    private FileCommon fileCommon;
    /**
     * This defaults to true, and nothing in this class changes it except setCanPlay.
     */
    public boolean canPlay = true;

    public int getAiStatus() {
        return aiStatus;
    }

    public void setAiStatus(int aiStatus) {
        this.aiStatus = aiStatus;
    }

    /**
     * A validTime of 5000000000000 or more means never expired. A non-negative value has expired
     * once it is not after now. A null value, -1, or any other negative value defers to the
     * organisation rule, which reports not expired when settings are missing or forever effective.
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
        if (orgSettingResp != null && !orgSettingResp.isForEverEffective()) {
            long create = 0L;
            if (getFileCommon() != null) {
                create = getFileCommon().getCreateTime();
            }
            // The int day count times a long literal stays in long arithmetic; 30 days gives
            // 2592000000 ms before the zero-clock adjustment.
            long days = orgSettingResp.liveRecordExpireTime * 86400000L;
            /* 失效时间 */
            long expireDate = TimeFormatUtil.INSTANCE.getZeroClock( create + days);
            return expireDate < dateTime ? true : false;
        }
        return false;
    }

    /**
     * Returns remaining whole days, with Integer.MAX_VALUE for unlimited. The validTime branch
     * floors the days measured from today's zero clock. The organisation branch returns unlimited
     * for -1 and otherwise rounds the difference between two zero-clock values.
     */
    public int getSurplusTime() {
        long dateTime = System.currentTimeMillis();
        if (validTime != null && validTime != -1) {
            if (validTime >= 5000000000000L) { // 超大值视为永久有效
                return Integer.MAX_VALUE;
            }
            if (validTime >= 0L) {
                // Measuring from today's zero clock means a validTime 2.9 days after it yields 2,
                // not 3.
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
        return (int)Math.round(dd);
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }


    public int get__v() {
        return __v;
    }

    public void set__v(int __v) {
        this.__v = __v;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void setValidState(int validState) {
        this.validState = validState;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setSourceWay(int sourceWay) {
        this.sourceWay = sourceWay;
    }

    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }

    public void setExternalXfgId(String externalXfgId) {
        this.externalXfgId = externalXfgId;
    }

    public void setExternalDirId(String externalDirId) {
        this.externalDirId = externalDirId;
    }

    public void setExternalMeetingId(String externalMeetingId) {
        this.externalMeetingId = externalMeetingId;
    }


    public String get_id() {
        return _id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserType() {
        return userType;
    }

    public String getFileId() {
        return fileId;
    }

    public int getValidState() {
        return validState;
    }

    public long getCreateTime() {
        return createTime;
    }

    public Long getValidTime() {
        return validTime;
    }

    /**
     * This accepts a boxed value, so passing null sends isExpire and getSurplusTime to the
     * organisation rule.
     */
    public void setValidTime(Long validTime) {
        this.validTime = validTime;
    }

    public int getSourceWay() {
        return sourceWay;
    }

    public int getAvailWatchTimes() {
        return availWatchTimes;
    }

    public void setAvailWatchTimes(int availWatchTimes) {
        this.availWatchTimes = availWatchTimes;
    }

    /**
     * Whenever organisation settings are available, their liveRecordExpireTime replaces the stored
     * field, so setExpireTime only has an effect while those settings are null.
     */
    public int getExpireTime() {
        OrgSettingResp orgSettingResp = OrgSettingUtil.Companion.getInstance().getOrgSettingResp();
        if (orgSettingResp != null) {
            expireTime = orgSettingResp.liveRecordExpireTime;
        }
        return expireTime;
    }

    /**
     * Computes only the organisation-based expiry instant, the zero clock of creation time plus
     * the configured days. An unlimited setting of -1 returns Integer.MAX_VALUE.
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


    public String getExternalXfgId() {
        return externalXfgId;
    }

    public String getExternalDirId() {
        return externalDirId;
    }

    public String getExternalMeetingId() {
        return externalMeetingId;
    }

    public FileCommon getFileCommon() {
        return fileCommon;
    }

    public void setFileCommon(FileCommon fileCommon) {
        this.fileCommon = fileCommon;
    }

    public boolean isCanPlay() {
        return canPlay;
    }

    public void setCanPlay(boolean canPlay) {
        this.canPlay = canPlay;
    }
}
