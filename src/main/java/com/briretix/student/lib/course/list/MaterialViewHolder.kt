/*
 * Fills one course-material row from a FileCommon, with layout and visibility chosen by the list
 * type, the device (pad or phone) and the logged-in role. showData() runs a fixed sequence: it
 * sizes the preview for type 2 and sets the role-based buttons. It then picks a cover image or a
 * file-name icon and writes the title, watch progress and a zero-padded index. Last comes a type
 * tag and duration for files, or a folder icon and task count for folders. The helpers map numeric
 * file types to tag styles and descriptions, and every view lookup except tv_title tolerates a
 * missing id. Below the class: the tag styles of each kind of material, and a helper that
 * re-anchors the download icon in a row.
 */
package com.briretix.student.lib.course.list

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import cn.briretix.yxt.base.util.CourseUtil
import cn.briretix.yxt.commonui.bar.CircleProgressBar
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.doccenter.base.ConstDef
import cn.briretix.yxt.http.bean.filecommon.FileCommon
import cn.briretix.yxt.http.bean.filecommon.FileType
import cn.briretix.yxt.http.util.login.LoginRespUtil
import cn.briretix.yxt.http.util.orgsetting.OrgSettingUtil
import cn.briretix.yxt.util.system.DeviceUtil
import cn.briretix.yxt.util.time.TimeFormatUtil
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.briretix.student.lib.R

class MaterialViewHolder(view: View) : BaseViewHolder(view) {
    fun showData(fileCommon: FileCommon, type: Int?) {
        // Every type other than 2 keeps a stretched preview and a visible duration, while type 2
        // gets fixed sizes instead: 62dp on a pad, 52dp on a phone, inside an 82dp frame.
        if (type != 2) {
            getViewOrNull<ImageView>(R.id.iv_preview)
                ?.scaleType =
                ImageView.ScaleType.FIT_XY
            getViewOrNull<TextView>(R.id.tv_count_duration)?.visibility =
                View.VISIBLE
        } else {
            if (!DeviceUtil.isPad()) {
                getViewOrNull<TextView>(R.id.tv_title)?.maxLines = 1
            }

            getViewOrNull<ImageView>(R.id.iv_preview)?.let {
                val layoutParams = it.layoutParams
                if (DeviceUtil.isPad()) {
                    layoutParams.width = ViewUtil.dp2px(itemView.context, 62f)
                    layoutParams.height = ViewUtil.dp2px(itemView.context, 62f)
                } else {
                    layoutParams.width = ViewUtil.dp2px(itemView.context, 52f)
                    layoutParams.height = ViewUtil.dp2px(itemView.context, 52f)
                }
                it.layoutParams = layoutParams
            }

            getViewOrNull<FrameLayout>(R.id.fl_preview)?.let {
                val layoutParams = it.layoutParams
                layoutParams.width = ViewUtil.dp2px(itemView.context, 82f)
                layoutParams.height = ViewUtil.dp2px(itemView.context, 82f)
                it.layoutParams = layoutParams
            }

            // For teachers and assistants in type 2, the duration moves from tv_count_duration to
            // tv_count_duration_dir; the text is later written to both, so only visibility decides
            // which one shows.
            if (LoginRespUtil.isTeacherOrAssistant() || LoginRespUtil.isAssistant()) {
                //隐藏时长view
                getViewOrNull<TextView>(R.id.tv_count_duration)?.visibility =
                    View.INVISIBLE

                getViewOrNull<TextView>(R.id.tv_count_duration_dir)?.visibility =
                    View.VISIBLE
            }
        }

        // Staff get the more menu and no collect star, and everyone else gets the star; the folder
        // and mini-book checks below can only hide it further.
        if (LoginRespUtil.isAssistant() || LoginRespUtil.isTeacherOrAssistant()) {
            getViewOrNull<RelativeLayout>(R.id.rl_more)?.visibility = View.VISIBLE
            getViewOrNull<ImageView>(R.id.iv_collect)?.visibility = View.GONE
        } else {
            getViewOrNull<RelativeLayout>(R.id.rl_more)?.visibility = View.GONE
            getViewOrNull<ImageView>(R.id.iv_collect)?.visibility = View.VISIBLE
        }

        //文件夹隐藏收藏
        if (FileType.isDir(fileCommon.type)) {
            getViewOrNull<ImageView>(R.id.iv_collect)?.visibility = View.GONE
        }

        //微课小书不显示时长、收藏
        if (fileCommon.isMiniBook()) {
            getViewOrNull<TextView>(R.id.tv_count_duration)?.visibility = View.INVISIBLE
            getViewOrNull<ImageView>(R.id.iv_collect)?.visibility = View.GONE
        }

        // The star's selected state follows isCollect even when the steps above have hidden it.
        getViewOrNull<ImageView>(R.id.iv_collect)?.isSelected = fileCommon.isCollect

        // checkloadCover chooses between loading the cover through Glide and a static icon derived
        // from the file name.
        getViewOrNull<ImageView>(R.id.iv_preview)?.let { preview ->
            if (checkloadCover(fileCommon, type)) {
                Glide.with(itemView.context).load(fileCommon.cover).into(preview)
            } else {
                preview.setImageResource(ConstDef.doctypeIconWithFileName(fileCommon.name))
            }
        }

        //    设置item的title
        getView<TextView>(R.id.tv_title).text = fileCommon.name

//    设置进度view
        getViewOrNull<CircleProgressBar>(R.id.circleProgressBar)?.setMax(100)
        // watchProgress is treated as a percentage: 100 marks tv_progress as selected and any
        // value above 0 selects v_line, so for 45 the label reads 45% and only v_line is selected.
        getViewOrNull<CircleProgressBar>(R.id.circleProgressBar)?.setProgress(fileCommon.watchProgress)

        getViewOrNull<ProgressBar>(R.id.progressBar)?.progress = fileCommon.watchProgress
        getViewOrNull<TextView>(R.id.tv_progress)?.isSelected =
            fileCommon.watchProgress == 100
        val progress = "${fileCommon.watchProgress}%"
        getViewOrNull<TextView>(R.id.tv_progress)?.text = progress
        getViewOrNull<View>(R.id.v_line)?.isSelected = fileCommon.watchProgress > 0
        getViewOrNull<View>(R.id.divider)?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

        // The index is 1-based and padded below ten: position 0 gives 01· and position 11 gives
        // 12·.
        var index = "${position + 1}·"
        if (position + 1 < 10) {
            index = "0${position + 1}·"
        }
        getViewOrNull<TextView>(R.id.tv_index)?.text = "$index"

        //-----------设置typeView
        getViewOrNull<ImageView>(R.id.iv_type)?.visibility = View.GONE
        // The type icon, the tag and both duration texts are reset first because a recycled holder
        // still shows values from its previous item.
        getViewOrNull<TextView>(R.id.tv_type)?.visibility = View.GONE
        getViewOrNull<TextView>(R.id.tv_count_duration)?.text = ""
        getViewOrNull<TextView>(R.id.tv_count_duration_dir)?.text = ""
        if (FileType.isNotDir(fileCommon.type)) {

            var typeUI = getFileTypeResource(fileCommon.type, fileCommon.subType)

            // An aiStatus of 2 replaces the type-derived style with AI_WK, whatever the file type.
            if (fileCommon.aiStatus == 2) {
                typeUI = AI_WK
            }

            //文件样式描述
            if (typeUI != null) {
                getViewOrNull<TextView>(R.id.tv_type)?.visibility = View.VISIBLE
                getViewOrNull<TextView>(R.id.tv_type)?.setText(typeUI.type)
                getViewOrNull<TextView>(R.id.tv_type)?.setBackgroundResource(typeUI.textBg)
                getViewOrNull<TextView>(R.id.tv_type)?.setTextColor(itemView.resources.getColor(typeUI.textColor))

                if (LoginRespUtil.isTeacherOrAssistant()) {
                    if (typeUI == AI_WK) {
                        getView<TextView>(R.id.tv_title).text = "" + fileCommon.name
                    } else if (typeUI == WK_MINIBOOK) {
                        getView<TextView>(R.id.tv_title).text = "" + fileCommon.name
                    }
                }

                // Teachers and assistants only see the tag for AI_WK and WK_MINIBOOK; other tags
                // were filled just above and are hidden again here.
                if (LoginRespUtil.isTeacherOrAssistant() && typeUI != AI_WK && typeUI != WK_MINIBOOK) {
                    getViewOrNull<TextView>(R.id.tv_type)?.visibility = View.GONE
                }

                //-----------学生可下载文档类资源的逻辑
                if (LoginRespUtil.isStudent()) {
                    // Students see the download button only for CLASS_FILE entries, when the
                    // organisation setting allows student downloads and the file does not disable
                    // them; otherwise it is hidden, so a recycled row cannot keep it.
                    if (typeUI == CLASS_FILE && OrgSettingUtil.instance
                            .enableStudentDownload() && !fileCommon.isDisableDownload()
                    ) {
                        getViewOrNull<ImageView>(R.id.iv_download)?.visibility = View.VISIBLE
                        setLocation(
                            getViewOrNull<ImageView>(R.id.iv_collect),
                            getViewOrNull<ImageView>(R.id.iv_download)!!
                        )
                    } else {
                        getViewOrNull<ImageView>(R.id.iv_download)?.visibility = View.GONE
                    }
                }
            }

            // getSingleFileDsc returns null for unlisted types and an empty string for mini books
            // and type 0, and both leave the cleared duration texts empty.
            val fileDesc = getSingleFileDsc(fileCommon)

            if (!TextUtils.isEmpty(fileDesc)) {
                getViewOrNull<TextView>(R.id.tv_count_duration)?.text = "$fileDesc"
                getViewOrNull<TextView>(R.id.tv_count_duration_dir)?.text = "$fileDesc"
            }

        } else {
            getViewOrNull<ImageView>(R.id.iv_type)?.setImageResource(R.drawable.ic_icon_folder)
            getViewOrNull<ImageView>(R.id.iv_preview)?.setImageResource(R.drawable.ic_icon_folder)
            getViewOrNull<ImageView>(R.id.iv_type)?.visibility = View.VISIBLE
            // A null dirs or files list counts as zero.
            val folders: Int =
                if (fileCommon.dirs == null) 0 else fileCommon.dirs.size
            val files: Int =
                if (fileCommon.files == null) 0 else fileCommon.files.size
            // The tip receives the file count minus the folder count, so 5 files and 2 folders
            // give 3.
            val courseTaskNumDesc =
                CourseUtil.getCourseTaskNumTip(itemView.context, files - folders)
            if (!TextUtils.isEmpty(courseTaskNumDesc)) {
                getViewOrNull<TextView>(R.id.tv_count_duration)?.setText("$courseTaskNumDesc")
                getViewOrNull<TextView>(R.id.tv_count_duration_dir)?.setText("$courseTaskNumDesc")
            }
        }
    }

    /**
     * Builds size + 1 copies of blank_str, except that 0 yields an empty string; size 3 gives four
     * copies.
     */
    private fun getBlank(size: Int): String {
        if (size == 0) {
            return ""
        }
        val sb: StringBuffer = StringBuffer()
        val blank = itemView.resources.getString(R.string.blank_str)
        for (i in 1..size) {
            sb.append(blank)
        }
        sb.append(blank)
        return sb.toString()
    }

    /**
     * True for every type except 2; for type 2 it is true only when FileType.isWk accepts the file
     * type.
     */
    private fun isMatchParent(fileCommon: FileCommon, type: Int): Boolean {
        if (type != 2) {
            return true
        }
        return FileType.isWk(fileCommon.type)
    }

    /**
     * For a PPT, pptStatus 1 and 2 show parse_ppt and parse_ppt_failed while 0 keeps the current
     * image. For a video, the video icon is set first, then status 0 or 2 replaces it and 1 keeps
     * it.
     */
    private fun setPPTOrVideoStatus(objBean: FileCommon) {
        if (objBean.isPPT) {
            when (objBean.pptStatus) {
                0 -> {
                }
                1 -> getViewOrNull<ImageView>(R.id.iv_preview)?.setImageResource(R.drawable.parse_ppt)
                2 -> getViewOrNull<ImageView>(R.id.iv_preview)?.setImageResource(R.drawable.parse_ppt_failed)
            }
        } else if (objBean.isVideo) {
            getViewOrNull<ImageView>(R.id.iv_preview)?.setImageResource(R.drawable.file_type_video)
            when (objBean.status) {
                0 -> getViewOrNull<ImageView>(R.id.iv_preview)?.setImageResource(R.drawable.check_video)
                1 -> {
                }
                2 -> getViewOrNull<ImageView>(R.id.iv_preview)?.setImageResource(R.drawable.check_video_failed)
            }
        }
    }

    // 判断是否加载封面图
    private fun checkloadCover(fileCommon: FileCommon, type: Int?): Boolean {
        // Folders never load a cover and types other than 2 always do. For type 2, Wk files load
        // one, and file types 6, 2 and 20 load one only when the cover string starts with http.
        if (FileType.isDir(fileCommon.type)) {
            return false
        }

        if (type == 2) {
            if (FileType.isWk(fileCommon.type)) {
                return true
            }

            if ((fileCommon.type == 6 || fileCommon.type == 2 || fileCommon.type == 20) && (fileCommon.cover != null)) {
                val cover: String? = fileCommon.cover

                if (cover?.startsWith("http") ?: false || cover?.startsWith("https") ?: false) {
                    return true
                }
            }

            return false
        } else {
            return true
        }
    }

    /**
     * Maps a file type to its label, and unlisted types give an empty string.
     */
    fun getFileTypeDesc(type: Int): String {
        return when (type) {
            1 -> "课件"
            3 -> "微课"
            2, 20 -> "视频"
            7 -> "直播"
            8 -> "音频"
            else -> ""
        }
    }

    fun getSingleFileDsc(fileCommon: FileCommon): String? {
        // Types 7, 3, 5, 6, 2, 8, 4 and 20 get a formatted duration, type 0 gets an empty string
        // and any other type gets null.
        var fileDsc = when (fileCommon.type) {
            7 -> computeDuration(fileCommon.duration, null)
            3, 5, 6, 2, 8, 4 -> computeDuration(fileCommon.duration, null)
            0 -> ""
            20 -> computeDuration(fileCommon.duration, null)
            else -> null
        }

        if (fileCommon.isMiniBook()) {
            fileDsc = ""
        }

        return fileDsc
    }

    private fun computeDuration(duration: Int, type: String?): String {
        return TimeFormatUtil.getDuration(duration.toLong())
    }

    /**
     * Picks the tag style. Type 0 has no tag, 6, 2 and 20 are VIDEO, and 3, 5 and 4 are WK unless
     * subType is 2, which gives WK_MINIBOOK. Type 7 is LIVE, 8 is AUDIO and every other type falls
     * back to CLASS_FILE.
     */
    fun getFileTypeResource(type: Int, subType: Int): TypeUI? {
        return when (type) {
            0 -> null
            6, 2, 20 -> VIDEO
            3, 5, 4 -> {
                if (subType == 2) {
                    WK_MINIBOOK
                } else {
                    WK
                }
            }
            7 -> LIVE
            8 -> AUDIO
            else -> CLASS_FILE
        }
    }
}

/**
 * The tag style of a kind of material: text colour, background drawable and label (resource ids).
 */
data class TypeUI(val textColor: Int, val textBg: Int, val type: Int)

/**
 * Each TypeUI gets its colour, background drawable and label string resources in that order; WK
 * and WK_MINIBOOK differ only in their label.
 */
val WK = TypeUI(R.color.colorPrimary,R.drawable.bg_material_type_wk,R.string.file_wk)
val WK_MINIBOOK = TypeUI(R.color.colorPrimary,R.drawable.bg_material_type_wk,R.string.file_wk_minibook)
val LIVE = TypeUI(R.color.color_FF9900,R.drawable.bg_material_type_live,R.string.file_live)
val CLASS_FILE = TypeUI(R.color.color_007AFF,R.drawable.bg_material_type_class_file,R.string.file_class_file)
val VIDEO = TypeUI(R.color.color_939ffc,R.drawable.bg_material_type_video,R.string.file_video)
val AUDIO = TypeUI(R.color.color_FE8A89,R.drawable.bg_material_type_audio,R.string.file_audio)
val AI_WK = TypeUI(R.color.color_7262FD,R.drawable.bg_material_type_ai,R.string.ai_wk)

// Moves the download icon to the right edge when the collect icon is not shown
fun setLocation(ivCollect: ImageView?, ivDownload: ImageView?) {
    // A null collect icon counts as not visible, so the download icon can still be moved.
    if (ivCollect?.visibility == View.VISIBLE) {
        return
    }
    if (ivDownload?.visibility == View.VISIBLE) {
        // The cast needs the icon's parent to be a RelativeLayout; setting the changed params back
        // makes the view lay itself out again.
        val params = ivDownload?.layoutParams as RelativeLayout.LayoutParams
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        ivDownload?.layoutParams = params
    }

}
