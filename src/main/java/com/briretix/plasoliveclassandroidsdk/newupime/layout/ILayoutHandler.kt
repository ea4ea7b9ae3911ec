/*
 * Places the board in the classroom's container: layoutMain sizes the board's frame to the
 * class's board ratio (Globals.flutterDimensionRatio), and dealWhiteLocation tells Globals and the
 * board where the whiteboard now is. Pads and phones centre the board in the container; phone
 * mobile teaching (portrait) puts it at the top, full width.
 */
package com.briretix.plasoliveclassandroidsdk.newupime.layout

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import cn.briretix.Globals
import cn.briretix.bridge.FlutterModule

interface ILayoutHandler {
    fun layoutMain()

    fun dealWhiteLocation(animate: Boolean)
}

abstract class BoardLayout(protected val container: ConstraintLayout, private val alignTop: Boolean) : ILayoutHandler {
    private var left = 0
    private var top = 0
    private var width = 0
    private var height = 0

    override fun layoutMain() {
        val ratio = Globals.flutterDimensionRatio().takeIf { it > 0 } ?: (16.0 / 9.0)
        val availableWidth = container.width
        val availableHeight = container.height
        width = availableWidth
        height = (availableWidth / ratio).toInt()
        if (height > availableHeight && !alignTop) {
            height = availableHeight
            width = (availableHeight * ratio).toInt()
        }
        left = (availableWidth - width) / 2
        top = if (alignTop) 0 else (availableHeight - height) / 2
        for (i in 0 until container.childCount) {
            val child: View = container.getChildAt(i)
            val params = child.layoutParams
            params.width = width
            params.height = height
            child.layoutParams = params
        }
    }

    override fun dealWhiteLocation(animate: Boolean) {
        val density = container.resources.displayMetrics.density.toDouble()
        Globals.setWhiteBoard(left / density, top / density, width / density, height / density)
        FlutterModule.MODULE.setSize(left / density, top / density, width / density, height / density)
    }
}

class PadLayout(container: ConstraintLayout) : BoardLayout(container, false)

class PhoneLayout(container: ConstraintLayout) : BoardLayout(container, false)

class PhoneTeachingLayout(container: ConstraintLayout) : BoardLayout(container, true)
