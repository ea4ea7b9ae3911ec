package cn.briretix.yxt.http.bean.fastlive

/** The members of a live room (getLiveClassUser). */
class GetLiveClassUserResp : ArrayList<LiveClassUser>()
