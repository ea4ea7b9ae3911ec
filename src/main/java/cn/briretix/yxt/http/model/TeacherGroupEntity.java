/*
 * Data object for a class group, filled by Gson from backend JSON and cloneable. Most members are
 * plain getters and setters. The logic sits in two places. The time checks take
 * activeStartMs/activeEndMs and fall back to beginTime/endTime when those are 0. The other place
 * is the bit tests on groupSetting. isNotStart and isEnd compare against buildClassTime, which
 * must be set before calling them, while isValid compares against the current clock.
 */
package cn.briretix.yxt.http.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TeacherGroupEntity implements Serializable, Cloneable {
    /** 营销班 */
    public static final int FLAG_SERVICE = 1;
    /** 非营销班 */
    public static final int FLAG_NORMAL = 2;

    /**
     * 群设置的内容 ，分开设置 1111 对应自定义分类排序 1110 对应分类类型排序 第一位是0 表示使用默认的群管理设置 第一位是1表示对应的个性化群设置 个性化群设置情况是：
     */

    /**
     * 第一位 表示是否设置自定义分类的名称排序
     */
    private static final int GROUP_SETTING_CUSTOM_SORT = 1 << 0;
    /**
     * 第二位是 表示是否设置分类类型排序
     */
    private static final int GROUP_SETTING_SORT_TYPE = 1 << 1;
    /**
     * 第三位表示是否单独设置 老师删除学生的权限
     */
    private static final int GROUP_SETTING_REMOVE_GROUP_STUDENT = 1 << 2;
    /**
     * 第六位是 老师添加学生的权限，0是 默认的学校管理设置 1 的话表示使用个性化的设置
     */
    private static final int GROUP_SETTING_ADD_GROUP_STUDENT = 1 << 5;

    /**
     * End of the active period in ms, compared to the clock in isValid and to buildClassTime in
     * isEnd; 0 means unset, and those methods then use endTime instead.
     */
    private long activeEndMs;
    /**
     * Starts at -1 rather than 0, so an instance whose data never sets it reads -1.
     */
    private int active = -1;
    /**
     * Fallback start, read by isNotStart and getClassStartTime only when activeStartMs is 0.
     */
    private long beginTime;
    private int leftQuestionTotal;

    private int questionTotal;

    private int submitTotal;

    /**
     * 班级备注名称
     */
    private String groupAlias = "";

    private int questionAskedToday;

    private int textNum;

    private int questionAskedTotal;
    private int siteId;
    /**
     * Gson fills this from either the key sCount or userCount, but always writes it out as sCount.
     */
    @SerializedName(value = "sCount", alternate = {"userCount"})
    private int sCount;//用户数量
    private int teacherId;
    private int createrId;
    private String teacherName;
    /**
     * group_setting : 0
     * 班级设置
     */
    @SerializedName("group_setting")
    private int groupSetting = 0;

    public int getTextNum() {
        return textNum;
    }

    public void setTextNum(int textNum) {
        this.textNum = textNum;
    }

    /**
     * Returns the field itself, not a copy, so changing the list changes this object; null until
     * something assigns it.
     */
    public List<String> getUsernames() {
        return usernames;
    }

    private List<String> usernames;
    private String updateAt;
    private int questionPerDay;
    private int questionAskedThisWeek;
    /**
     * Defaults to -1 like active, so an unset value reads -1 rather than 0.
     */
    private int questionPerWeek = -1;
    private long createTime;
    private String groupRemarks;
    private String groupName;
    //后台返回的是serviceFlag:1 营销群   serviceFlag = 2 正常课
    private int serviceFlag;
    /**
     * Start of the active period in ms; 0 means unset, and the start-time methods then use
     * beginTime.
     */
    private long activeStartMs;// 起始时间
    /**
     * 是否开启插班生功能 班级的一个配置项
     */
    private int enableJoinNew;
    /**
     * 插班生是否开启试用 班级的某个属性 只用于客户端展示 具体功能的通过上面的字段 enableJoinNew
     */
    private int trialNew;

    private int questionNum;

    private int assistantId;

    private String createAt;

    private int id;

    private int orgId;

    private int isCanJoin;

    private int isTop;
    /**
     * qa_num
     * 答疑号
     */
    private int qaNum;

    public int getQaNum() {
        return qaNum;
    }

    public int getIsCanJoin() {
        return isCanJoin;
    }

    public void setIsCanJoin(int isCanJoin) {
        this.isCanJoin = isCanJoin;
    }

    public void setQaNum(int qaNum) {
        this.qaNum = qaNum;
    }

    public int getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(int questionNum) {
        this.questionNum = questionNum;
    }

    public int getAssistantId() {
        return assistantId;
    }

    public void setAssistantId(int assistantId) {
        this.assistantId = assistantId;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupRemarks() {
        return groupRemarks;
    }

    public void setGroupRemarks(String groupRemarks) {
        this.groupRemarks = groupRemarks;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public int getQuestionPerDay() {
        return questionPerDay;
    }

    public void setQuestionPerDay(int questionPerDay) {
        this.questionPerDay = questionPerDay;
    }

    public int getQuestionAskedThisWeek() {
        return questionAskedThisWeek;
    }

    public void setQuestionAskedThisWeek(int questionAskedThisWeek) {
        this.questionAskedThisWeek = questionAskedThisWeek;
    }

    public int getQuestionPerWeek() {
        return questionPerWeek;
    }

    public void setQuestionPerWeek(int questionPerWeek) {
        this.questionPerWeek = questionPerWeek;
    }


    public int getLeftQuestionTotal() {
        return leftQuestionTotal;
    }

    public void setLeftQuestionTotal(int leftQuestionTotal) {
        this.leftQuestionTotal = leftQuestionTotal;
    }

    public int getQuestionTotal() {
        return questionTotal;
    }

    public void setQuestionTotal(int questionTotal) {
        this.questionTotal = questionTotal;
    }

    public int getSubmitTotal() {
        return submitTotal;
    }

    public void setSubmitTotal(int submitTotal) {
        this.submitTotal = submitTotal;
    }

    public int getQuestionAskedToday() {
        return questionAskedToday;
    }

    public void setQuestionAskedToday(int questionAskedToday) {
        this.questionAskedToday = questionAskedToday;
    }

    public int getQuestionAskedTotal() {
        return questionAskedTotal;
    }


    public void setQuestionAskedTotal(int questionAskedTotal) {
        this.questionAskedTotal = questionAskedTotal;
    }

    public int getSCount() {
        return sCount;
    }

    public void setSCount(int sCount) {
        this.sCount = sCount;
    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    public int getCreaterId() {
        return createrId;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }


    public long getActiveStartMs() {
        return activeStartMs;
    }

    public void setActiveStartMs(long activeStartMs) {
        this.activeStartMs = activeStartMs;
    }

    public long getActiveEndMs() {
        return activeEndMs;
    }

    public void setActiveEndMs(long activeEndMs) {
        this.activeEndMs = activeEndMs;
    }

    public int getEnableJoinNew() {
        return enableJoinNew;
    }

    public void setEnableJoinNew(int enableJoinNew) {
        this.enableJoinNew = enableJoinNew;
    }

    public int getTrialNew() {
        return trialNew;
    }

    public void setTrialNew(int trialNew) {
        this.trialNew = trialNew;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    /**
     * Takes activeEndMs, or endTime when that is 0, and is true only while that end is strictly
     * later than now; with both unset the test is 0 > now, so false.
     */
    public boolean isValid() {
        long endTime = activeEndMs;
        if (endTime == 0){
            endTime = this.endTime;
        }
        return endTime > System.currentTimeMillis();
    }

    // 大致构建班级时间
    public long buildClassTime;

    public long getBuildClassTime() {
        return buildClassTime;
    }

    public void setBuildClassTime(long buildClassTime) {
        this.buildClassTime = buildClassTime;
    }

    public String getGroupAlias() {
        return groupAlias;
    }

    public void setGroupAlias(String groupAlias) {
        this.groupAlias = groupAlias;
    }

    /**
     * Takes activeStartMs, or beginTime when that is 0, and checks it against buildClassTime, not
     * the clock; e.g. start 2000 with buildClassTime 1500 gives true, and with buildClassTime left
     * at 0 any positive start counts as not started.
     */
    public boolean isNotStart() {
        long startMs = activeStartMs;
        if (startMs == 0){
            startMs = beginTime;
        }
        return startMs > buildClassTime;
    }
    /**
     * Same fallback to endTime; true only when the end is strictly before buildClassTime, so an
     * end equal to it is not yet ended, and with buildClassTime 0 no positive end ever counts as
     * ended.
     */
    public boolean isEnd() {
        long endMs = activeEndMs;
        if (endMs == 0){
            endMs = endTime;
        }
        return endMs < buildClassTime;
    }

    /**
     * Returns the same end value that isValid and isEnd test: activeEndMs, or endTime when that is
     * 0.
     */
    public long getClassEndTime() {
        if (activeEndMs == 0) {
            return endTime;
        }
        return activeEndMs;
    }

    /**
     * Start counterpart of getClassEndTime, giving the value isNotStart compares.
     */
    public long getClassStartTime() {
        if (activeStartMs == 0) {
            return beginTime;
        }
        return activeStartMs;
    }

    /**
     * Any positive isTop gives true; 0 and negative values give false.
     */
    public boolean isTop() {
        return this.isTop > 0;
    }

    /**
     * True only for serviceFlag 1; 2 and the unset default 0 both give false.
     */
    public boolean isServiceGroup() {
         return serviceFlag == FLAG_SERVICE;
    }

    public int getServiceFlag() {
        return serviceFlag;
    }

    public void setServiceFlag(int serviceFlag) {
        this.serviceFlag = serviceFlag;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    /**
     * Declared down here but read by isValid, isEnd and getClassEndTime as the fallback when
     * activeEndMs is 0.
     */
    private long endTime;

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Tests bit 1<<2 (value 4) of groupSetting; e.g. groupSetting 5 is binary 101, so 5 & 4 = 4
     * and the result is true.
     */
    public boolean enableGroupSettingRemoveStudent() {
        return (groupSetting & GROUP_SETTING_REMOVE_GROUP_STUDENT) != 0;
    }

    /**
     * Tests bit 1<<5 (value 32); e.g. groupSetting 36 gives 36 & 32 = 32, true, while 4 gives 0,
     * false.
     */
    public boolean enableGroupSettingAddStudent() {
        return (groupSetting & GROUP_SETTING_ADD_GROUP_STUDENT) != 0;
    }

    /**
     * Shallow copy from Object.clone: primitive and String fields are copied by value, but both
     * copies share one usernames list, so changing it through one shows in the other.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
