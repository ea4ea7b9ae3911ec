package cn.briretix.upime.shop

/**
 * 嵌入页地址的请求模型，`appType` 为页面业务类型（如作业、考试页类型）。
 */
data class EmbedPageUrlRequest(
    val appType: String,
)
