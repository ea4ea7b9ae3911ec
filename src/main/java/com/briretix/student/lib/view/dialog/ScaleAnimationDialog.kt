/*
 * Shows a transparent, centered dialog whose icon grows from 20% to full size over
 * ANIMATION_DURATION and then dismisses itself. The constructor computes the size first, because
 * both the window setup and the animation read mWidth and mHeight. show starts the animation on
 * the icon before showing the window.
 */
package com.briretix.student.lib.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import com.briretix.student.lib.R

// 自定义缩放动画
class ScaleAnimationDialog(context: Context)
    : Dialog(context) {

    private var mWidth: Int = 0
    private var mHeight: Int = 0
    /**
     * Starting scale for both axes; the animation runs from this value to 1.0.
     */
    private var mScale = 0.2f

    private var mIcon: ImageView? = null
    private var mScaleAnimation: ScaleAnimation? = null

    companion object {
        const val ANIMATION_DURATION: Long = 2000
    }

    init {
        initData()
        initView()
        setScaleAnimation()
    }

    private fun initView() {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.dialog_scale_animation, null)
        setContentView(view)

        mIcon = findViewById(R.id.icon)

        // The window is sized to mWidth by mHeight and centered on a transparent background, so
        // only the icon shows.
        val attributes: WindowManager.LayoutParams? = window?.attributes
        attributes?.width = mWidth
        attributes?.height = mHeight
        window?.setGravity(Gravity.CENTER)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.attributes = attributes
        window?.setWindowAnimations(android.R.style.Animation_Dialog)
    }

    private fun initData() {
        mWidth = context.resources.getDimensionPixelOffset(R.dimen.dp_300)
        mHeight = context.resources.getDimensionPixelOffset(R.dimen.dp_300)
    }

    /**
     * Works only after construction, since mIcon is looked up in initView; the resource is set as
     * the background, not the image source.
     */
    fun setIcon(resId: Int) {
        mIcon?.setBackgroundResource(resId)
    }

    /** 设置动画 */
    private fun setScaleAnimation() {
        // The pivot is in absolute pixels at half of mWidth and mHeight, so a 600px size scales
        // around (300, 300).
        mScaleAnimation = ScaleAnimation(mScale, 1.0f, mScale, 1.0f,
                (mWidth / 2).toFloat(), (mHeight / 2).toFloat())

        mScaleAnimation?.duration = ANIMATION_DURATION

        // fillAfter holds the full-size frame until onAnimationEnd dismisses the dialog.
        mScaleAnimation?.fillAfter = true
        mScaleAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                dismiss()
            }

            override fun onAnimationStart(animation: Animation) {}

        })
    }

    override fun show() {
        mScaleAnimation?.let { mIcon?.startAnimation(it) }
        super.show()
    }
}
