/*
 * Defines the type styles used to mark each kind of material, and a helper that re-anchors the
 * download icon in a row.
 */
package com.briretix.student.lib.course.list

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.briretix.student.lib.R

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
