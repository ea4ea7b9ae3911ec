package braneza

/** In which order the ways of taking a screenshot are tried. */
class ScreenshotActionOrder private constructor(val actions: List<Action>) {

    enum class Action {
        /** Copy the window's pixels (PixelCopy, Android 8 and later). */
        PIXEL_COPY,

        /** Draw the view into a bitmap. */
        VIEW_DRAW
    }

    companion object {
        @JvmStatic
        fun pixelCopyFirst() = ScreenshotActionOrder(listOf(Action.PIXEL_COPY, Action.VIEW_DRAW))
    }
}
