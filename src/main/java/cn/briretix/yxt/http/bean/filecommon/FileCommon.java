/*
 * A file or folder of the course materials and the class files, as the server answers it and the
 * app fills it in: ids, kind, where it lies and is stored, learning state (progress, watch count,
 * lock, completion), homework times, favourite id, children and record files. The kind tests
 * (isDir, isVideo, isMini...) read the type codes that the material rows use.
 */
package cn.briretix.yxt.http.bean.filecommon;

import android.net.Uri;

import java.util.List;

/**
 * Every field is a plain mutable value with an unchecked getter and setter, and the kind tests at
 * the end compute from type, subType, aiStatus, location and name on each call, so setting those
 * fields later changes what isVideo, isMini, isPPT and the rest report.
 */
public class FileCommon {
    /** Whether the learner must study it (false: optional). */
    public boolean needStudy = true;
    /** The label of a record file of a replay (its number among the replay's records). */
    public String playbackMark;
    /** Sub folders and files of a folder, as some lists answer them. */
    public List<FileCommon> dirs;
    /**
     * Like dirs, this list stays null unless the answer or a caller fills it, so code that walks
     * it must check for null first.
     */
    public List<FileCommon> files;
    /** The picked file of an upload (not sent). */
    private transient Uri uri;
    /** the item's id in its course (task id) */
    private String _id;
    /** the file's id */
    private String myid;
    /**
     * Kept apart from _id and myid: no getter here falls back from one id to another, so each
     * caller has to read the id its own list fills.
     */
    private String fileId;
    private String name;
    /** 0 folder, 2/6/20 video, 3/4 micro lesson (subType 2: mini book), 5 mini book, 7 class history, 8 audio, 9 homework, else a class file */
    private int type;
    /**
     * Among the kind tests only isMiniBook reads this, and only for types 3, 4 and 5: type 4 with
     * subType 2 is a mini book, type 4 with subType 1 a micro lesson, and type 5 is a mini book
     * whatever its subType.
     */
    private int subType;
    private String parentDirId;
    private String rootId;
    private String dirId;
    private String userId;
    private String originFileCommonId;
    private String favId;
    private String cover;
    private String url;
    /**
     * isPPT checks this path's extension first and looks at name only when location is null, so a
     * location ending in .mp4 wins over a name ending in .pptx.
     */
    private String location;
    private String locationPath;
    private String mimeType;
    private String msg;
    private int studyCount;
    private int lockState;
    /**
     * progress, watchProgress and lastProgress are three independent numbers; nothing here derives
     * one from another or clamps them to a range.
     */
    private int progress;
    private int watchProgress;
    private int lastProgress;
    /**
     * Both constructors leave this at 0, unlike DownloadCourseBean, whose default of -1 means no
     * limit.
     */
    private int availWatchTimes;
    private int homeworkStatus;
    /**
     * isAiBook is true only for 2; any other value, the default 0 included, is not an AI book.
     */
    private int aiStatus;
    /**
     * FileGenFrom.genFromHistoryClass reads this value: 102 marks the recording of a class that
     * took place.
     */
    private int genFrom;
    private int uploadState;
    private int pptStatus;
    private int status;
    private int duration;
    /** Pages converted to PDF so far (documents). */
    private int pdfConvertPages;
    private long validTime;
    private long homeworkStartTime;
    private long homeworkEndTime;
    private long beginTime;
    private long size;
    private long createTime;
    private boolean showLock;
    private boolean completed;
    private boolean collect;
    private boolean lastRead;
    private boolean selected;
    private boolean disableDownload;
    private boolean showPlus;
    /**
     * A third child list beside dirs and files; none of them is filled from another, so code that
     * walks a tree must use the list its answer actually carries.
     */
    private List<FileCommon> children;
    /**
     * Each record file may carry its own playbackMark naming its place among the replay's records.
     */
    private List<FileCommon> recordFiles;

    /**
     * Returns the Uri exactly as set; both constructors leave it null, and being transient it is
     * skipped by serializers that honour that modifier.
     */
    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    /**
     * The three-argument constructor sets this id but leaves myid and fileId null.
     */
    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getMyid() {
        return myid;
    }

    public void setMyid(String myid) {
        this.myid = myid;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The raw code; the kind tests below also weigh subType, so reading the code alone can
     * misjudge types 3 and 4.
     */
    public int getType() {
        return type;
    }

    /**
     * None of the kind tests caches its answer, so after a new type every one of them reports by
     * the new code at once.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getParentDirId() {
        return parentDirId;
    }

    public void setParentDirId(String parentDirId) {
        this.parentDirId = parentDirId;
    }

    public String getRootId() {
        return rootId;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public String getDirId() {
        return dirId;
    }

    public void setDirId(String dirId) {
        this.dirId = dirId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOriginFileCommonId() {
        return originFileCommonId;
    }

    public void setOriginFileCommonId(String originFileCommonId) {
        this.originFileCommonId = originFileCommonId;
    }

    public String getFavId() {
        return favId;
    }

    public void setFavId(String favId) {
        this.favId = favId;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocationPath() {
        return locationPath;
    }

    public void setLocationPath(String locationPath) {
        this.locationPath = locationPath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStudyCount() {
        return studyCount;
    }

    public void setStudyCount(int studyCount) {
        this.studyCount = studyCount;
    }

    public int getLockState() {
        return lockState;
    }

    public void setLockState(int lockState) {
        this.lockState = lockState;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getWatchProgress() {
        return watchProgress;
    }

    public void setWatchProgress(int watchProgress) {
        this.watchProgress = watchProgress;
    }

    public int getLastProgress() {
        return lastProgress;
    }

    public void setLastProgress(int lastProgress) {
        this.lastProgress = lastProgress;
    }

    public int getAvailWatchTimes() {
        return availWatchTimes;
    }

    public void setAvailWatchTimes(int availWatchTimes) {
        this.availWatchTimes = availWatchTimes;
    }

    public int getHomeworkStatus() {
        return homeworkStatus;
    }

    public void setHomeworkStatus(int homeworkStatus) {
        this.homeworkStatus = homeworkStatus;
    }

    public int getAiStatus() {
        return aiStatus;
    }

    public void setAiStatus(int aiStatus) {
        this.aiStatus = aiStatus;
    }

    public int getGenFrom() {
        return genFrom;
    }

    public void setGenFrom(int genFrom) {
        this.genFrom = genFrom;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public int getPptStatus() {
        return pptStatus;
    }

    public void setPptStatus(int pptStatus) {
        this.pptStatus = pptStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getValidTime() {
        return validTime;
    }

    public void setValidTime(long validTime) {
        this.validTime = validTime;
    }

    public long getHomeworkStartTime() {
        return homeworkStartTime;
    }

    public void setHomeworkStartTime(long homeworkStartTime) {
        this.homeworkStartTime = homeworkStartTime;
    }

    public long getHomeworkEndTime() {
        return homeworkEndTime;
    }

    public void setHomeworkEndTime(long homeworkEndTime) {
        this.homeworkEndTime = homeworkEndTime;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isShowLock() {
        return showLock;
    }

    public void setShowLock(boolean showLock) {
        this.showLock = showLock;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public boolean isLastRead() {
        return lastRead;
    }

    public void setLastRead(boolean lastRead) {
        this.lastRead = lastRead;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isDisableDownload() {
        return disableDownload;
    }

    public void setDisableDownload(boolean disableDownload) {
        this.disableDownload = disableDownload;
    }

    public boolean isShowPlus() {
        return showPlus;
    }

    public void setShowPlus(boolean showPlus) {
        this.showPlus = showPlus;
    }

    public List<FileCommon> getChildren() {
        return children;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show up through
     * getChildren.
     */
    public void setChildren(List<FileCommon> children) {
        this.children = children;
    }

    public List<FileCommon> getRecordFiles() {
        return recordFiles;
    }

    public void setRecordFiles(List<FileCommon> recordFiles) {
        this.recordFiles = recordFiles;
    }

    public int getPdfConvertPages() {
        return pdfConvertPages;
    }

    public void setPdfConvertPages(int pdfConvertPages) {
        this.pdfConvertPages = pdfConvertPages;
    }

    /**
     * Delegates to FileType.isDir, so only type 0 is a folder and any other code, even an unknown
     * one, counts as a file through isFile.
     */
    public boolean isDir() {
        return FileType.isDir(type);
    }

    public boolean isFile() {
        return !isDir();
    }

    /** An organisation file (the doc center's lists): name, type and id. */
    public FileCommon(String name, int type, String _id) {
        // Only name, type and _id are set here; needStudy stays true, numbers stay 0, booleans
        // false and every other reference null.
        this.name = name;
        this.type = type;
        this._id = _id;
    }

    /**
     * Declaring the three-argument constructor removes Java's implicit no-argument one, so without
     * this one new FileCommon() would not compile.
     */
    public FileCommon() {
    }

    /** Fields of the doc center's organisation files. */
    private int encryptStatus;
    private int orgId;
    private int pptConvertType;
    private int taskNum;
    private int fileCount;
    /**
     * Held apart from createTime: neither is copied into the other, so a list fills only one of
     * them.
     */
    private long createAt;
    private long updateTime;
    private String createdBy;
    private String originId;

    public int getEncryptStatus() {
        return encryptStatus;
    }

    public void setEncryptStatus(int encryptStatus) {
        this.encryptStatus = encryptStatus;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public int getPptConvertType() {
        return pptConvertType;
    }

    public void setPptConvertType(int pptConvertType) {
        this.pptConvertType = pptConvertType;
    }

    public int getTaskNum() {
        return taskNum;
    }

    public void setTaskNum(int taskNum) {
        this.taskNum = taskNum;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getOriginId() {
        return originId;
    }

    public void setOriginId(String originId) {
        this.originId = originId;
    }

    public boolean isVideo() {
        // True for codes 2, 6 and 20 alone, whatever subType is: type 20 gives true, type 8
        // (audio) false.
        return type == 2 || type == 6 || type == 20;
    }

    public boolean isMiniBook() {
        // && binds tighter than ||, so this means type 5, or type 3 to 5 with subType 2: type 3
        // with subType 2 gives true, type 3 with subType 0 false.
        return type == 5 || FileType.isWk(type) && subType == 2;
    }

    /** A micro lesson (not a mini book). */
    public boolean isMini() {
        // Excluding what isMiniBook accepts means that for types 3 and 4 exactly one of isMini and
        // isMiniBook holds, while type 5 is never a micro lesson.
        return (type == 3 || type == 4) && !isMiniBook();
    }

    public boolean isHistory() {
        // Only code 7 counts; genFrom 102, tested in FileGenFrom, is a separate mark and is not
        // consulted here.
        return type == 7;
    }

    public boolean isHomework() {
        // Only code 9 counts; homeworkStatus and the homework times are not consulted.
        return type == 9;
    }

    public boolean isAiBook() {
        return aiStatus == 2;
    }

    public boolean isPPT() {
        // location is preferred over name; when both are null the test is false rather than
        // throwing.
        String file = location != null ? location : name;
        // Lower-casing makes the match case-insensitive: 'Deck.PPTX' passes, while 'deck.pptm' or
        // a bare 'ppt' without the dot does not.
        return file != null && (file.toLowerCase().endsWith(".ppt") || file.toLowerCase().endsWith(".pptx"));
    }
}
