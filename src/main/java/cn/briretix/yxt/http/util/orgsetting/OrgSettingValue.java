/*
 * Constants for organisation and feature switches, almost all single-bit int masks that select one
 * bit of an integer settings word, as in (word & mask) != 0. Many names share one bit, with more
 * than ten equal to 1<<4. A mask therefore means something only together with the word it is
 * applied to. Inline comments note where a set bit means off rather than on; the mask value itself
 * does not say.
 */
package cn.briretix.yxt.http.util.orgsetting;

public class OrgSettingValue {
    /**
     * 1<<4 = 16, the same bit as enableRecordClass, ENABLE_SNAP_SHOT, disable_weike_teacher and
     * others below.
     */
    public static final int disableteacher_create_class = 1<<4;// 禁止老师自己建班
    /**
     * 1<<20 = 1048576, also the value of enableStudentDownload and enableStuDownloadZyFile.
     */
    public static final int  enable_appshouke = 1<<20;// 移动端是否单独开启 APP 售课

    // 全勤开关权限
    public static final int manCheck = 16384;
    // 是否支持应答器和平板摇一摇切换班级的功能
    public static final int supportyxt = 262144;
    /**
     * 32768 in decimal is 1<<15, equal to inClassExam and s_show_susuan.
     */
    public static final int supportsdk = 32768;
    // 答题收藏开关权限
    public static final int supportzyj = 4096;
    // 移动端批注板 不能操作书写区域
    public static final int supportZySpeakOcr = 512;
    /**
     * 262144 is 1<<18, the same as supportyxt above and teacherLive, so any two of these tested on
     * one word always read alike.
     */
    public static final int supportZyPigaiOcr = 262144;
    /**
     * 平板端密码功能  netschool_update
     */
    public static final int netschoolupdate = 1<<6;
    /**
     * 学一学红包最后的字段
     */
    public static final int enableH5Link = 1<<5;
    /**
     * 学生设备管理权限
     * 学生管理，移动端 异地登录功能开放
     */
    public static final int enableStudentDeviceManage = 1<<22;

    /**
     * 老师设备管理权限
     * 团队成员 移动端开放 「同时只允许登录一台设备」的功能
     */
    public static final int enableTeacherDeviceManage = 1<<23;

    /**
     * IM 培训币分配权限
     * IM 后台用户管理  作为培训相关的入口
     */
    public static final int pintuan = 1;// 培训币权限

    /**
     * Bit 0 (value 1), the same as pintuan, ENABLE_MULTI_TEACHER and auto_upload_bk.
     */
    public static final int autoApprove = 1;// 自动批准入班

    /**
     * 4 is 1<<2, the same bit as dynamicPPT, disable_weike_m and others.
     */
    public static final int delStudent = 4;// 班级中是否允许删除学生

    /**
     * 2 is 1<<1, shared with ENABLE_STUDENT_CHECK_BOARD, disable_mall_m and others.
     */
    public static final int customReport = 2;// 是否有自定义报告功能
    /**
     * 是否支持 动静态片
     *
     */
    public static final int dynamicPPT = 4;

    /**
     * 8 is 1<<3, the bit just above dynamicPPT, so a word of 12 has both set.
     */
    public static final int briretixPPT = 8;

    /**
     *1、wxpay微信支付（0关闭wx，1打开wx），
     * 2、disable_mall_m（关闭直播结束后商城展示信息，0开启1关闭），
     * 3、showmallcousevideo（是否显示商城商品视频，0关闭，1显示），
     * 4、showmallgrade（是否显示商城商品年级，0关闭，1显示），
     * 5、showmallquantity（是否显示商城商品库存，0关闭，1显示）
     */

    // 微信支付开关：0、关闭，1、打开
    public static final int wxPay = 1<<7;

    public static final int ENABLE_STUDENT_CHECK_BOARD = 1<<1;

    // 录课 1:开启  0:关闭
    public static final int enableRecordClass = 1<<4;

    // 变更头像 1:关闭  0:开启
    public static final int enableClassRecordAvator = 1<<4;

    // 作业列表和详情页 1 网页 0 native
    public static final int enableZuoyeRevise = 1<<21;

    // 1开启红包功能
    public static final int enableRedPacket = 1<<5;

    // 是否开启“学的不对，你教我”功能，0:关闭  1:开启
    public static final int enableWkTree = 1<<5;

    // 是否开启快照和视频墙功能，0:关闭  1:开启
    public static final int ENABLE_SNAP_SHOT = 1<<4;

    public static final int enableStudentDownload = 1<<20;

    public static final int enableStuDownloadZyFile = 1<<20;

    /**
     * 1<<19 = 524288, equal to enableClassWindow and webViewMode.
     */
    public static final int addHistoryHomeWork = 1<<19;

    // 班级管理里的共享继续上课权限，0:关闭  1:开启
    public static final int enableClassWindow = 1<<19;

    /**
     * 1<<21 = 2097152, equal to enableZuoyeRevise and residentCamera.
     */
    public static final int admin_test_center = 1<<21;

    // 客服IM群聊（默认：0，开启：1 不开启：0）
    public static final int zyjCustomerService = 1<<10;

    // 答疑中心列表中的跳转到微课大厅的入口是否显示（1：打开  0:关闭）
    public static final int s_wk_share = 1<<6;

    // 学生跳转新版h5本地作业卷首页权限配置。1 关闭  0: 打开
    public static final int teaching = 1<<6;

    public static final int sendMsgByAssistant = 1<<5;// 发送短信
    // 获得分数的消息 与显示课堂录像一起使用
    public static final int sendMsgByTeacher = 1<<6;

    public static final int inClassExam = 1<<15;

    /**
     * 1<<7 = 128, shared by wxPay, disable_qa_m and disable_createtag.
     */
    public static final int showLiveRecord = 1<<7;

    /**
     * 1<<25 = 33554432; no other constant here uses this bit.
     */
    public static final int enableZyCourse = 1<<25;

    // 是否开启水印组件
    /**
     * 开启内部水印
     */
    public static final int innerWaterMarkSwitch = 1<<13;
    /**
     * 开启分享文件内部水印
     */
    public static final int shareWaterMarkSwitch = 1<<17;
    /**
     * 1<<13 = 8192, the same bit as innerWaterMarkSwitch and supportCast.
     */
    public static final int enableZyVideo = 1<<13;

    public static final int s_show_susuan = 1<<15;

    public static final int videoLiveClass = 1<<16;

    /**
     * Sits next to videoLiveClass at 1<<16, so both can be on at once: a word of 196608 sets both.
     */
    public static final int audioLiveClass = 1<<17;

    public static final int teacherLive = 1<<18;

    public static final int hidespt     = 1<<11;
    /**
     * 4 here and 8 for disable_weike_student are separate bits, so the two are set independently.
     */
    public static final int disable_weike_m = 1<<2;
    public static final int disable_weike_student = 1<<3;
    public static final int s_show_user_phone = 1<<16;
    public static final int  disable_weike_teacher = 1<<4;  // 老师是否有微课大厅的访问权限
    // 老师编辑头像权限
    public static final int ENABLE_TEACHER_EDIT_AVATAR =  1<<27;

    // 老师编辑昵称权限
    public static final int ENABLE_TEACHER_EDIT_NAME =  1<<26;

    // 是否显示商城课程
    public static final int showMallCourse = 1<<2;

    // 是否显示商城课程评级
    public static final int showMallGrade = 1<<3;

    // 是否显示商城商品库存
    public static final int showMallQuantity = 1<<4;

    // 1 关闭 0:  允许
    public static final int disable_qa_m = 1<<7;

    // 是否隐藏学生登录名
    public static final int HIDE_STUDENT_LOGIN_NAME = 1<<14;

    /**
     * Bit 0; with the student-edit masks below, from AREA at 1<<1 up to NICKNAME at 1<<8, the nine
     * take distinct bits 0 to 8 and fit in one word, e.g. 48 allows editing school and grade.
     */
    public static final int ENABLE_STUDENT_EDIT_HOME = 1;
    // 学生端能否修改头像
    public static final int ENABLE_STUDENT_EDIT_AVATAR =  1<<6;
    // 学生昵称修改权限
    public static final int ENABLE_STUDENT_EDIT_NICKNAME =  1<<8;// 学生是否可以修改昵称
    // 学生能否修改姓名权限
    public static final int ENABLE_STUDENT_EDIT_NAME = 1<<7;
    // 学生能否修改年级
    public static final int ENABLE_STUDENT_EDIT_GRADE = 1<<5; //32 学生修改所在年级
    // 学生能否修改所在学校
    public static final int ENABLE_STUDENT_EDIT_SCHOOL = 1<<4;  //2^4= 16

    // 学生能够修改所在地区
    public static final int ENABLE_STUDENT_EDIT_AREA = 1<<1;

    // 学生能否修改声明家长邮箱
    // 04 学生修改邮箱
    public static final int ENABLE_STUDENT_EDIT_EMAIL = 1<<2;
    // 学生是否可以修改声明家长手机号  08 学生是否可以修改手机号
    public static final int ENABLE_STUDENT_EDIT_PHONE = 1<<3;

    /**
     * 分享权限 默认都开
     */
    public static final int ENABLE_TEACHEE_SHARE_METHOD_WECHAT  =  1<<1;

    /**
     * This and the next two lines all equal 1, so each tests bit 0 of whatever word it is applied
     * to; the CONTENT masks after them climb from 1<<1 to 1<<4.
     */
    public static final int ENABLE_TEACHER_SHARE_OTHER_POWER_HISTORY_CLASS =  1;
    public static final int ENABLE_TEACHER_SHARE_METHOD_PHONE = 1;
    public static final int ENABLE_TEACHER_SHARE_CONTENT_HISTORY_CLASSES =  1;
    public static final int ENABLE_TEACHER_SHARE_CONTENT_MINI_COURSE =  1<<1;
    public static final int ENABLE_TEACHER_SHARE_CONTENT_COURSE = 1<<2;
    public static final int ENABLE_TEACHER_SHARE_CONTENT_HOMEWORK =  1<<3;
    public static final int ENABLE_TEACHER_SHARE_CONTENT_TUTOR = 1<<4;

    /**
     * Five assistant constants, through ENABLE_ASSISTANT_HISTORY, equal 1 and so all test bit 0.
     */
    public static final int ENABLE_ASSISTANT_SHARE_OTHER_POWER_HISTORY_CLASS =  1;
    public static final int ENABLE_ASSISTANT_SHARE_METHOD_PHONE = 1;
    public static final int ENABLE_ASSISTANT_SHARE_METHOD_WECHAT = 1<<1;
    public static final int ENABLE_ASSISTANT_SHARE_CONTENT_HISTORY_CLASSES =  1;
    public static final int ENABLE_ASSISTANT_HISTORY = 1;
    public static final int ENABLE_ASSISTANT_SHARE_CONTENT_MINI_COURSE =  1<<1;
    public static final int ENABLE_ASSISTANT_SHARE_CONTENT_COURSE = 1<<2;
    public static final int ENABLE_ASSISTANT_SHARE_CONTENT_HOMEWORK =  1<<3;
    public static final int ENABLE_ASSISTANT_SHARE_CONTENT_TUTOR = 1<<4;

    // 视频墙
    public static final int enableVideoWall = 1<<22;

    // 辅助摄像头
    public static final int auxiliaryCamera = 1<<23;

    // 常驻摄像头
    public static final int residentCamera = 1<<21;

    /**
     * 1<<10 = 1024, also used by zyjCustomerService, t_show_user_phone, disable_mall_pc and
     * CLASS_MODE_1V1_HD_SMOOTH.
     */
    public static final int enableLunboClass = 1<<10;
    // 门店概念 下属机构存款（流水类型）
    public static final int enable_subOrg_deposit = 1<<9;
    /**
     * 开启教学扩展工具
     * */
    public static final int zyjtoolset = 1<<11;

    // 通用问卷功能
    public static final int enableQuiz = 1<<24;

    // 历史回看功能
    public static final int WATCH_LIVE_HIS_MODE = 1<<29;

    public static final int disable_liveclassrecord_m_s = 1;//微校-学生端关闭直播课回放报告（1）

    public static final int disable_liveclassrecord_m_t = 1<<1;//微校-老师端关闭直播课回放报告（2）

    //是否显示学习币相关功能、
    public static final int disable_mall_m = 1<<1;

    // 退课权限配置
    public static final int ENABLE_COURSE_QUIT_CLASS = 1<<1;//练习+课程(联动) (2)

    /**
     * With the course mask above, the quit-class masks take bits 1 to 4 (2, 4, 8, 16); e.g. a word
     * of 10 has the course and QA bits set.
     */
    public static final int ENABLE_HOMEWORK_QUIT_CLASS = 1<<2;//练习

    public static final int ENABLE_QA_QUIT_CLASS = 1<<3;//答疑

    public static final int ENABLE_EXAM_QUIT_CLASS = 1<<4;//考试 (16)

    // 是否展示附件icon 开关
    public static final int enableClassIconTag = 1<<8;


    public static final int hold_zong = 1<<12; //4096 中心展示纵向模块

    //是否禁止商城移动端
    public static final int disable_mall_ios = 0x1<<8;//256
    public static final int disable_mall_android = 0x1<<9;//512
    public static final int disable_mall_pc = 0x1<<10;//1024

    /**
     * 512 in decimal is 1<<9, equal to disable_mall_android, supportZySpeakOcr and
     * enable_subOrg_deposit.
     */
    public static final int disable_liveclass_m = 512;//禁止直播班的微课大厅功能
    public static final int disable_createtag = 0x1<<7; //128 禁止创建标签

    public static final int disable_openshare = 0x1<<3; //8 禁止邀请伴学功能

    /**
     * Same value as manCheck, HIDE_STUDENT_LOGIN_NAME and supportFaceAI.
     */
    public static final int enable_zuoye_m = 1<<14; //16384 是否支持作业考啊

    /**
     * 1<<16 = 65536, equal to videoLiveClass and s_show_user_phone.
     */
    public static final int nzuoye = 1<<16;

    public static final int shareZuoyeByStu = 1<<17;

    public static final int enable_zhibo      = 1<<12;//4096
    //班级id权限
    //webViewMode:1 全局开启新版班级管理 班级id=webViewGid时进入旧版班级管理 0 全局进入旧版班级管理
    public static final int webViewMode = 1<<19;

    //权限项配置
    public static final int enable_zhuiwen    = 1<<8; // 邀请家长追问权限项
    public static final int t_show_user_phone = 1<<10;//1024 老师端显示手机号

    /**
     * 1<<22 = 4194304 and, on the next line, 1<<23 = 8388608; the same pair of values as the
     * device-manage masks and as enableVideoWall/auxiliaryCamera.
     */
    public static final int enableShareLockMobile   =      1<<22; // [支持] 可分享锁定微课到移动端
    public static final int enableShareLockWx     =     1<<23; // [不支持]无法分享锁定微课到校通头条的小程序里

    /**
     * 1<<28 = 268435456, equal to ENABLE_SDK_LOCAL_FILE.
     */
    public static final int ENABLE_CONSULTANT_QR = 0x1<<28; // [不支持]开启营销二维码

    /**
     * 1<<29 = 536870912, the same as ENABLE_LOCAL_CACHE on the next line and WATCH_LIVE_HIS_MODE.
     */
    public static final int ENABLE_HIGHLIGHTER = 0x1<<29; //[默认支持][上课页面]是否需要涂抹笔

    public static final int ENABLE_LOCAL_CACHE = 0x1<<29; //[默认支持]是否支持SDK课程缓存

    /**
     * 1<<27, equal to ENABLE_TEACHER_EDIT_AVATAR.
     */
    public static final int ENABLE_EXITED_CLASS = 1<<27;  //[默认:支持] 未读消息排序勿扰开关控制


    public static final int ENABLE_SDK_LOCAL_FILE = 0x1<<28; //是否支持SDK加载本地媒体文件

    /**
     * 1073741824 is 1<<30, the highest bit used here; 1<<31 would make the int negative, which
     * still works with & != 0 but not with a > 0 test.
     */
    public static final int ENABLE_QA_COURSE_OPTION = 1073741824;//答疑直播间是否出现点播课接口


    /**
     * 16777216 is 1<<24, the same as enableQuiz.
     */
    public static final int ENABLE_COURSE_SHARE = 16777216;//是否支持课程分享

    public static final int ENABLE_MULTI_TEACHER = 1;

    public static final int enableOverSea = 1<<11;

    public static final int supportCast = 1<<13;

    public static final int supportFaceAI = 1<<14;

    // 1v1 上课清晰度模式
    public static final int CLASS_MODE_1V1_HD_SMOOTH = 1<<10;
    /**
     * Lies beside the HD mask at 1<<10, and nothing here stops both being set, e.g. a word of
     * 3072.
     */
    public static final int CLASS_MODE_1V1_SD_SMOOTH = 1<<11;

    // 自动上传板书、微课
    public static final int auto_upload_bk = 1;
    /**
     * Separate from auto_upload_bk at bit 0, so a word of 3 sets both and 2 sets only this one.
     */
    public static final int auto_upload_wk = 1<<1;

    // 录制时的书写模式
    public static final int ENABLE_RECORD_WITH_DEFAULT_WRITE = 0;
    /**
     * Paired with ENABLE_RECORD_WITH_DEFAULT_WRITE = 0, which cannot act as a mask because word &
     * 0 is always 0, so these two work as values compared with ==.
     */
    public static final int ENABLE_RECORD_WITH_NO_WRITE = 1;

    //网校模块权限 分别如下
    public static final int COURSE_SETTING_ENABLE_SHOW_TASK_COUNT = 1<<0; //是否显示作业数、练习数等数据
    /**
     * With the bit-0 mask above, the course settings fill bits 0 to 4; e.g. a word of 5 has
     * TASK_COUNT and STUDY_COUNT set and the rest clear.
     */
    public static final int COURSE_SETTING_ENABLE_SHOW_DIR_DURATION = 1<<1; //是否显示目录时长
    public static final int COURSE_SETTING_ENABLE_SHOW_STUDY_COUNT = 1<<2; //是否显示学习数
    public static final int COURSE_SETTING_ENABLE_SHOW_PURCHASE_COUNT = 1<<3; //是否显示购买数
    public static final int COURSE_SETTING_ENABLE_SHOW_COVER_PROGRESS = 1<<4; //是否显示封面上传进度
}
