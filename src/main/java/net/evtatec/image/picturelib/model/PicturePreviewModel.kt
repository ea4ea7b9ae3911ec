package net.evtatec.image.picturelib.model

import java.io.Serializable

/**
 * desc   : 图片预览bean
 */
data class PicturePreviewModel(
    // 原始图片集合
    val picData: List<PictureDataModel>,
    // 选中图片集合
    val pictureSelectedList: List<PictureDataModel>,
    // 默认的当前位置
    val currentPosition: Int,
    // 支持最大的选取数量
    val maxSelectCount: Int
) : Serializable
