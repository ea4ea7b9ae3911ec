package cn.briretix.yxt.http.api.response;

import cn.briretix.yxt.http.api.typeAdapter.IntBoolFlagAdapter;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/*
 * SDK机构配置 SdkOrgConfig 对应的配置项
 * */
public class SdkClientConfig {

    // 机构录屏上课历史记录截屏开关
    public boolean screenshotOfStu = false;

    /**
     * VideoWall老师端学生视频区展示老师区域开关
     */
    public boolean showTeacherMember = true;

    /**
     * VideoWall老师端学生视频区展示助教区域开关
     */
    public boolean showAssistantMember = true;

    // 机构授权码录屏功能开关
    public boolean enableLiveSign;

    // 机构录屏功能开关
    public boolean enableLiveOfflineSign;

    /** 是否开启悬浮
     * _liveClassExt&(1<<20)
     */
    public boolean residentCamera;

    /** 是否开启辅助摄像头
     * _liveClassExt&(1<<19)
     * 能开启的前提是residentCamera开启
    */
    public boolean auxiliaryCamera;

    /** 防录屏开关
     * _liveClassExt&(1<<18)
     */
    public boolean antiScreenRecordSwitch;

    /** 水印直播间生效功能开关
     * _liveClassExt&(1<<17)
     */
    public boolean innerWaterMarkSwitch;

    /** 数据按班级隔离 */
    @SerializedName("d_dataIsolatedByClass")
    public int dataIsolatedByClass;

    /** 画笔开关 */
    public boolean enableHiliter;

    /** 教师班级本地文件开关 */
    public boolean enableSdkLocalFile;

    /** 视频墙开关 */
    public boolean enableVideoWall;

    /** 教师端展示投票功能开关
     * _liveClassExt&(1<<16)
     */
    @SerializedName("d_vote")
    public int enableVote = 0;

    /** 开启语音评测功能开关，参考scoreLimit，对号码尾巴进行判断
     * _liveStarClass&(1<<0)
     */
    @JsonAdapter(IntBoolFlagAdapter.class)
    @SerializedName("d_oralEvalEnable")
    public int enableOralEval = 0;

    /** 语音评测布课的模式
     * 0 经典(选题，发布，输入参考答案，结束，取消，点击放大，展示参考答案，统计等级分布)
     * 1 简洁(选题，发布，结束，取消，结束后立即出报告)
     * 默认是经典模式 0
     */
    @SerializedName("d_oralEvalMode")
    public int oralEvalMode = 0;

    /**
     * 开启白板内浏览器
     */
    @SerializedName("browser")
    public int enableBrowser = 0;

    /**
     * 是否打开五角星
     */
    @SerializedName("starShow")
    public int enableStarShow = 0;

    /** sdk生产课堂电商 */
    public boolean enableLiveCommerce = false;

    /**
     * 直播间试卷开关：直播间支持选择试卷布课 (功能入口：布课-考试-组卷模块-试题类型-主观)
     */
    public boolean enableLiveclassExam = false;

    /**
     * 直播间作业开关：直播间支持选择作业布课 (功能入口：布课-独立作业-主观)
     */
    public boolean enableLiveclassZuoye = false;

    /**
     *直播间支持整合汉王布课  不判断白板类型
     */
    public boolean enableTestStemMode = false;

    /**
     * 教师端的升级引导页
     * 1<<0：老师答疑入口
     * 1<<1：白板存储空间
     * 1<<2：上课授权码
     * 1<<3：我的奖学金
     * 1<<4：大咖说
     */
    public int upimeTeacherTool = 127;

    /**
     * 公共留存的聊天窗口消息
     */
    @SerializedName("d_recall_msg")
    public int enableRecallMsg = 0;

    /** 直播评论接口轮询间隔，单位毫秒 */
    public int d_liveCommentInterval = 5 * 1000;

    /** 降噪开关 */
    @SerializedName("enableENC")
    public boolean enableAns = true;

    /** d_agoraFullColor|该字段表示声网sdk的声音配置，分无损，全频，音乐，默认值 */
    @SerializedName("d_agoraFullColor")
    public int agoraFullColor = 0;

    /** 声网3A 模式 {@link #agoraFullColor} 为默认值 0 才使用该策略 */
    public int agora3AVersion = 0;

    /** 声网AEC 模式 {@link #agoraFullColor} 为默认值 0 才使用该策略 */
    public int agoraAECVersion = 0;

    /** 是否使用公共大直播新聊天消息，1：使用，0：不使用 */
    @SerializedName("sepLiveMsg")
    public int sepLiveMsg = 1;

    /** 是否使用弹窗消息 */
    public int chatMsgPopup = 0;

    /** 标志为 1 显示 AI 奖励按钮，默认为 0，不显示 */
    public int liveClassAiPoints = 0;

    /** s_liveclassClockin= 1 开启考勤功能 */
    public boolean enableLiveclassSignRollcall = false;

    /**
     * SdkOrgConfig扩大存储容量 新增水印展示类型(样式)
     */
    public OrgSettingResp.InnerWaterMarkStyle innerWaterMarkStyle;

}
