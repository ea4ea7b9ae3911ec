/*
 * Decodes an exec-event message whose params list holds the event code at index 1 and event data
 * at indexes 2 and 3, storing that data in typed fields. parse reads the code first, then fills
 * only the fields for that code; the other fields keep their defaults. ENABLE_PDF_SCROLL_PAGE
 * writes a global flag instead of a field.
 */
package cn.briretix.bridge.msg

import cn.briretix.Globals
import cn.briretix.server.req.dealtool.ImageToMsgRequest

class ExecEventMessage(method: String, params: Any?) : CTMessage(method, params) {
    companion object {
        const val CLASS_END = 2
        const val CLASS_LEAVE = 3
        const val CLASS_TIME_OVER = 4
        const val MEMBERS = 5
        const val CLOUD_FILE = 6
        const val LOCAL_FILE = 7
        const val CAMERA = 8
        const val ALBUM = 9
        const val SHOT_PIC = 12
        const val CLASS_TEST = 11
        const val RED_PACKET_RAIN = 13
        const val SCAN_CODE = 23
        const val BACK_PRESSED_REQUEST = 24
        const val CHANGE_LANDSCAPE = 25
        const val SET_LANDSCAPE_END = 26
        const val SCAN_CODE_RESPONSE = 27
        const val REFRESH_UPIME = 28
        const val SCREEN_SHOT_TO_ALBUM = 29
        const val SAVEDRAFT_RECORD = 16
        const val FINISH_RECORD = 17
        const val QUIT_RECORD = 18
        const val EXIT_LIVE_CONNECT = 33
        const val SCREEN_LOCK = 34
        const val SCREEN_TO_TEST = 35
        const val UPIME_BOARD_SAVE = 36
        const val PREPARE_EXIT = 37
        const val ENABLE_PDF_SCROLL_PAGE = 38
        const val SAVE_IMAGE_TO_MY_FILE = 39
    }

    /**
     * Null until parse runs, and null afterwards when params[1] is null, in which case no branch
     * matches.
     */
    var eventCode: Int? = null
    var lessonInfo: Map<String, Any?>? = null
    var landscape: Int? = null
    var meetingId: String? = null
    var imagePath: String? = null // 图片路径
    var imageFileName: String? = null
    var screenLock: Boolean = false // true：锁屏
    /**
     * Stays IMAGE_TO_BOARD unless an ALBUM or CAMERA event carries a third element.
     */
    var imageDstType: Int? = ImageToMsgRequest.IMAGE_TO_BOARD
    var maxPicNumber: Int? = 0 // 图片最大数量
    var checkAi: Int? = 0 //批阅AI
    var screenTestIndex: Int? = 0
    var classLeaveCode: Int? = 0 // 退出教室的code

    public override fun clone(): Any {
        return super.clone()
    }

    override fun parse() {
        super.parse()
        // A non-Int value at index 1 throws ClassCastException here.
        eventCode = params[1] as Int?
        when (eventCode) {
            SCREEN_LOCK -> { // 屏幕锁定
                // This branch and SCREEN_TO_TEST read index 2 without a size check, so they expect
                // at least three params of the exact type.
                screenLock = params[2] as Boolean
            }

            SCREEN_TO_TEST -> {
                screenTestIndex = params[2] as Int
            }

            SAVE_IMAGE_TO_MY_FILE -> {
                // Both fields are cleared first, so a missing or wrongly typed info map leaves
                // them null; the safe casts turn bad entries into null.
                imagePath = null
                imageFileName = null
                if (params.size >= 3) {
                    @Suppress("UNCHECKED_CAST")
                    val imageInfo = params[2] as? Map<String, Any?>
                    imagePath = imageInfo?.get("path") as? String
                    imageFileName = imageInfo?.get("fileName") as? String
                }
            }

            ENABLE_PDF_SCROLL_PAGE -> {
                // Only the Int 1 enables scrolling; 0, any other number, a non-Int or null all
                // store false.
                Globals.setEnablePdfScrollPage((params[2] as? Int) == 1)
            }

            FINISH_RECORD,
            SAVEDRAFT_RECORD,
            UPIME_BOARD_SAVE,
            QUIT_RECORD -> {
                // The save, finish and quit events carry lesson info as a map at index 2, which
                // may be null.
                @Suppress("UNCHECKED_CAST")
                lessonInfo = params[2] as Map<String, Any?>?
            }
        }

        // These events are read only when a third element exists; otherwise their fields keep
        // their defaults.
        if (params.size >= 3) {
            when (eventCode) {
                SCAN_CODE -> meetingId = params[2] as String

                CHANGE_LANDSCAPE -> {
                    landscape = params[2] as Int
                }

                CLOUD_FILE -> {
                    checkAi = params[2] as Int
                }

                CLASS_LEAVE -> {
                    @Suppress("UNCHECKED_CAST")
                    val leaveInfo = params[2] as Map<String, Any?>?
                    classLeaveCode = leaveInfo?.get("code") as Int?
                }
            }
        }
        // For params like [m, 9, 2, 5] this sets imageDstType 2 and maxPicNumber 5; with three
        // elements maxPicNumber stays 0, and with two imageDstType stays IMAGE_TO_BOARD.
        if(eventCode == ALBUM||eventCode == CAMERA){
            if (params.size >= 3){
                imageDstType = params[2] as Int
            }
            if (params.size >= 4){
                maxPicNumber = params[3] as Int
            }
        }

    }
}
