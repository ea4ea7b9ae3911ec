/*
 * Builds a card-style home shortcut. Every constructor runs the same setup: it styles the frame,
 * inflates a child layout into it and binds one image view and two text views. Callers then fill
 * the card through updateNameAndImage, which relies on those views being bound during
 * construction.
 */
package com.briretix.student.lib.home

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.briretix.student.lib.R

class ShortCutView : FrameLayout {

    private lateinit var ivImage: ImageView
    private lateinit var tvName: TextView
    private lateinit var tvDesc: TextView

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        setBackgroundResource(R.drawable.bg_home_card)
        // Elevation is set in dp and scaled to pixels, so on a density of 3 it becomes 6 px.
        elevation = 2 * resources.displayMetrics.density
        // The shadow colour setters exist only from API 28, so older devices keep the default
        // shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            outlineAmbientShadowColor = 0x0A000000
            outlineSpotShadowColor = 0x0A000000
        }
        LayoutInflater.from(context).inflate(R.layout.layout_shortcut, this, true)
        ivImage = findViewById(R.id.ivImage)
        tvName = findViewById(R.id.tvName)
        tvDesc = findViewById(R.id.tvDesc)
    }

    /**
     * The arguments are string and drawable resource ids, not literal text.
     */
    fun updateNameAndImage(nameRes: Int, descRes: Int, imageRes: Int) {
        tvName.setText(nameRes)
        tvDesc.setText(descRes)
        ivImage.setImageResource(imageRes)
    }
}
