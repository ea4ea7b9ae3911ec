/*
 * Decides whether a file counts as an unconverted PDF or Word document and whether the unconverted
 * mark should be shown. The overloads for FileCommon and CommonFileEntity take the suffix name and
 * defer to the name-and-count check, which in turn uses isUnparsed.
 */
package cn.briretix.yxt.doccenter.base

import android.text.TextUtils

import cn.briretix.upime.StyleUpime
import cn.briretix.yxt.base.liveclass.util.enterclass.EnterClassManager
import cn.briretix.yxt.base.util.FileCommonUtil
import cn.briretix.yxt.http.bean.filecommon.FileCommon
import cn.briretix.yxt.http.model.CommonFileEntity
import cn.briretix.yxt.util.file.FileSuffix

object PdfConvertUnparsedUtil {
    @JvmStatic
    fun isPdfOrWordFileName(fileName: String?): Boolean {
        if (fileName.isNullOrEmpty()) return false
        return FileSuffix.isPdf(fileName) || FileSuffix.isDoc(fileName)
    }

    @JvmStatic
    fun isUnparsedPdfOrWord(fileName: String?, pdfConvertPages: Int): Boolean {
        if (!isPdfOrWordFileName(fileName)) return false
        return isUnparsed(pdfConvertPages)
    }

    @JvmStatic
    fun isUnparsedPdfOrWord(file: FileCommon?): Boolean {
        file ?: return false
        val name = FileCommonUtil.getNameForSuffix(file)
        // An empty suffix name means the file is never treated as unconverted.
        if (name.isEmpty()) return false
        return isUnparsedPdfOrWord(name, file.pdfConvertPages)
    }

    @JvmStatic
    fun isUnparsedPdfOrWord(file: CommonFileEntity?): Boolean {
        file ?: return false
        val name = FileCommonUtil.getNameForSuffix(file)
        if (name.isEmpty()) return false
        return isUnparsedPdfOrWord(name, file.pdfConvertPages)
    }

    /**
     * 窗口模式且开启 PDF 滚动翻页时返回 true。
     */
    @JvmStatic
    fun isScrollPageModeEnabled(): Boolean {
        return EnterClassManager.instance.isWindowMode() && StyleUpime.isEnablePdfScrollPage()
    }

    /**
     * 仅在直播课场景且滚动翻页模式开启时显示未转换标记。
     */
    @JvmStatic
    fun shouldShowPdfConvertMark(scene: String?): Boolean {
        // Only the exact scene string live_class qualifies, and only while window mode and PDF
        // scroll paging are both on.
        return TextUtils.equals("live_class", scene) && isScrollPageModeEnabled()
    }

    @JvmStatic
    fun isUnparsed(pdfConvertPages: Int): Boolean {
        // Any count of zero or below means not yet converted: 0 or -1 gives true, while 5 gives
        // false.
        return pdfConvertPages <= 0
    }
}
