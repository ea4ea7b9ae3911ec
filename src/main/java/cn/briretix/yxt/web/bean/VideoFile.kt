/*
 * One video export job with its paths, progress and cancel flag.
 */
package cn.briretix.yxt.web.bean

/** 待压缩（导出）的视频：源路径、目标路径、进度（-1 = 取消/失败，100 = 完成）。 */
data class VideoFile(var srcPath: String, var destPath: String, var progress: Int) {
    var cancle: Boolean = false
}
