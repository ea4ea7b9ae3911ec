/*
 * A tip view showing a notice title and a "new" marker. It inflates a pad or phone layout chosen
 * by DeviceUtil.isPad. Only on phones does it add a rounded white background and 2dp elevation.
 * Both child views are looked up once during construction, and either refreshNotice overload then
 * updates them.
 */
package com.briretix.student.lib.clazz.notice.tip

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.briretix.yxt.commonui.util.view.ViewUtil
import cn.briretix.yxt.http.api.msg.Notice
import cn.briretix.yxt.util.system.DeviceUtil
import com.briretix.student.lib.R

class NewestNoticeTip @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = -1
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * This runs before the lateinit declarations below, which is fine because lateinit properties
     * have no initializer that could overwrite what init(context) assigns.
     */
    init {
        init(context)
    }

    private lateinit var mNewTag: View
    private lateinit var mNoticeContent: TextView

    private fun init(context: Context) {

        val layout = if (DeviceUtil.isPad()) {
            R.layout.class_notice_widget_newest_notice_tip_pad
        } else {
            R.layout.class_notice_widget_newest_notice_tip_phone
        }
        LayoutInflater.from(context).inflate(layout, this)

        if (!DeviceUtil.isPad()) {
            setBackgroundResource(R.drawable.bg_radius_8dp_ffffff)
            // Elevation takes pixels, so the 2dp value goes through dp2px first.
            elevation = ViewUtil.dp2px(context, 2f).toFloat()
        }

        mNewTag = findViewById(R.id.class_notice_widget_newest_notice_tip_tag)
        mNoticeContent = findViewById(R.id.class_notice_widget_newest_notice_tip_content)
    }

    /**
     * 手动传入数据
     */
    public fun refreshNotice(title: String, isNew: Boolean) {
        mNoticeContent.text = title
        // Unlike the Notice overload, this leaves the tip's own visibility unchanged.
        mNewTag.visibility = if (isNew) VISIBLE else GONE
    }

    /**
     * 通用方法：notice 为空时隐藏。
     */
    public fun refreshNotice(notice: Notice?) {
        if (notice != null) {
            visibility = VISIBLE
            mNoticeContent.text = notice.title
            // Status 0 shows the new tag, and any other status hides it.
            mNewTag.visibility = if (notice?.status == 0) VISIBLE else GONE
        } else {
            // A null notice hides the whole tip, including any title set by an earlier call.
            visibility = GONE
        }
    }

}
