/*
 * The logged-in user as the login answer gives him and LoginRespUtil keeps him (persisted as JSON):
 * the session token, ids, kind of user (mytype, userType, see TUserType), permission bits
 * (powers), profile fields and his organisation.
 */
package cn.briretix.yxt.http.api.response;

import cn.briretix.yxt.http.model.TUserType;

public class LoginResp {
    private String access_token;
    private String loginName;
    private String loginname;
    private Integer myid;
    private Integer id;
    private Integer org_id;
    private int userType;
    private int mytype;
    private int powers;
    private String name;
    private String nickName;
    private String email;
    private String school;
    private String avatarUrl;
    private String mobile;
    private String mCode;
    private String city;
    private String state;
    private String profile;
    private String myFav;
    /** The service hotline the student home offers (empty: none). */
    private String myServicePhone;
    /** The root folder of the user's cloud drive. */
    private String myMini;
    private MyOrg myOrg;
    /** Set instead of the user when the phone has several accounts: the ones to choose from. */
    private java.util.List<MutiOrgAccount> mutiOrg;

    /** The organisation the user belongs to. */
    public static class MyOrg {
        /** 2 marks an organisation abroad. */
        public Integer id;
        public int attribute;
        public String name;
        public String shortName;
        public Integer parentId;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginname() {
        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public Integer getMyid() {
        return myid;
    }

    public void setMyid(Integer myid) {
        this.myid = myid;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getOrg_id() {
        return org_id;
    }

    public void setOrg_id(Integer org_id) {
        this.org_id = org_id;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getMytype() {
        return mytype;
    }

    public void setMytype(int mytype) {
        this.mytype = mytype;
    }

    public int getPowers() {
        return powers;
    }

    public void setPowers(int powers) {
        this.powers = powers;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getmCode() {
        return mCode;
    }

    public void setmCode(String mCode) {
        this.mCode = mCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getMyFav() {
        return myFav;
    }

    public String getMyMini() {
        return myMini;
    }

    public void setMyFav(String myFav) {
        this.myFav = myFav;
    }

    public MyOrg getMyOrg() {
        return myOrg;
    }

    public void setMyOrg(MyOrg myOrg) {
        this.myOrg = myOrg;
    }

    /**
     * A student who belongs to no organisation (registered on his own); such students have no
     * classes' teaching materials.
     */
    public boolean isNormalStudent() {
        return userType == TUserType.STUDENT.getValue() && (org_id == null || org_id <= 0);
    }

    public java.util.List<MutiOrgAccount> getMutiOrg() {
        return mutiOrg;
    }

    /** One of the accounts of a phone (SelectAccountDialog). */
    public static class MutiOrgAccount {
        private Integer loginId;
        private String loginName;
        private Integer loginType;
        private String name;
        private String orgName;

        public Integer getLoginId() {
            return loginId;
        }

        public String getLoginName() {
            return loginName;
        }

        public Integer getLoginType() {
            return loginType;
        }

        public String getName() {
            return name;
        }

        public String getOrgName() {
            return orgName;
        }
    }

    public String getMyServicePhone() {
        return myServicePhone;
    }
}
