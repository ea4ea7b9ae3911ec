/*
 * Reports a failed saved-image upload to IBoard. If deliverSaveImageResult returns false for this
 * context, no callback is made.
 */
package cn.briretix.yxt.base.liveclass.util.enterclass

import android.content.Context
import cn.briretix.upime.IBoardCallback

/**
 * 保存图片上传失败时回调 IBoard 保存失败。
 */
internal fun uploadSavedImageFailed(
    manager: EnterClassManager,
    context: Context,
    callback: IBoardCallback?,
    msg: String?
) {
    if (!manager.deliverSaveImageResult(context)) return
    callback?.onSaveFailed(msg ?: "upload failed")
}
