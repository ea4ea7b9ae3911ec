/*
 * Holds process-wide SDK feature flags that are chosen from the organization name. Assigning
 * orgName runs setOrgConfig and then setShareAppID, so every flag is rewritten on each assignment;
 * before the first assignment, the field defaults below apply. setOrgConfig always turns isUseSdk
 * on. It gives one fixed set of flags for "tifang" and the opposite set for any other name.
 */
package cn.briretix.yxt.http.util.orgsetting

import cn.briretix.yxt.util.app.YxtAppUtil

object SdkOrgConfigUtil {
    @get:JvmStatic
    @set:JvmName("setIsUseSdk")
    var isUseSdk = false
    /**
     * The setter stores the field first, so both helpers already see the new name.
     */
    var orgName: String? = null
        set(value) {
            field = value
            setOrgConfig()
            setShareAppID()
        }

    fun setShareAppID() {
        // Only "tifang" changes the share app ids; any other name leaves whatever ids were set
        // before.
        if (orgName == "tifang") {
            YxtAppUtil.setQQAppId("YOUR_QQ_APP_ID")
            YxtAppUtil.setWxAppId("YOUR_WX_APP_ID")
        }

    }

    fun setOrgConfig() {
        isUseSdk = true
        // String?.equals returns false for a null orgName, so null takes the else branch, the same
        // as an unknown name.
        if (orgName.equals("tifang")) {
            isUsePrepareLesson = true
            enableSdkLocalFile = true
            enableSdkDataCenter = true
            enableMobileTeaching = false
            enableNoLiveClassTip = false
            isMyFileOnly = false
            enablePreviousCourse = true
            showStudentClassElapsedTime = true
        } else {
            isUsePrepareLesson = false
            enableSdkLocalFile = false
            enableSdkDataCenter = false
            enableMobileTeaching = false
            enableNoLiveClassTip = true
            isMyFileOnly = true
            enablePreviousCourse = false
            showStudentClassElapsedTime = false
        }
    }

    /**
     * 是否展示学生课时耗时
     */
    @get:JvmStatic
    @get:JvmName("isShowStudentClassElapsedTime")
    var showStudentClassElapsedTime = false

    /**
     * 是否使用备课
     */
    var isUsePrepareLesson = true

    /**
     * 是否使用新的本地文件系统
     */
    @get:JvmStatic
    @get:JvmName("isEnableSdkLocalFile")
    var enableSdkLocalFile = true

    /**
     * 使用Sdk自己的数据中心
     */
    @get:JvmName("isEnableSdkDataCenter")
    var enableSdkDataCenter = false

    /**
     * 移动授课是否使用sdk自己的移动授课
     */
    @get:JvmName("isEnableMobileTeaching")
    var enableMobileTeaching = true

    /**
     * 是否使用SDK控制下载
     */
    private var enableDownload = true

    /**
     * 查看无上课权限时，弹窗提示
     */
    @get:JvmStatic
    @get:JvmName("isEnableNoLiveClassTip")
    var enableNoLiveClassTip = true

    /**
     * 是否仅使用我的文件
     */
    @get:JvmStatic
    @set:JvmName("setIsMyFileOnly")
    var isMyFileOnly = false

    /**
     * 上节课布置作业按钮
     */
    @get:JvmStatic
    @get:JvmName("isEnablePreviousCourse")
    var enablePreviousCourse = false

    /**
     * Holds the same literal that setShareAppID and setOrgConfig compare orgName against.
     */
    const val TI_FANG = "tifang"


}
