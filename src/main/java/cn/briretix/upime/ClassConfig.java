/*
 * Holds classroom settings that callers fill through public fields and that addConfigToMap
 * flattens into a key-value map. UpimeConfig adds its entries first, then this class appends its
 * own keys. Most booleans and ints are always written, while a few ints are written only when
 * positive. The webview list and isolated group are turned into JSON-friendly forms, and one key
 * is read from the Globals singleton rather than a field. UpimeObject reads allowLocalPPT from the
 * current config to decide whether PowerPoint types may be picked.
 */
package cn.briretix.upime;

import cn.briretix.Globals;
import cn.briretix.data.User;

import com.briretix.plogger.upime.UpimeLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassConfig extends UpimeConfig {

    /**
     * Log tag taken from the runtime class, so a subclass logs under its own simple name.
     */
    private final String TAG = getClass().getSimpleName();
    public String token;
    public String host;
    public String classURL;
    public String userName;
    public ArrayList<User> classMember;
    /**
     * 允许文件助手载入PPT，默认开启。
     */
    public boolean allowLocalPPT = true;
    // 需要根据情况定，如果定义的要求开启，该字段开始生效
    public boolean isMultiClass=false;
    public boolean enableSendMessage=true;
    /**
     * Starts as the ToolBoxItem.ALL value; addConfigToMap sends it only when it is above zero, so
     * zero or a negative value leaves the key out.
     */
    public int toolboxItems = ToolBoxItem.ALL.getValue();
    public boolean hideOtherClient = false;
    /**
     * endRemindTime, redPacketLimit and defaultPermission default to 0, and addConfigToMap omits
     * each of them unless it is set above zero.
     */
    public int endRemindTime=0;
    public int redPacketLimit=0;
    public int defaultPermission=0;
    /**
     * Has no initializer, so it is false unless set, and it is always written to the map.
     */
    public boolean supportBlueToothConnect;
    public boolean supportSelect=true;
    public boolean mobileTeaching=false;
    public String platform="briretix";
    public boolean residentCamera = true;
    public boolean auxiliaryCamera = true;
    public String shareDomain;
    public List<String> fallbackHosts; //备用地址
    // 云化开启直播签到
    public boolean enableLiveSign = false;
    //直播离线签到
    public boolean enableLiveOfflineSign = false;
    // 支持角标
    public static final int VIDEO_MARK = 0x00000002;
    // 支持自建小黑板
    public static final int	SMALL_BOARD = 0x00000004;
    // 支持红包
    public static final int RED_PACKET = 0x00000008;
    // 支持转播
    public static final int CAST = 0x00000010;

    /**
     * Like the flags above, these are single-bit masks to be tested against features with a
     * bitwise AND.
     */
    public static final int QIANGDAQI = 0x00000020;
    public static final int TOUZI = 0x00000040;
    // 位运算，为 1 则 开启
    public int features;

    public String inviteCode;  //邀请码
    /** The board's skin, stored per user by the host (0 = default). */
    public int skinId;

    public boolean showTeacherMember=true;
    public boolean showAssistantMember=true;

    /**
     * addConfigToMap reads only the type, url and message of each entry.
     */
    public List<WebviewObject> webviewList;

    /** 是否支持实时连线 */
    public boolean liveConnect=false;
    /** 课堂打开打开摄像头 */
    public boolean shouldOpenCamera=false;
    /**用于针对教室白板模式的控制，若开启则支持教室的背面摄像头 */
    public boolean enableRearCamera = false;
    /**用于控制PPT和Doc类文件保存ppt缩略图和索引页，不再调用getThumbnail接口 */
    public boolean enableSaveDocIndex = false;
    /**新白板投票功能B*/
    public boolean enableVote = false;
    /**新白板语音评测B*/
    public boolean enableOralEval = false;
    // 口语测评模式
    // 0 老师可选
    // 1 老师不可选且默认开启
    // 2 老师不可选且默认关闭
    public int oralEvalMode = 0;
    /**浏览器功能*/
    public boolean enableBrowser = false;
    /**语音兑星星B*/
    public boolean enableStarShow = false;
    /**白板直播带货B*/
    public boolean enableLiveCommerce = false;
    /**课堂小测*/
    public boolean enableLiveclassExam = false;
    /** 课堂作业 */
    public boolean enableLiveclassHomework = false;
    public boolean enableTestStemMode = false;
    /**撤回消息：学生聊天区数据悬浮并提示教师撤回*/
    public boolean enableRecallMsg = false;
    /**是否显示榜其他一题选项 */
    public boolean enableAns = true;
    /** Agora 3A 音频版本*/
    public int agora3AVersion = 0;
    /**声网声音算法版本 */
    public int agoraAECVersion = 0;
    /**白板H5支持全范围色域*/
    public boolean enableFullRangeColorSpace = false;
    /**隔离分组。*/
    public IsolatedGroup isolatedGroup;
    /**老师声音混合发送，学习端是否要缓存一下消息，支持2个音频后排序*/
    public int sepLiveMsg = 1;

    /** 白板板书留痕权限开关 */
    public boolean enableSaveBoard = false;
    /** 直播轮播中是否提供武功房保存课堂录屏权限开关 */
    public boolean canShareBoardToHistory = false;
    /** 是否允许取消分享直播功能*/
    public boolean disableShareClass = false;

    /** 聊天消息表情飘窗延时 */
    public int chatMsgPopup = 0;
    /** ai训练能量值 */
    public int aiPoints = 0;
    /** 是否支持老师端发送动态二维码签到口令 */
    public boolean enableLiveclassSignRollcall = false;
    /** 录课准备提示文案 */
    public String recordingPreparationTip;
    /** 录课中隐藏录制提示 TUI学生端是否隐藏开始录课和结束录课各3s的提示，default=false*/
    public boolean hideRecordingIndicator = false;
    /** 展示学生端上课时长，default=false*/
    public boolean showStudentClassElapsedTime = false;

    /**
     * Sent only when it is non-null and non-empty, so an empty list leaves the key absent rather
     * than present and empty.
     */
    public List<Map<String, Object>> embedFeatureConfigs;   //三端接口控制



    /**学生端是否支持保存画板图片到文件助手， default=false */
    public boolean enableSaveImageToMyFile = false;

    /**
     * Empty constructor; every setting starts from its field initializer and is meant to be
     * assigned directly.
     */
    public ClassConfig() {
    }


    @Override
    public void addConfigToMap(Map<String, Object> map) {
        // The parent's entries go in first, so any key written below with the same name replaces
        // the parent's value.
        super.addConfigToMap(map);
        map.put("enableSendMessage",this.enableSendMessage);
        map.put("supportBlueToothConnect",this.supportBlueToothConnect);
        map.put("supportSelect",this.supportSelect);
        map.put("enableLiveSign", this.enableLiveSign);
        map.put("enableLiveOfflineSign", this.enableLiveOfflineSign);
        if(toolboxItems > 0){
            map.put("toolboxItems", toolboxItems);
        }
        if(endRemindTime>0){
            map.put("endRemindTime", endRemindTime);
        }
        if(redPacketLimit>0){
            map.put("redPacketLimit", redPacketLimit);
        }

        if(defaultPermission>0){
            map.put("defaultPermission", defaultPermission);
        }
        // From here on, booleans and ints are written every time, so their defaults reach the map
        // unchanged.
        map.put("mobileTeaching", this.mobileTeaching);
        map.put("platform",this.platform);
        map.put("residentCamera", this.residentCamera);
        map.put("auxiliaryCamera", this.auxiliaryCamera);

        // Each WebviewObject becomes a JSON object of type, url and message, and the array is then
        // stored as a string. A null webviewList therefore yields the text of an empty array.
        JSONArray teachingList = new JSONArray();
        if (this.webviewList != null){
            for(WebviewObject li : this.webviewList){
                JSONObject teaching = new JSONObject();
                try {
                    teaching.put("type", li.type);
                    teaching.put("url", li.url);
                    teaching.put("message", li.message);
                } catch (JSONException e) {
                    e.printStackTrace();
                    UpimeLog.e(TAG, "json exception: " +e );
                }
                teachingList.put(teaching);

            }
        }

        map.put("teachingList", teachingList.toString());
        map.put("showTeacherMember", this.showTeacherMember);
        map.put("showAssistantMember", this.showAssistantMember);
        map.put("liveConnect", this.liveConnect);
        map.put("shouldOpenCamera", this.shouldOpenCamera);
        map.put("enableRearCamera", this.enableRearCamera);
        map.put("enableSaveDocIndex", this.enableSaveDocIndex);
        map.put("enableVote", this.enableVote);
        map.put("enableOralEval", this.enableOralEval);
        map.put("oralEvalMode", this.oralEvalMode);
        map.put("enableBrowser", this.enableBrowser);
        // Derived rather than stored: true whenever the global browser favorites host is non-null.
        map.put("supportBrowserFavorite", Globals.INSTANCE.getBrowserHomeFavoritesHost() != null);//是否支持收藏夹
        map.put("enableStarShow", this.enableStarShow);
        map.put("enableLiveCommerce", this.enableLiveCommerce);
        map.put("enableLiveclassExam", this.enableLiveclassExam);
        map.put("enableLiveclassHomework", this.enableLiveclassHomework);
        map.put("enableTestStemMode",this.enableTestStemMode);
        if(embedFeatureConfigs != null && !embedFeatureConfigs.isEmpty()){
            map.put("embedFeatureConfigs",this.embedFeatureConfigs); //三端配置
        }

        map.put("enableRecallMsg" ,this.enableRecallMsg);

        map.put("enableAns" ,this.enableAns);
        map.put("agora3AVersion", this.agora3AVersion);
        map.put("agoraAECVersion",this.agoraAECVersion);
        map.put("enableFullRangeColorSpace",this.enableFullRangeColorSpace);
        map.put("allowLocalPPT", this.allowLocalPPT);
        // Without an isolated group the key is left out; otherwise its toJson map is sent.
        if(this.isolatedGroup != null){
            map.put("isolatedGroup", this.isolatedGroup.toJson());
        }
        map.put("sepLiveMsg", this.sepLiveMsg);
        map.put("enableSaveBoard",this.enableSaveBoard);
        map.put("canShareBoardToHistory",this.canShareBoardToHistory);
        map.put("disableShareClass", this.disableShareClass);
        map.put("chatMsgPopup", this.chatMsgPopup);
        map.put("aiPoints", this.aiPoints);
        map.put("enableLiveclassSignRollcall", this.enableLiveclassSignRollcall);
        // Written unconditionally, even when the tip is null.
        map.put("recordingPreparationTip", this.recordingPreparationTip);
        map.put("hideRecordingIndicator", this.hideRecordingIndicator);
        map.put("showStudentClassElapsedTime", this.showStudentClassElapsedTime);
        map.put("enableSaveImageToMyFile", this.enableSaveImageToMyFile);
    }
}
