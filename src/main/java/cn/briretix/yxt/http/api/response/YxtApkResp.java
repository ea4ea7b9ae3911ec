/*
 * The version check's answer: the organisation's branding and login options, and the newest
 * package for this OEM (updateType 0 = nothing newer).
 */
package cn.briretix.yxt.http.api.response;

public class YxtApkResp {
    public String oemId;
    public String name;
    public String web;
    public int remoteLogin;
    public boolean registerAble;
    public String imagePath;
    public int updateType;
    public String updateVersion;
    public String updateContent;
    /** Download address of the phone package. */
    public String apkPhone;
    /** Download address for the renamed package, used by com.briretix.yxt. */
    public String newApkHome;
    public String hash;

    public String getOemId() {
        return oemId;
    }

    public String getName() {
        return name;
    }

    public String getWeb() {
        return web;
    }

    public int getRemoteLogin() {
        return remoteLogin;
    }

    public boolean isRegisterAble() {
        return registerAble;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public String getApkPhone() {
        return apkPhone;
    }

    public String getNewApkHome() {
        return newApkHome;
    }
}
