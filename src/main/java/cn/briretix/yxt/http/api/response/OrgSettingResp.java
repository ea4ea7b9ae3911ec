/*
 * Organization settings as returned by the server, with most feature switches packed into int bit
 * masks such as _base, _content, _mall, _liveClass, orgOption, classOption, group and the share
 * options, each read by a small accessor that tests one bit. The constructor seeds defaults for
 * upimeTeacherTool and courseShowSetting, which survive when a parser that calls this constructor
 * finds no value for them. Nearly every accessor is a pure read of one field; enableSdkLocalFile
 * alone first defers to SdkOrgConfigUtil, and getHost falls back to EnvUtil when web is empty.
 */
package cn.briretix.yxt.http.api.response;

import android.net.Uri;
import android.text.TextUtils;

import cn.briretix.yxt.http.util.EnvUtil;
import cn.briretix.yxt.http.util.orgsetting.SdkOrgConfigUtil;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrgSettingResp {
    /**
     * Defaults: 127 sets the low seven bits of upimeTeacherTool, covering all five tool bits
     * listed at that field, and 3 sets bits 0x01 and 0x02 of courseShowSetting, so
     * enableShowTaskCount and enableShowDirDuration start true while the other course display
     * checks start false.
     */
    public OrgSettingResp() {
        /* 默认开启升级模块 */
        upimeTeacherTool = 127;
        courseShowSetting = 3;
    }

    /** 组织ID */
    public int orgId;

    /** web根地址 */
    public String web;

    /** 扩展配置 */
    public int orgOption;

    /** 拉去直播历史记录时间范围参数 */
    public int liveRecordExpireTime;

    /** 教师端扩展功能 */
    public int _base;

    /** 学习内容设置 */
    public int _content;

    /** 电商相关配置 */
    public int _mall;

    /** liveClassOption 开关align（根据位置设置开关） */
    public int _liveClass;

    /** 支付提供商列表 */
    public List<String> payProvider;

    /**
     * 提前进入直播间配置
     */
    public EnterLiveclassEarly enterLiveclassEarly;

    /**
     * 水印样式
     */
    public InnerWaterMarkStyle innerWaterMarkStyle;

    /**
     * 班级扩展配置
     */
    public int classOption;

    /**
     * Returns the deprecated videoISP string unchanged; it does not look at videoProvide.
     */
    public String getUploadMode() {
        return videoISP;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing OrgSettingResp; holds an
     * enable switch plus one early-entry time per role.
     */
    public class EnterLiveclassEarly {
        /** 是否启用 */
        public boolean enable;
        /** 老师提前进入时间 */
        public int teacher;
        /** 学生提前进入时间 */
        public int student;
        /** 助教提前进入时间 */
        public int assistant;
        /** 管理员提前进入时间 */
        public int admin;
    }

    /**
     * SdkClientConfig reuses this type for its own innerWaterMarkStyle field.
     */
    public class InnerWaterMarkStyle {
        /**
         * 水印样式
         * 0紧密-显示个人信息
         * 1紧密- 显示账号
         * 2稀疏 -显示个人信息
         * 3稀疏- 显示账号
         */
        public int type;

        /** 水印字体大小 */
        public int size;

        /** 水印透明度 */
        public double depth;

        /**
         * Example: type 1, size 12, depth 0.5 gives InnerWaterMarkStyle{type=1, size=12,
         * depth=0.5}.
         */
        @Override
        public String toString() {
            return "InnerWaterMarkStyle{" +
                    "type=" + type +
                    ", size=" + size +
                    ", depth=" + depth +
                    '}';
        }
    }

    /** 年级分数配置 */
    public class GradeScoreConfig {
        /**
         * Items of gradeScoreConfig, each pairing a grade string with an int score.
         */
        public String grade;
        public int score;
    }

    /** 资源观看次数限制 */
    public class LimitSourceWatchTimes {
        public boolean enable;
        public int times;
        public int type;
        public int validWatchDuration;
    }

    /** 机构主题 */
    public class Theme {
        public String _id;
        public String banner;
        public int color;
        public String text;
    }

    public boolean isForEverEffective() {
        // -1 is the only value treated as never expiring; 0 or any positive number returns false.
        return liveRecordExpireTime == -1;
    }

    public boolean isDisableTeacherCreateClass() {
        // Bit 4 of _base, value 16; for example _base = 48 (32 + 16) returns true.
        return (_base & (1 << 4)) != 0;
    }

    public boolean isDisableQa() {
        // Bit 7 (128) of _content; the nearby _content checks each test a different single bit, so
        // one _content value answers all of them at once.
        return (_content & (1 << 7)) != 0;
    }

    public boolean isDisableWkT() {
        // Bits 4, 3 and 2 of _content back these three checks.
        return (_content & (1 << 4)) != 0;
    }

    public boolean isDisableWk() {
        return (_content & (1 << 3)) != 0;
    }

    public boolean isDisableWeikeM() {
        return (_content & (1 << 2)) != 0;
    }

    //是否支持电商
    public boolean isEnableMall(){
        // Inverted test: true while bit 9 (512) of _mall is clear, so the default 0 means the mall
        // is enabled and 512 turns it off.
        return (_mall & (1 << 9)) == 0;
    }

    // 是否允许作业复评
    public boolean getEnableZuoyeRevise() {
        // Bit 21 of _content; revision stays off unless the server sets that bit.
        return (_content & (1 << 21)) != 0;
    }

    public boolean isShowSS() {
        // Bits 15, 16 and 10 of _base drive this check and the two phone checks below.
        return (_base & (1<<15)) != 0;
    }

    public boolean getShowPhone() {
        return (_base & (1<<16)) != 0;
    }

    public boolean getShowPhoneT() {
        return (_base & (1 << 10)) != 0;
    }

    public boolean getShowZY() {
        return (_content & (1<<14)) != 0;
    }

    public boolean getShowZYJ() {
        return (_content & (1<<12)) != 0;
    }

    public boolean getShowZW() {
        return (_content & (1<<8)) != 0;
    }

    public boolean isDisableLiveclass() {
        // Bit 9 (512) of _liveClass; bits 0 and 1 below cover the two record switches.
        return (_liveClass & (1 << 9)) != 0;
    }

    public boolean getDisableRecordS() {
        return (_liveClass & (1)) != 0;
    }

    public boolean getDisableRecordT() {
        return (_liveClass & (1 << 1)) != 0;
    }

    public boolean getDisableAssistantHistory() {
        // Inverted like isEnableMall: true when bit 0 of liveclassRecordOption is clear, so the
        // default 0 returns true and 1 returns false.
        return (liveclassRecordOption & (1)) == 0;
    }

    public boolean getEnableZyVideo() {
        return (_content & (1 << 13)) != 0;
    }

    // 是否启用学生端姓名编辑
    public boolean getEnableStudentEditName() {
        // studentInfoEditOptions uses bits 0 to 8, one per field; e.g. 384 (256 + 128) enables
        // name and nickname editing and nothing else.
        return (studentInfoEditOptions & (1 << 7)) != 0;
    }

    // 是否启用学生端昵称编辑
    public boolean getEnableStudentEditNickName() {
        return (studentInfoEditOptions & (1 << 8)) != 0;
    }

    // 是否启用学生端头像编辑
    public boolean getEnableStudentEditAvatar() {
        return (studentInfoEditOptions & (1 << 6)) != 0;
    }

    // 是否启用学生端年级编辑
    public boolean getEnableStudentEditGrade() {
        return (studentInfoEditOptions & (1 << 5)) != 0;
    }

    // 是否启用学生端学校编辑
    public boolean getEnableStudentEditSchool() {
        return (studentInfoEditOptions & (1 << 4)) != 0;
    }

    // 是否启用学生端电话编辑
    public boolean getEnableStudentEditPhone() {
        return (studentInfoEditOptions & (1 << 3)) != 0;
    }

    // 是否启用学生端邮箱编辑
    public boolean getEnableStudentEditEmail() {
        return (studentInfoEditOptions & (1 << 2)) != 0;
    }

    // 是否启用学生端地区编辑
    public boolean getEnableStudentEditArea() {
        return (studentInfoEditOptions & (1 << 1)) != 0;
    }

    // 是否启用学生端家庭住址编辑
    public boolean getEnableStudentEditHome() {
        return (studentInfoEditOptions & (1 << 0)) != 0;
    }

    // 是否启用教师端姓名编辑
    public boolean getEnableTeacherEditName() {
        // Teacher edit rights live in _base bits 26 and 27, not in studentInfoEditOptions.
        return (_base & (1 << 26)) != 0;
    }
    // 是否启用教师端头像编辑
    public boolean getEnableTeacherEditAvatar() {
        return (_base & (1 << 27)) != 0;
    }

    public boolean getEnableClassIconTag() {
        return (_liveClass & (1 << 8)) != 0;
    }

    public boolean getFileOpenType() {
        // Returns whether bit 19 (524288) of _base is set.
        return (_base & (1<<19)) != 0;
    }


    public boolean getTeaching() {
        return (_base & (1<<6)) != 0;
    }

    public boolean getSupportCast() {
        return (_liveClass & (1 << 13)) != 0;
    }

    public boolean getSupportZyPigaiOcr() {
        return (_content & (1<<18)) != 0;
    }

    public List<String> getPayProvider() {
        return payProvider;
    }

    /** 是否支持添加和展示水印信息 */
    public boolean isSupportedWatherMark() {
        return (_base & (1 << 13)) != 0;
    }

    /**
     * 平台的助教不能发消息
     */
    public boolean sendMsgByAssistant() {
        // True when bit 5 (32) of _liveClass is set; sendMsgByTeacher reads bit 6 (64) the same
        // way.
        return (_liveClass & (1 << 5)) != 0;
    }

    /**
     * 平台的教师不能发消息
     */
    public boolean sendMsgByTeacher() {
        return (_liveClass & (1 << 6)) != 0;
    }

    public boolean isEnableQuiz() {
        return (_content & (1<<24)) != 0;
    }

    public boolean isEnableZyCourse() {
        return (_content & (1<<25)) != 0;
    }

    public boolean isEnableAIRecognizeExamPaper() {
        // Unlike most checks here, reads a plain boolean field rather than a bit.
        return enableAIRecognizeExamPaper;
    }

    public boolean isSupportWisdomClass(){
        // Bit 0 of classOption; isSupportRecordClass reads bit 4 (16) of the same field.
        return (classOption&1) != 0;
    }

    public boolean isSupportAudioClass() {
        // Audio, video and teacher support are bits 17, 16 and 18 of _liveClass.
        return (_liveClass & (1 << 17)) != 0;
    }

    public boolean isSupportVideoClass() {
        return (_liveClass & (1 << 16)) != 0;
    }

    public boolean isSupportTeacher() {
        return (_liveClass & (1 << 18)) != 0;
    }

    public boolean isSupportRecordAvator(){
        return (_liveClass & (1 << 4)) != 0;
    }

    public boolean isSupportRecordClass(){
        return (classOption & (1 << 4)) != 0;
    }



    /** 教师不允许创建标签 */
    public boolean isDisableCreateTag() {
        return (_base & (1 << 7)) != 0;
    }

    /** 是否切换到web */
    public boolean switchToWeb() {
        return (_liveClass & (1 << 19)) != 0;
    }

    public boolean enableAppshouke() {
        return (_liveClass & (1 << 20)) != 0;
    }

    //支持学生下载课件
    public boolean enableStudentDownload() {
        return (_base & (1 << 20)) != 0;
    }

    // 机构是否启用考试中心功能
    public boolean enableTestCenter() {
        return (_base & (1 << 21)) != 0;
    }

    // 机构是否启用学生端设备管理功能
    public boolean enableStudentDeviceManage() {
        return (_base & (1 << 22)) != 0;
    }

    // 机构是否启用教师端设备管理功能
    public boolean enableTeacherDeviceManage() {
        return (_base & (1 << 23)) != 0;
    }

    // 机构是否启用咨询中心(推广码)功能
    public boolean enableConsultantQr() {
        return (_base & (1 << 28)) != 0;
    }

    // 禁用录屏上课功能
    public boolean isDisableRecordScreen() {
        // Bit 0 of orgOption; isDisableSnapshot reads bit 4 (16).
        return (orgOption & (1 << 0)) != 0;
    }

    // 禁用截屏功能
    public boolean isDisableSnapshot() {
        return (orgOption & (1 << 4)) != 0;
    }

    // 禁用退出班级功能
    public boolean enableExitedClass() {
        return (_content & (1 << 27)) != 0;
    }

    // 直播开关
    public boolean enableLive() {
        return (_liveClass & (1 << 12)) != 0;
    }

    /**
     * 是否开启教师班级本地文件
    */
    public boolean enableSdkLocalFile() {
        // When the SDK is in use the answer comes only from SdkOrgConfigUtil and _liveClass is
        // ignored; otherwise bit 28 of _liveClass decides.
        if (SdkOrgConfigUtil.isUseSdk()) {
            return SdkOrgConfigUtil.isEnableSdkLocalFile();
        }

        return (_liveClass & (1 << 28)) != 0;
    }

    // 强制布课详情页为答疑布课
    public boolean enableQACourseOption() {
        return (_content & (1 << 30)) != 0;
    }

    // 强制学生群离开功能
    //1<<0，多老师
    //1<<1，课程
    //1<<2，作业
    //1<<3，答疑
    //1<<4，考试
    public int group;
    /**
     * Bits follow the list above; e.g. group = 5 (1 + 4) enables multi-teacher and homework but
     * not course, QA or exam.
     */
    public boolean enableMultiTeacher() {
        return (group & (1 << 0)) != 0;
    }
    public boolean enableCourseQuitClass() {
        return (group & (1 << 1)) != 0;
    }
    public boolean enableHomeworkQuitClass() {
        return (group & (1 << 2)) != 0;
    }
    public boolean enableQaQuitClass() {
        return (group & (1 << 3)) != 0;
    }
    public boolean enableExamQuitClass() {
        return (group & (1 << 4)) != 0;
    }

    // 教师端是否开启画笔
    public boolean enableHilighter() {
        return (_liveClass & (1 << 29)) != 0;
    }

    // 教师端是否开启缓存
    public boolean enableLocalCache() {
        return (_content & (1 << 29)) != 0;
    }

    // 隐藏直播回放历史记录
    public boolean isHideWatchLiveHisMode() {
        return (_base & (1<< 29)) != 0;
    }

    /** 安卓端实验室配置 */
    public int androidLabOption;

    /** 显示实验室页面 */
    public boolean showSettingLab() {
        // Bit 0 of androidLabOption shows the lab page; labNewLiveOpen reads bit 1 (2).
        return (androidLabOption & 1) != 0;
    }

    /** 课程开启新直播，用于实验室 */
    public boolean labNewLiveOpen() {
        return (androidLabOption & (1 << 1)) != 0;
    }

    /**
     * 学生是否可查看黑板
     */
    public boolean enableStudentCheckBoard() {
        // Bit 1 of liveclassRecordOption, i.e. value 2 as its field note says; bit 0 feeds
        // getDisableAssistantHistory instead.
        return (liveclassRecordOption & (1 << 1)) != 0;
    }

    /** 教师分享内容配置 */
    public int teacherShareContent;

    /** 教师分享方式配置 */
    public int teacherShareMethod;

    /** 教师为其他用户分享的权限 */
    public int teacherShareOtherPower;

    /** 助教分享内容配置 */
    public int assistantShareContent;

    /** 助教分享方式配置 */
    public int assistantShareMethod;

    /** 支持分享历史班级 */
    public boolean enableTeacherShareHistoryClasses() {
        // Share content bits run 0x01 to 0x10, one per item; e.g. teacherShareContent = 0x05
        // allows history classes and courses only.
        return (teacherShareContent & 0x01) != 0;
    }

    /** 支持分享微课 */
    public boolean enableTeacherShareMiniCourse() {
        return (teacherShareContent & 0x02) != 0;
    }

    /** 支持分享课程 */
    public boolean enableTeacherShareCourse() {
        return (teacherShareContent & 0x04) != 0;
    }

    /** 支持分享作业 */
    public boolean enableTeacherShareHomework() {
        return (teacherShareContent & 0x08) != 0;
    }

    /** 支持分享推广码 */
    public boolean enableTeacherShareTutor() {
        return (teacherShareContent & 0x10) != 0;
    }

    /** 支持通过电话号码查找 */
    public boolean enableTeacherShareMethodPhone() {
        // In teacherShareMethod, bit 0x01 is phone lookup and 0x02 the second lookup method.
        return (teacherShareMethod & 0x01) != 0;
    }

    /** 支持通过微信号查找 */
    public boolean enableTeacherShareMethodWechat() {
        return (teacherShareMethod & 0x02) != 0;
    }

    /** 支持为其他用户分享历史班级 */
    public boolean enableTeacherShareOtherPowerHistoryClasses() {
        return (teacherShareOtherPower & 0x01) != 0;
    }

    /** 支持分享历史班级 */
    public boolean enableAssistantShareHistoryClasses() {
        // Assistant checks use the same bit layout as the teacher ones, read from the assistant
        // share fields.
        return (assistantShareContent & 0x01) != 0;
    }

    /** 支持分享微课 */
    public boolean enableAssistantShareMiniCourse() {
        return (assistantShareContent & 0x02) != 0;
    }

    /** 支持分享课程 */
    public boolean enableAssistantShareCourse() {
        return (assistantShareContent & 0x04) != 0;
    }

    /** 支持分享作业 */
    public boolean enableAssistantShareHomework() {
        return (assistantShareContent & 0x08) != 0;
    }

    /** 支持分享推广码 */
    public boolean enableAssistantShareTutor() {
        return (assistantShareContent & 0x10) != 0;
    }

    /** 支持通过电话号码查找 */
    public boolean enableAssistantShareMethodPhone() {
        return (assistantShareMethod & 0x01) != 0;
    }

    /** 支持通过微信号查找 */
    public boolean enableAssistantShareMethodWechat() {
        return (assistantShareMethod & 0x02) != 0;
    }

    /** 支持为其他用户分享历史班级 */
    public boolean enableAssistantShareOtherPowerHistoryClasses() {
        // Reads assistantShareOtherPower, declared further down with the other fields; only bit
        // 0x01 is tested.
        return (assistantShareOtherPower & 0x01) != 0;
    }

    /** liveclassRecordOption & 2 用来确定直播间学生是否可以查看黑板数据 */
    public int liveclassRecordOption;

    /** 学生信息编辑的开关配置  禁用状态0
     * 控制学生App端：
     * 姓名 1 << 7
     * 昵称 1 << 8
     * 头像 1 << 6
     * 年级 1 << 5
     * 学校 1 << 4
     * 电话号 1 << 3
     * 邮箱 1 << 2
     * 地区 1 << 1
     * 家庭住址 1 << 0
    */
    public int studentInfoEditOptions;

    /** 清晰度设置 */
    public int sharpnessSetting;

    /** d_rulerSync:
     * 0:默认情况，区分H5，兼容PC和H5，SDK没有用笔的取消该状态
     * 1｜2:只区分PC,兼容SDK,H5直播间没有用笔的取消该状态
     * 3：区分C，不区分H5，H5直播间没有用笔的取消该状态
     * 4：不区分H5，SDK也没有用笔，通过红叉修改其宽度
     * */
    @SerializedName("d_rulerSync")
    public int rulerSync;

    //d_enableObjectEraser:【彩页】橡皮擦功能, 1开 0关
    @SerializedName("d_enableObjectEraser")
    public int enableObjectEraser;

    public boolean enableAIService;

    /** AI 识别试卷开关 */
    public boolean enableAIRecognizeExamPaper;

    /**
     * 允许教师安卓端发送消息.
     */
    public boolean enableTeacherSendMsg;

    /**
     * 允许助教安卓端发送消息.
     */
    public boolean enableAssistantSendMsg;

    /** 组合团购的课程是否允许外部也可以购买 */
    public boolean enableComboPackage;

    /**
     * 机构手录课程 课程开放级别 无效
     */
    public boolean enableRecordWithNoWrite;

    /**
     * 机构学生手机阅卷开关
     */
    @SerializedName("d_dimension")
    public String dimension;


    /** 老师成长-学生加个性化周报  */
    public Boolean enableStudentWeekly;

    /* 彩页 true表示支持 */
    public boolean androidMigrate;

    /* 彩页 升级提示语 */
    public String androidMigrateTip;

    /**
     * Read only by getUploadMode; videoProvide is the separate field compared against the
     * constants below.
     */
    @Deprecated
    public String videoISP;
    public static final String VIDEO_PROVIDE_POLYV = "polyv";
    public static final String VIDEO_PROVIDE_OSS = "ossvideo";
    /**
     * Holds the video provider string; VIDEO_PROVIDE_POLYV and VIDEO_PROVIDE_OSS name the two
     * values its note lists.
     */
    public String videoProvide;// 点播接口，polyv：保利威，ossvideo：oss

    /** 客户端消息中心 */
    public boolean enableClientMessageCenter;

    public String getHost() {
        // TextUtils.isEmpty treats null and empty alike, so both fall back to the main API host;
        // otherwise only the host part of web is returned, and a web value without a scheme parses
        // to a null host, which is returned as is.
        if (!TextUtils.isEmpty(web)) {
            return Uri.parse(web).getHost();
        }
        return EnvUtil.getMainApiHost();
    }

    /** 课程用户学习统计设置, 具体属性对应如下
     * 00001, 及0x1,  任务统计
     * 00010 及 0x2, 资料时长
     * 00100及0x4, 《学习数》
     * 01000及0x8, 《购买数》
     */
    public int courseShowSetting;

    public boolean enableShowTaskCount() {
        // courseShowSetting bits 0x01 to 0x10 feed these five checks; with the constructor default
        // 3, only this check and enableShowDirDuration are true.
        return (courseShowSetting & 0x01) != 0;
    }

    public boolean enableShowDirDuration() {
        return (courseShowSetting & 0x02) != 0;
    }

    public boolean enableShowStudyCount() {
        return (courseShowSetting & 0x04) != 0;
    }

    public boolean enableShowPurchaseCount() {
        return (courseShowSetting & 0x08) != 0;
    }

    /**
     * Tests 0x10 (16), which the default 3 leaves clear.
     */
    public boolean enableShowCoverProgress() {
        return (courseShowSetting & 0x10) != 0;
    }

    /**
     * [教师]升级引导页
     * 00001：老师答疑入口
     * 00010：白板存储空间
     * 00100：上课授权码
     * 01000：我的奖学金
     * 10000：大咖说
     * 7: 开启
     * 0：关闭
     */
    public int upimeTeacherTool;

    /**
     * 助教为其他用户分享的权限
     */
    public int assistantShareOtherPower;

    public boolean enableOpenLocation;

    public boolean enableAppStore;

    /** 小窗显示开关 */
    public boolean enableSmallWindowDisplay;

    /** 年级分数配置 */
    public List<GradeScoreConfig> gradeScoreConfig;

    /** 助教端隐藏的班级模块 */
    public int hiddenAssistantGroupModule;

    /** 教师端隐藏的班级模块 */
    public int hiddenTeacherGroupModule;

    /** 隐藏直播间班级信息 */
    public boolean hideLiveclassGroupInfo;

    /** 课件页面跟踪开关 */
    public boolean isCoursewarePageTrackingEnabled;

    /** 资源观看次数限制 */
    public LimitSourceWatchTimes limitSourceWatchTimes;

    /** 禁止录屏列表 */
    public List<String> mForbidScreenRecords;

    public boolean manyDeliverGood;

    /** 是否使用公共大直播新聊天消息 */
    public boolean sepLiveMsg;

    /** 机构主题 */
    public Theme theme;

    /** 以 0/1 返回 enableRecordWithNoWrite */
    public int enableRecordWithNoWrite() {
        // The method shares its name with the field, which Java allows; true maps to 1 and false
        // to 0.
        return enableRecordWithNoWrite ? 1 : 0;
    }

    /**
     * These getters return their boolean fields as is; a field left unset is false, Java's
     * default.
     */
    public boolean isEnableAIService() {
        return enableAIService;
    }

    public boolean enableTeacherSendMsg() {
        return enableTeacherSendMsg;
    }

    public boolean enableAssistantSendMsg() {
        return enableAssistantSendMsg;
    }

    public boolean enableComboPackage() {
        return enableComboPackage;
    }
}
