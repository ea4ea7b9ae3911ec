package cn.briretix.yxt.http.api.request

/**
 * 微课进度上报请求参数
 */
data class WkProgressRequest(
    /**
     * 目录ID
     */
    var dirId: String? = "",

    /**
     * 文件ID
     */
    var fileId: String? = "",

    /**
     * 是否是直播
     */
    var isLive: Boolean = false,

    /**
     * 当前播放位置
     */
    var progress: Int? = 0,

    /**
     * 上一次进度
     */
    var lastProgress: Int? = 0,

    /**
     * 观看时长
     */
    var watchDuration: Int? = 0,

    /**
     * 播放次数
     */
    var readCount: Int = 1,

    /**
     * 原始播放位置
     */
    var originalProgress: Int? = null,

    /**
     * 原始上一次进度
     */
    var originalLastProgress: Int? = null
) : BasicReq()
