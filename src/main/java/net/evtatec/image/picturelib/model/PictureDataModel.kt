package net.evtatec.image.picturelib.model

import java.io.Serializable

/**
 * desc   : 图片数据模型
 */
data class PictureDataModel @JvmOverloads constructor(
    // 图片链接或者本地文件路径
    var url: String,
    // 修改之后的图片链接或者本地文件路径
    var cropUrl: String?,
    // 文件名称
    var displayName: String? = null,
    // 文件大小
    var size: Long = -1L
) : Serializable
