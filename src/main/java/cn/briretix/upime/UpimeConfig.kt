/*
 * Collects whiteboard feature switches and writes them into a String-keyed map through
 * addConfigToMap. The class is open, so subclasses can override addConfigToMap to add keys. files
 * holds the FILES flag, and teachToolTypes is meant to combine TeacherToolType values.
 */
package cn.briretix.upime

open class UpimeConfig {
    var files: Int = FILES
    var keyForColor: String? = null
    var supportDraft: Boolean = true
    var supportUndo: Boolean = false
    var useNewSmallBoard: Boolean = false
    var teachToolTypes: Int = 0
    var enableInteractPpt: Boolean = false
    var supportLocalFile: Boolean = true
    var pptType: Int = 1
    /** 0 = unset, 1 = phone, 2 = pad */
    var deviceType: Int = 0
    var forbiddenRecordScreen: Boolean = false
    var enableUploadLog: Boolean = true
    var supportHighlighter: Boolean = false
    var forbiddenScreenShot: Boolean = false
    var litMode: Int = 0
    var enableRulerSync: Boolean = false
    var openFileMode: Int? = null

    /**
     * Tests only the FILES bit, so files 3 gives true and files 2 gives false.
     */
    fun supportFiles(): Boolean = (files and FILES) != 0

    companion object {
        const val FILES: Int = 1

        // openFileMode
        const val OPEN_FILE_MODE_IMAGE: Int = 0
        const val OPEN_FILE_MODE_WINDOW: Int = 1

        // deviceType
        const val DEVICE_PHONE: Int = 1
        const val DEVICE_PAD: Int = 2
    }

    // tool box items -- bitmask
    enum class ToolBoxItem(val value: Int) {
        CLASS_TEST(0x01),
        TIMER_COUNT(0x02),
        SMALL_BOARD(0x04),
        RED_PACKET(0x08),
        BROWSER(0x10),
        RESPONDER(0x20),
        DICE(0x40),
        /**
         * 0x7F is the OR of the seven items above: 1+2+4+8+16+32+64 = 127.
         */
        ALL(0x7F);
    }
    enum class TeacherToolType(val value: Int) { // toolbar types -- bitmask
        PureUpimeTeachToolTypeTRIANGLE(0x01),
        PureUpimeTeachToolTypeRECT(0x02),
        PureUpimeTeachToolTypeELLIPSE(0x04),
        PureUpimeTeachToolTypeLINE(0x08),
        PureUpimeTeachToolTypeDASHEDLINE(0x10),
        PureUpimeTeachToolTypeSQUARE(0x20),
        PureUpimeTeachToolTypeCIRCLE(0x40),
        PureUpimeTeachToolTypeARROR(0x80),
        PureUpimeTeachToolTypeFANSHAPED(0x100),
        PureUpimeTeachToolTypePARALLELOGRAM(0x200),
        PureUpimeTeachToolTypeARC(0x400),
        /**
         * 0x3FF covers TRIANGLE through PARALLELOGRAM, and AllWithArc adds ARC (0x400) to give
         * 0x7FF.
         */
        PureUpimeTeachToolTypeAll(0x000003FF),
        PureUpimeTeachToolTypeAllWithArc(0x000007FF)
    }
    /**
     * Writes into the caller's map and overwrites any existing entries with the same keys.
     */
    open fun addConfigToMap(map: MutableMap<String, Any>) {
        map["files"] = files
        // Some keys differ from the field names, such as configKey and useNewSmallboard.
        keyForColor?.let { map["configKey"] = it }
        // The key is left out when the value is 0 or negative.
        if (teachToolTypes > 0) map["teachToolTypes"] = teachToolTypes
        map["supportDraft"] = supportDraft
        map["supportUndo"] = supportUndo
        map["enableInteractPpt"] = enableInteractPpt
        map["useNewSmallboard"] = useNewSmallBoard
        map["pptType"] = pptType
        // An unset deviceType of 0 leaves out deviceIsPad; 2 gives true, and 1 or any other
        // positive value gives false.
        if (deviceType > 0) map["deviceIsPad"] = (deviceType == DEVICE_PAD)
        map["supportHighlighter"] = supportHighlighter
        map["forbiddenScreenShot"] = forbiddenScreenShot
        map["forbiddenRecordScreen"] = forbiddenRecordScreen
        map["litMode"] = litMode
        map["enableRulerSync"] = enableRulerSync
        // A null value is sent as 0, the same value as OPEN_FILE_MODE_IMAGE.
        map["openFileMode"] = openFileMode ?: 0
    }
}
