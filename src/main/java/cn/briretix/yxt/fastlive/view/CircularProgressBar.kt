package cn.briretix.yxt.fastlive.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The time left of a sign-in, as a bar that empties. */
class CircularProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal)
