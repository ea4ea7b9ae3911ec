/*
 * Keeps one app-wide copy of the organization settings response and answers feature questions from
 * it, mostly as booleans that default to false. Most getters first call initOrgSettingResp, which
 * loads the response from the JSON stored under "orgsettingInfo" when nothing is cached.
 * setOrgSettingResp replaces the cached copy, and clear drops it so the next getter loads the
 * stored JSON again. Several answers also depend on the logged-in role or on power bits from
 * LoginRespUtil. Two methods start network requests on IO coroutines and write their results on
 * the main thread, and plain getters read those results later.
 */
package cn.briretix.yxt.http.util.orgsetting

import android.content.Context
import android.text.TextUtils
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.OrgSettingReq
import cn.briretix.yxt.http.api.response.OrgSettingResp
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.sp.SpUtil
import cn.briretix.yxt.util.system.DeviceUtil
import com.google.gson.Gson
import com.briretix.student.lib.api.request.AIKnowledgeDb4StudentReq
import com.briretix.student.lib.api.request.AILearnAssessReq
import com.briretix.student.lib.api.response.KnowldegeDb
import com.briretix.util.BriretixProp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max

/**
 * The constructor is private, so the lazily created companion instance is the only object, and all
 * callers share its cached state.
 */
class OrgSettingUtil private constructor() {


    /**
     * Created on the first restore from storage and set back to null by clear.
     */
    private var gson: Gson? = null
    /**
     * Null means nothing is loaded yet or nothing usable was stored, and every getter that calls
     * initOrgSettingResp tries the stored JSON again while it stays null.
     */
    private var orgSettingResp: OrgSettingResp? = null
    /**
     * Zero means unknown: getTeachingGroupNum reloads the count from storage while it is zero.
     */
    private var teacherGroupNum = 0

    /**
     * Loads the settings only when the cache is empty. getOrgSettingResp has already filled the
     * field when it returns, so assigning its result back changes nothing.
     */
    private fun initOrgSettingResp(){
        orgSettingResp ?: let {
            orgSettingResp = getOrgSettingResp()
        }
    }

    /**
     * The public read path. It restores from storage on a cache miss and may still return null
     * when the stored string is empty.
     */
    fun getOrgSettingResp():OrgSettingResp? {

        orgSettingResp ?: let {
            restoreOrgSettingInfo()
        }
        return orgSettingResp
    }

    /**
     * Changes only the in-memory copy and writes nothing to storage, so after clear the next
     * getter restores the stored JSON instead of this value.
     */
    fun setOrgSettingResp(resp: OrgSettingResp?) {
        this.orgSettingResp = resp
    }

    /**
     * Fetches the settings of the organisation the user logged in to and keeps them: stored under
     * "orgsettingInfo" and cached. A failed request leaves what was kept before.
     */
    fun loadOrgSetting(orgId: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val resp = RetrofitHelper.getHttpService().getOrgSetting(OrgSettingReq(orgId)).body() ?: return@launch
                withContext(Dispatchers.Main) {
                    SpUtil.setUserInfo("orgsettingInfo", Gson().toJson(resp))
                    setOrgSettingResp(resp)
                }
            } catch (e: Exception) {
                YXTLog.e(TAG, "Get org setting failed. $e")
            }
        }
    }

    /**
     * An empty or missing stored string leaves the cache null. Otherwise Gson parses the whole
     * string into OrgSettingResp, and if the JSON is malformed, Gson's exception reaches the
     * getter that called this.
     */
    private fun restoreOrgSettingInfo(){
        val storedJson = SpUtil.getUserInfo("orgsettingInfo")
        if (TextUtils.isEmpty(storedJson)) {
            return
        }
        gson ?: let {
            gson = Gson()
        }
        orgSettingResp = gson?.fromJson(storedJson, OrgSettingResp::class.java)
    }

    /**
     * Resets only the settings cache and the parser; the group count and the two AI results kept
     * in other fields stay unchanged.
     */
    fun clear() {
        orgSettingResp = null
        gson = null
    }

    /**
     * Returns null both when no settings are loaded and when they have no theme.
     */
    fun getBanner():String?{
        initOrgSettingResp()
        return if (orgSettingResp?.theme == null){
            null
        }else{
            return orgSettingResp?.theme?.banner
        }
    }

    /**
     * Null means no settings are loaded; otherwise the result is whatever list the response holds,
     * which can also be null.
     */
    fun getPayProvider(): MutableList<String>? {
        initOrgSettingResp()
        if (orgSettingResp == null) {
            return null;
        }

        val payProvider: MutableList<String>? = orgSettingResp?.payProvider;
        return payProvider;
    }

    /**
     * Like the many boolean getters after it, this returns true only when settings are loaded and
     * the flag is true; a missing response or a null flag both give false.
     */
    fun getShowZW():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.showZW ?: false) {
                return true
            }
        }
        return false
    }

    fun isSupportAudioClass(): Boolean {
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.isSupportAudioClass() ?: false) {
                return true
            }
        }
        return false
    }


    fun isSupportVideoClass(): Boolean {
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.isSupportVideoClass ?: false) {
                return true
            }
        }
        return false
    }

    fun isSupportTeacher():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.isSupportTeacher() ?: false) {
                return true
            }
        }
        return false
    }

    fun enableAppshouke():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableAppshouke() ?: false) {
                return true
            }
        }
        return false
    }

    fun supportRecordHead():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.isSupportRecordAvator ?: false) {
                return true
            }
        }
        return false
    }

    fun supportRecordClass():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.isSupportRecordClass ?: false) {
                return true
            }
        }
        return false
    }

    fun isDisableCreateTag():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.isDisableCreateTag() ?: false) {
                return true
            }
        }
        return false
    }

    /**
     * For the "g10" OEM, teachers and assistants always get false without the settings being read.
     */
    fun getShowZY():Boolean{
        if (BriretixProp.getOem() == "g10" && LoginRespUtil.isTeacherOrAssistant()) {
            return false;
        }
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.showZY ?: false) {
                return true
            }
        }
        return false
    }

    fun getShowZYJ():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.showZYJ ?: false) {
                return true
            }
        }
        return false
    }

    fun getShowPhone():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.showPhone ?: false) {
                return true
            }
        }
        return false
    }

    fun getShowPhoneT():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.showPhoneT ?: false) {
                return true
            }
        }
        return false
    }

    fun getGradeConfig(): MutableList<OrgSettingResp.GradeScoreConfig>?{
        initOrgSettingResp()
        if(orgSettingResp != null){
            orgSettingResp?.let {
                return it.gradeScoreConfig
            }
        }
        return null
    }

    /**
     * Zero when the early-entry block is missing or not enabled; otherwise the student allowance.
     * The teacher and assistant getters below follow the same rule.
     */
    fun getEnterLiveclassEarlyStudent():Int{
        initOrgSettingResp()
        if(orgSettingResp?.enterLiveclassEarly != null && orgSettingResp?.enterLiveclassEarly?.enable ?: false){
            orgSettingResp?.enterLiveclassEarly?.let {
                return it.student
            }
        }
        return 0
    }

    fun getEnterLiveclassEarlyTeacher():Int{
        initOrgSettingResp()
        if(orgSettingResp?.enterLiveclassEarly != null && orgSettingResp?.enterLiveclassEarly?.enable ?: false){
            orgSettingResp?.enterLiveclassEarly?.let {
                return it.teacher
            }
        }
        return 0
    }

    fun getEnterLiveclassEarlyAssistant():Int{
        initOrgSettingResp()
        if(orgSettingResp?.enterLiveclassEarly != null && orgSettingResp?.enterLiveclassEarly?.enable ?: false){
            orgSettingResp?.enterLiveclassEarly?.let {
                return it.assistant
            }
        }
        return 0
    }

    /**
     * Returns 0 when the early-entry block is missing or switched off; otherwise the largest
     * allowance of the four roles.
     */
    fun getMaxEnterLiveclassEarlyTime():Int{
        initOrgSettingResp()
        if(orgSettingResp?.enterLiveclassEarly == null || orgSettingResp?.enterLiveclassEarly?.enable == false){
            return 0
        }
        // A missing role value becomes Double.MIN_VALUE, the smallest positive double, which toInt
        // turns into 0. For example, teacher 30, assistant 20, student 10 and admin 15 give
        // max(30, 10) = 30.
        return max(max(
                orgSettingResp?.enterLiveclassEarly?.teacher?.toDouble() ?: Double.MIN_VALUE,
                orgSettingResp?.enterLiveclassEarly?.assistant?.toDouble() ?: Double.MIN_VALUE),
                max(orgSettingResp?.enterLiveclassEarly?.student?.toDouble() ?: Double.MIN_VALUE,
                        orgSettingResp?.enterLiveclassEarly?.admin?.toDouble() ?: Double.MIN_VALUE)).toInt()
    }

    fun isDisableWkT():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.isDisableWkT() ?: false) {
                return true
            }
        }
        return false
    }


    fun isDisableQa():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.isDisableQa() ?: false) {
                return true
            }
        }
        return false
    }


    fun isEnableQuiz():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.isEnableQuiz() ?: false) {
                return true
            }
        }
        return false
    }

    fun isEnableZyCourse():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.isEnableZyCourse() ?: false) {
                return true
            }
        }
        return false
    }

    fun isEnableAIRecognizeExamPaper():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.isEnableAIRecognizeExamPaper() ?: false) {
                return true
            }
        }
        return false
    }

    fun isDisableLiveclass():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.isDisableLiveclass() ?: false) {
                return true
            }
        }
        return false
    }

    /**
     * No settings and a null flag both mean the group info is shown.
     */
    fun isHideLiveclassGroupInfo():Boolean{
        initOrgSettingResp()
        return orgSettingResp?.hideLiveclassGroupInfo ?: false
    }

    /**
     * The flags here are Ints, and only the value 1 hides the module. The assistant check runs
     * before the teacher check, and any other role gets false.
     */
    fun isHiddenGroupModule():Boolean{
        initOrgSettingResp()
        orgSettingResp ?: let {
            return false
        }
        // The !! below cannot fail, because the early return above covers a null cache.
        if (LoginRespUtil.isAssistant()) {
            return orgSettingResp!!.hiddenAssistantGroupModule == 1
        } else if (LoginRespUtil.isTeacher() ) {
            return orgSettingResp!!.hiddenTeacherGroupModule == 1
        }
        return false
    }

    fun getDisableRecordS():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.disableRecordS ?: false) {
                return true
            }
        }
        return false
    }

    fun getDisableRecordT():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.disableRecordT ?: false) {
                return true
            }
        }
        return false
    }

    fun enableStudentDownload():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableStudentDownload() ?: false) {
                return true
            }
        }
        return false
    }

    fun enableTestCenter():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableTestCenter() ?: false) {
                return true
            }
        }
        return false
    }

    fun enableMessageCenter():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableClientMessageCenter ?: false) {
                return true
            }
        }
        return false
    }

    fun getDisableAssistantHistory():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.getDisableAssistantHistory() ?: false) {
                return true
            }
        }
        return false
    }

    fun isSepLiveMsg():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.sepLiveMsg ?: false) {
                return true
            }
        }
        return false
    }

    fun isEnableOpenLocation():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableOpenLocation ?: false) {
                return true
            }
        }
        return false
    }

    fun isManyDeliverGood():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.manyDeliverGood ?: false) {
                return true
            }
        }
        return false
    }

    /**
     * Does not read the org settings. A teacher or assistant is allowed when no user object exists
     * or when bit 4 of the powers is set; for example, powers 6 gives 6 and 4 = 4, so true, while
     * powers 3 gives 0, so false.
     */
    fun enableTeacherDownload():Boolean{
        if (LoginRespUtil.isTeacherOrAssistant()){
            val user = LoginRespUtil.getUser()
            if (user== null || (user.getPowers() and 4) != 0)
                return true
        }
        return false

    }

    /**
     * For the "g10" OEM, anyone who is not a teacher or assistant always has this disabled,
     * whatever the settings say.
     */
    fun isDisableWk():Boolean{
        if (BriretixProp.getOem() == "g10" && !LoginRespUtil.isTeacherOrAssistant()) {
            return true
        }

        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.isDisableWk ?: false) {
                return true
            }
        }
        return false
    }

    fun isDisableWeikeM():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.isDisableWeikeM() ?: false) {
                return true
            }
        }
        return false
    }

    fun isEnableMall():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.isEnableMall() ?: false) {
                return true
            }
        }
        return false
    }

    /**
     * Teachers and assistants never see this, whatever the settings say.
     */
    fun isShowSS():Boolean{
        if (LoginRespUtil.isTeacherOrAssistant()){
            return false
        }
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.isShowSS() ?: false) {
                return true
            }
        }
        return false
    }

    fun getEnableClassIconTag():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableClassIconTag ?: false) {
                return true
            }
        }
        return false
    }

    fun getEnableZyVideo():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableZyVideo ?: false) {
                return true
            }
        }
        return false
    }

    fun getEnableStudentEditName():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableStudentEditName ?: false) {
                return true
            }
        }
        return false
    }

    fun getEnableStudentEditNickName():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableStudentEditNickName ?: false) {
                return true
            }
        }
        return false
    }

    fun getEnableStudentEditAvatar():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableStudentEditAvatar ?: false) {
                return true
            }
        }
        return false
    }

    fun getEnableStudentEditGrade():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableStudentEditGrade ?: false) {
                return true
            }
        }
        return false
    }

    fun getEnableStudentEditSchool():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableStudentEditSchool ?: false) {
                return true
            }
        }
        return false
    }

    fun getEnableStudentEditPhone():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableStudentEditPhone ?: false) {
                return true
            }
        }
        return false
    }

    fun getEnableStudentEditEmail():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableStudentEditEmail ?: false) {
                return true
            }
        }
        return false
    }

    fun getEnableStudentEditArea():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableStudentEditArea ?: false) {
                return true
            }
        }
        return false
    }

    fun getEnableStudentEditHome():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableStudentEditHome ?: false) {
                return true
            }
        }
        return false
    }

    fun getEnableTeacherEditName():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableTeacherEditName ?: false) {
                return true
            }
        }
        return false
    }

    fun getEnableTeacherEditAvatar():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableTeacherEditAvatar ?: false) {
                return true
            }
        }
        return false
    }

    /**
     * The raw Int from the settings is passed through, and 0 is used when nothing is loaded.
     */
    fun getEnableObjectEraser():Int{
        initOrgSettingResp()
        orgSettingResp?.let {
            return it.enableObjectEraser
        }
        return 0
    }

    fun getRulerSync():Int{
        initOrgSettingResp()
        orgSettingResp?.let {
            return it.rulerSync
        }
        return 0
    }

    fun getEnableZuoyeRevise():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableZuoyeRevise ?: false) {
                return true
            }
        }
        return false
    }

    /**
     * With no settings at all, this falls back to UPLOAD_TO_POLYV. Once settings exist, it returns
     * their uploadMode as is, which may be null.
     */
    fun getUploadMode():String?{
        initOrgSettingResp()
        if(orgSettingResp == null){
            return UPLOAD_TO_POLYV
        }
        orgSettingResp?.let {
            return orgSettingResp?.uploadMode
        }
        return null
    }

    /**
     * True when either the org is oversea (org attribute 2) or the user has at least one teaching
     * group and the teaching flag is set, and the user is not an assistant. For example, an
     * oversea teacher with 0 groups gets true, and an assistant always gets false.
     */
    fun getTeaching():Boolean{
        initOrgSettingResp()

        val oversea = if (LoginRespUtil.getUser() != null && LoginRespUtil.getUser()?.getMyOrg() != null){
            LoginRespUtil.getUser()?.getMyOrg()?.attribute == 2
        }else{
            false
        }

        // getTeachingGroupNum may read storage here when the in-memory count is still 0.
        if ((getTeachingGroupNum() > 0 && orgSettingResp != null && orgSettingResp?.teaching ?: false) || oversea) {
            if(!LoginRespUtil.isAssistant()){
                return true
            }
        }
        return false
    }

    fun enableComboPackage(): Boolean {
        initOrgSettingResp()
        return orgSettingResp?.enableComboPackage() ?: false
    }

    fun getSupportCast():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.supportCast ?: false) {
                return true
            }
        }
        return false
    }

    fun getSupportZyPigaiOcr():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.supportZyPigaiOcr ?: false) {
                return true
            }
        }
        return false
    }

    fun isDisableRecordScreen():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.isDisableRecordScreen() ?: false) {
                return true
            }
        }
        return false
    }

    fun isDisableSnapshot():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.isDisableSnapshot() ?: false) {
                return true
            }
        }
        return false
    }

    /**
     * Needs both the org flag and bit 0x200 in the user's powers, and a missing user counts as
     * having the bit. For example, powers 0x210 gives 0x210 and 0x200 = 0x200, so true.
     */
    fun enableLive():Boolean{
        initOrgSettingResp()
        val user = LoginRespUtil.getUser()
        val numConf = 0x00000200
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableLive() ?: false) {
                if (user == null || (user.getPowers() and numConf) != 0) {
                    return true
                }
            }
        }
        return false
    }


    /**
     * Students are always excluded even when the org enables this.
     */
    fun enableSdkLocalFile():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableSdkLocalFile() ?: false) {
                if (!LoginRespUtil.isStudent()) {
                    return true
                }

            }
        }
        return false
    }

    fun enableQACourseOption(): Boolean {
        initOrgSettingResp()
        return orgSettingResp?.enableQACourseOption() ?: false
    }

    fun enableMultiTeacher(): Boolean {
        initOrgSettingResp()
        return orgSettingResp?.enableMultiTeacher() ?: false
    }

    fun enableCourseQuitClass(): Boolean {
        initOrgSettingResp()
        return orgSettingResp?.enableCourseQuitClass() ?: false
    }

    fun enableHomeworkQuitClass(): Boolean {
        initOrgSettingResp()
        return orgSettingResp?.enableHomeworkQuitClass() ?: false
    }

    fun enableQaQuitClass(): Boolean {
        initOrgSettingResp()
        return orgSettingResp?.enableQaQuitClass() ?: false
    }

    fun enableExamQuitClass(): Boolean {
        initOrgSettingResp()
        return orgSettingResp?.enableExamQuitClass() ?: false
    }

    fun enableHighlighter(): Boolean {
        initOrgSettingResp()
        return orgSettingResp?.enableHilighter() ?: false
    }

    fun enableLocalCache():Boolean{
        initOrgSettingResp()
        return orgSettingResp?.enableLocalCache() ?: false
    }

    fun isHideWatchLiveHisMode():Boolean{
        initOrgSettingResp()
        return orgSettingResp?.isHideWatchLiveHisMode() ?: false
    }

    /**
     * Needs both the org setting and device support for picture-in-picture as reported by
     * DeviceUtil, so the same org can get different answers on different devices.
     */
    fun enableSmallWindowDisplay(context: Context):Boolean{
        initOrgSettingResp()
        if ((orgSettingResp != null) && (orgSettingResp?.enableSmallWindowDisplay ?: false) && (DeviceUtil.isCanPipModel(context))){
            return true
        }
        return false
    }

    /**
     * Returns 1 or 0 as an Int form of enableSmallWindowDisplay. A null context gives 0 without
     * loading the settings.
     */
    fun getIsWindow(context: Context?): Int{
        context ?: let {
            return 0
        }
        val isWindow = if(enableSmallWindowDisplay(context)) 1 else 0
        YXTLog.i(TAG,"Get window status. $isWindow")
        return isWindow
    }

    /**
     * Falls back to 127 both when no settings are loaded and when the value is null.
     */
    fun getUpimeTeacherTool():Int{
        initOrgSettingResp()
        return orgSettingResp?.upimeTeacherTool ?: 127
    }

    fun enableCoursewarePageTracking():Boolean{
        initOrgSettingResp()
        return orgSettingResp?.isCoursewarePageTrackingEnabled ?: false
    }

    fun enableStudentCheckBoard():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableStudentCheckBoard() ?: false) {
                return true
            }
        }
        return false
    }

    /**
     * Defaults to true: only an explicit false disables it, so missing settings or a null flag
     * both mean enabled.
     */
    fun enableStudentWeekly(): Boolean {
        initOrgSettingResp()
        return if (orgSettingResp?.enableStudentWeekly == false) false else true
    }

    /**
     * Returns -1 when no limit block exists, when it is not enabled, or when its type is 1.
     * Otherwise it returns times, which can itself be null.
     */
    fun getLimitSourceWatchTimes():Int?{
        initOrgSettingResp()
        if (orgSettingResp?.limitSourceWatchTimes != null && orgSettingResp?.limitSourceWatchTimes?.enable == true) {
            return if (orgSettingResp?.limitSourceWatchTimes?.type == 1){
                -1
            } else{
                orgSettingResp?.limitSourceWatchTimes?.times
            }
        }
        return -1
    }

    /**
     * Compared as text with the response's dimension. TextUtils.equals accepts null, so missing
     * settings simply give false.
     */
    private var DIMENSION_16_TO_9 = "1280x720"

    fun isNormalClass():Boolean{
        initOrgSettingResp()
        val equal = TextUtils.equals(DIMENSION_16_TO_9, orgSettingResp?.dimension)
        YXTLog.i(TAG,"Is 16 to 9 class. $equal")
        return equal
    }

    fun enableTeacherShareHistoryClasses():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableTeacherShareHistoryClasses() ?: false) {
                return true
            }
        }
        return false
    }

    fun enableTeacherShareMiniCourse(): Boolean {
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableTeacherShareMiniCourse() ?: false) {
                return true
            }
        }
        return false
    }

    fun enableTeacherShareCourse():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableTeacherShareCourse() ?: false) {
                return true
            }
        }
        return false
    }

    fun enableTeacherShareHomework():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableTeacherShareHomework() ?: false) {
                return true
            }
        }
        return false
    }

    fun enableTeacherShareTutor():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableTeacherShareTutor() ?: false) {
                return true
            }
        }
        return false
    }

    fun enableTeacherShareMethodPhone():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableTeacherShareMethodPhone() ?: false) {
                return true
            }
        }
        return false
    }

    fun enableTeacherShareMethodWechat(): Boolean {
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableTeacherShareMethodWechat() ?: false) {
                return true
            }
        }
        return false
    }

    fun enableTeacherShareOtherPowerHistoryClasses():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableTeacherShareOtherPowerHistoryClasses() ?: false) {
                return true
            }
        }
        return false
    }

    fun enableAssistantShareHistoryClasses():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableAssistantShareHistoryClasses() ?: false) {
                return true
            }
        }
        return false
    }

    fun enableAssistantShareMiniCourse(): Boolean {
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableAssistantShareMiniCourse() ?: false) {
                return true
            }
        }
        return false
    }

    fun enableAssistantShareCourse():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableAssistantShareCourse() ?: false) {
                return true
            }
        }
        return false
    }

    fun enableAssistantShareHomework():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableAssistantShareHomework() ?: false) {
                return true
            }
        }
        return false
    }

    fun enableAssistantShareTutor():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableAssistantShareTutor() ?: false) {
                return true
            }
        }
        return false
    }

    fun enableAssistantShareMethodPhone():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableAssistantShareMethodPhone() ?: false) {
                return true
            }
        }
        return false
    }

    fun enableAssistantShareMethodWechat():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableAssistantShareMethodWechat() ?: false) {
                return true
            }
        }
        return false
    }

    fun enableAssistantShareOtherPowerHistoryClasses():Boolean{
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableAssistantShareOtherPowerHistoryClasses() ?: false) {
                return true
            }
        }
        return false
    }

    /**
     * The teacher role is checked first, so a user that matches both roles uses the teacher flag.
     * Any other role gets false. The wrappers below use the same order, and instance is this same
     * object.
     */
    fun enableTeacherOrAssistantShareCourse():Boolean {
        return when {
            LoginRespUtil.isTeacher() -> instance.enableTeacherShareCourse()
            LoginRespUtil.isAssistant() -> instance.enableAssistantShareCourse()
            else -> false
        }
    }

    fun enableTeacherOrAssistantShareHistoryClasses():Boolean {
        return when {
            LoginRespUtil.isTeacher() -> instance.enableTeacherShareHistoryClasses()
            LoginRespUtil.isAssistant() -> instance.enableAssistantShareHistoryClasses()
            else -> false
        }
    }

    fun enableTeacherOrAssistantShareTutor():Boolean{
        return when{
            LoginRespUtil.isTeacher() -> instance.enableTeacherShareTutor()
            LoginRespUtil.isAssistant() -> instance.enableAssistantShareTutor()
            else -> false
        }
    }

    fun isShowUnLockByPhone():Boolean {
        return when{
            LoginRespUtil.isTeacher() -> instance.enableTeacherShareMethodPhone()
            LoginRespUtil.isAssistant() -> instance.enableAssistantShareMethodPhone()
            else -> false
        }
    }

    fun isShowUnLockByWeChat():Boolean {
        return when{
            LoginRespUtil.isTeacher() -> instance.enableTeacherShareMethodWechat()
            LoginRespUtil.isAssistant() -> instance.enableAssistantShareMethodWechat()
            else -> false
        }
    }

    /**
     * The unlock layout is shown when either unlock method is allowed for the current role.
     */
    fun isShowUnLockLayout():Boolean {
        return isShowUnLockByPhone() || isShowUnLockByWeChat()
    }

    fun isShowShareStudentHistoryClass():Boolean{
        return when{
            LoginRespUtil.isTeacher() -> instance.enableTeacherShareOtherPowerHistoryClasses()
            LoginRespUtil.isAssistant() -> instance.enableAssistantShareOtherPowerHistoryClasses()
            else -> false
        }
    }

    /**
     * Gives an empty string when the user, the org or its short name is missing, so the !! is
     * reached only with a non-null value.
     */
    fun getOrgShorName(): String {
        return if (LoginRespUtil.getUser() == null
            || LoginRespUtil.getUser()?.getMyOrg() == null
            || LoginRespUtil.getUser()?.getMyOrg()?.shortName == null
        ) {
            ""
        } else LoginRespUtil.getUser()?.getMyOrg()?.shortName!!
    }
    

    /**
     * Besides keeping the count in memory, it saves the count under the current login name. With
     * an empty or null login name, nothing is saved.
     */
    fun setTeacherGroupNum(teacherGroupNum: Int) {

        this.teacherGroupNum = teacherGroupNum

        if (!TextUtils.isEmpty(SpUtil.getLoginName()?:"")) {
            SpUtil.setTeacherGroupNum(SpUtil.getLoginName()?:"", teacherGroupNum)
        }

    }

    /**
     * While the in-memory count is 0, each call reads the count stored for the current login name.
     * A stored 0 therefore means storage is read on every call, and a nonzero count stays in
     * memory until setTeacherGroupNum replaces it.
     */
    fun getTeachingGroupNum(): Int {
        if (teacherGroupNum == 0) {
            if (!TextUtils.isEmpty(SpUtil.getLoginName()?:"")) {
                // Restore the stored group count for the logged-in user
                teacherGroupNum = SpUtil.getTeachingGroupNum(SpUtil.getLoginName()?:"")
            }
        }
        return teacherGroupNum
    }

    /**
     * Reads only a cache that is already loaded and does not call initOrgSettingResp, so it
     * returns false until another getter or setOrgSettingResp has filled the cache.
     */
    fun isDisableTeacherCreateClass(): Boolean {
        orgSettingResp?.let {
            if (it.isDisableTeacherCreateClass() == true){
                return true
            }
        }
        return false;
    }

    /**
     * The isAssistant argument wins over the logged-in role. Otherwise teachers and assistants use
     * the teacher allowance and everyone else the student allowance. For example, an allowance of
     * 10 lets timeStarted 8 pass and rejects 12. When early entry is disabled, the allowance is 0,
     * so only values of 0 or less pass.
     */
    fun isCanEnterLive(timeStarted: Long, isAssistant: Boolean): Boolean {
        return if (isAssistant) {
            timeStarted <= instance.getEnterLiveclassEarlyAssistant()
        } else {
            if (LoginRespUtil.isTeacherOrAssistant()) {
                timeStarted <= instance.getEnterLiveclassEarlyTeacher()
            } else {
                timeStarted <= instance.getEnterLiveclassEarlyStudent()
            }
        }
    }

    /**
     * The raw Int from the settings is passed through, and 0 is used when nothing is loaded.
     */
    fun enableRecordWithNoWrite(): Int {
        initOrgSettingResp()
        if (orgSettingResp == null) {
            return 0
        }
        return orgSettingResp?.enableRecordWithNoWrite() ?: 0
    }

    /**
     * Stays false until setAILearnAssess gets a status-0 reply, and clear does not reset it.
     */
    private var enableAILearnAssess: Boolean = false

    /**
     * Returns at once and updates the flag later from a new IO coroutine. Until that finishes,
     * getAILearnAssess reports the old value.
     */
    fun setAILearnAssess() {
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            try {
                val req = AILearnAssessReq(LoginRespUtil.getUser()?.id)
                val service = RetrofitHelper.getHttpService()
                val response = service.getAILearnAssess(req)

                withContext(Dispatchers.Main) {
                    // A null body or a status other than 0 leaves the earlier value in place.
                    if(response.body()?.status == 0){
                        enableAILearnAssess = response?.body()?.data ?: false
                    }
                }
            } catch (e: Exception) {
                YXTLog.e(TAG,"Get ai learn assess failed. $e")
                withContext(Dispatchers.Main) {
                    enableAILearnAssess = false
                }
            }
        }
    }

    fun getAILearnAssess(): Boolean{
        return enableAILearnAssess
    }

    /**
     * Like isDisableTeacherCreateClass, this reads only a cache that is already loaded and gives
     * false before any other getter has loaded it. The two send-message checks below do the same.
     */
    fun isEnableAIService(): Boolean {
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableAIService ?: false) {
                return true
            }
        }
        return false
    }

    /**
     * Null until getAIKnowledgeDb4Student succeeds. clear does not reset it.
     */
    private var aiKnowldegeDb: MutableList<KnowldegeDb>? = null

    /**
     * The result is stored without checking the reply status, so a reply without data sets the
     * list to null. On an exception, the previous list is kept and the error is only logged.
     */
    fun getAIKnowledgeDb4Student(){
        val scope = CoroutineScope(Dispatchers.IO)
        scope.launch {
            try {
                val req = AIKnowledgeDb4StudentReq()
                val service = RetrofitHelper.getHttpService()
                val response = service.getKnowledgeDb4Student(req)

                withContext(Dispatchers.Main) {
                    aiKnowldegeDb = response?.body()?.data
                }
            } catch (e: Exception) {
                YXTLog.e(TAG,"Get AI KnowledgeDb4Student failed. $e")
            }
        }
    }


    /**
     * True only when the fetched list exists and has at least one entry.
     */
    fun enableAIKnowldegeDb(): Boolean{
        return !aiKnowldegeDb.isNullOrEmpty()
    }

    fun enableTeacherSendMsg(): Boolean {
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableTeacherSendMsg ?: false) {
                return true
            }
        }
        return false
    }

    fun enableAssistantSendMsg(): Boolean {
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableAssistantSendMsg ?: false) {
                return true
            }
        }
        return false
    }



    /**
     * Teachers use the teacher flag and assistants the assistant flag. Every other role gets
     * false.
     */
    fun enableSendMsg(): Boolean {
        return (LoginRespUtil.isTeacher() && instance.enableTeacherSendMsg())
                || (LoginRespUtil.isAssistant() && instance.enableAssistantSendMsg())
    }

    /**
     * Reads the org's enableAppStore flag.
     */
    fun enableAppManagement(): Boolean {
        initOrgSettingResp()
        if (orgSettingResp != null) {
            if (orgSettingResp?.enableAppStore ?: false) {
                return true
            }
        }
        return false
    }

    /**
     * UPLOAD_TO_POLYV is the upload mode that getUploadMode returns when no settings are loaded.
     */
    companion object {
        const val UPLOAD_TO_POLYV = "POLYV"

        /**
         * Kotlin's lazy uses synchronized initialization by default, so the instance is built
         * once, on first access.
         */
        val instance: OrgSettingUtil by lazy { OrgSettingUtil() }

        /** The same instance, for the callers that ask for it as getInstance(). */
        @JvmName("instanceOf")
        fun getInstance(): OrgSettingUtil = instance

        private val TAG = OrgSettingUtil::class.java.simpleName

        /**
         * True only when quizzes are not enabled and both Q&A and Wk are disabled. Through
         * isDisableWk, a "g10" user who is not a teacher or assistant always counts as having Wk
         * disabled.
         */
        @JvmStatic
        fun hasNoContent():Boolean{
            return !instance.isEnableQuiz() && instance.isDisableQa() && instance.isDisableWk()
        }

        /**
         * A static entry point for Java callers that delegates to getEnableZyVideo on the shared
         * instance.
         */
        @JvmStatic
        fun isEnableZyVideo() = instance.getEnableZyVideo()

    }
}
