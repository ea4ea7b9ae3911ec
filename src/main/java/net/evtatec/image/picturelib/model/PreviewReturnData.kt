package net.evtatec.image.picturelib.model

import java.io.Serializable

/**
 * desc   : 预览返回结果
 */
data class PreviewReturnData(
    // 选中的文件集合
    val pictureSelectedList: List<PictureDataModel>,
    // 裁剪路径集合
    val cropList: List<PictureDataModel>
) : Serializable
