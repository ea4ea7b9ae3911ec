/*
 * Collects the string keys used to read and write JSON fields and parameters as compile-time
 * constants in one object, so every caller spells a key the same way. Each value is the literal,
 * case-sensitive key text. No two constants here share a value, though some differ only by a
 * suffix or a plural.
 */
package cn.briretix.yxt.util.constant

/**
 * Because these are const val, their text is copied into every compiled caller, so a changed value
 * takes effect only where callers are rebuilt.
 */
object JsonKey {
    const val CODE: String = "code"

    const val MOBILE_CODE: String = "mCode"

    const val PWD: String = "pwd"

    const val TITLE: String = "title"

    const val PAY_QR_CODE: String = "qrCodePay"

    const val TYPE: String = "type"

    /**
     * The capital F and lowercase d are part of the key; spellings here are not normalized, so
     * Filedata and fileData would be different keys.
     */
    const val FILE_DATA: String = "Filedata"

    /**
     * Written entirely in capitals, unlike the camelCase keys around it.
     */
    const val JSONRPC: String = "JSONRPC"

    const val INFOPLIST_URL: String = "infoPlistUrl"

    const val INFO_PLIST: String = "infoPlist"

    const val ZY_INFOPLIST_URL: String = "zyInfoPlistUrl"

    const val UPLOAD_TOKEN: String = "upload_token"

    /**
     * Same word as UPLOAD_TOKEN but in camelCase rather than snake_case; the two are separate
     * keys, and moving a caller from one to the other changes which field it reads or writes.
     */
    const val UPLOAD_TOKEN_CORRECTION: String = "uploadToken"

    /**
     * All lowercase, not writeToken.
     */
    const val WRITE_TOKEN: String = "writetoken"

    const val MEETING_TYPE: String = "meetingType"

    //课件统计
    const val COURSEWARE_INFO: String = "cwStatistics"

    //指令集统计
    const val CMD_STATISTICS: String = "cmdStatistics"

    //批改配音总时长
    const val PG_DURATION: String = "pgDuration"

    //原题
    const val TOPIC: String = "topic"

    const val REF_FILES: String = "refFiles"

    //作业id
    const val ZUO_YES_ID: String = "zuoyesId"

    //录制类型
    const val RECORD_TYPE: String = "recordType"

    const val LOCATION: String = "location"

    //名称
    const val NAME: String = "name"

    const val DESC: String = "desc"

    const val URL: String = "url"

    const val SIGN: String = "sign"

    /**
     * 当前教案在minibook挂载的id
     */
    const val CATA_ID: String = "cataid"

    /**
     * json参数
     */
    const val PARAMS: String = "params"

    /**
     * 标签
     */
    const val TAG: String = "tag"

    /**
     * 评语
     */
    const val COMMENT: String = "comment"

    /**
     * Same key as COMMENT with a _dz suffix; GRADE_DZ and SCORE_DZ follow the same pattern, so the
     * suffix is part of the key text.
     */
    const val COMMENT_DZ: String = "comment_dz"

    /**
     * 建议
     */
    const val REVISE: String = "revise"

    /**
     * 修改时间
     */
    const val WORK_REVISE_TIME: String = "reviseTime"

    /**
     * 音频时长
     */
    const val VOICE_DURATION: String = "voiceDuration"

    /**
     * 点评等级
     */
    const val GRADE: String = "grade"

    /**
     * 点评等级(点赞)
     */
    const val GRADE_DZ: String = "grade_dz"

    /**
     * 点评得分
     */
    const val SCORE: String = "score"

    /**
     * 点评得分(点赞)
     */
    const val SCORE_DZ: String = "score_dz"

    /**
     * 批改开始时间
     */
    const val PI_GAI_START_TIME: String = "pigaiStartTime"

    /**
     * 是否允许评论
     */
    const val NO_EVALUATION: String = "noEvaluation"

    /**
     * 是否所有人可见
     */
    const val PEER_PUBLIC: String = "peerPublic"

    const val DIR_ID: String = "dirId"

    const val FILE_ID: String = "fileId"

    /**
     * 正确题目个数
     */
    const val CORRECT_NUM: String = "correctNum"

    /**
     * 错误题目个数
     */
    const val ERR_NUM: String = "errNum"

    /**
     * 查询条件类型
     */
    const val BIT_STATUS: String = "bitStatus"

    //状态
    const val STATE: String = "state"

    //截图
    const val COVER: String = "cover"

    //创建时间
    const val CREATE_TIME: String = "createTime"

    //文件地址
    const val FILE_URL: String = "fileUrl"

    //时长
    const val DURATION: String = "duration"

    const val CMDS: String = "cmds"

    //vid
    const val VID: String = "vid"

    //每个视频的传输地址
    const val OSS_PATHS: String = "ossPaths"

    /**
     * The key is the singular cmd, which is distinct from CMDS and RCMDS despite the constant's
     * name.
     */
    const val ANNOTATION_CMD: String = "cmd"

    const val PATHS: String = "paths"

    /**
     * 是否自动开启批注
     */
    const val IS_ANNOTATE_NEXT: String = "isAnnotateNext"

    const val CB: String = "cb"

    const val CALL_B: String = "callB"

    /**
     * 是否展示标记区该题
     */
    const val SHOW_MARK_WRONG_QUESTION: String = "showMarkWrongQuestion"

    /**
     * 图片旋转
     */
    const val ROTATION: String = "rotation"

    const val CURRENT_IMAGE: String = "currentImage"

    //审批详情
    const val APPROVE_DETAIL: String = "approveDetail"

    const val GEN_FROM: String = "genFrom"

    //是否开启自动旋转
    const val AUTO_ROTATE: String = "autoRotate"

    //导入指令文件选择的图片
    const val SELECT_IMG_INDEX: String = "selectImgIndex"

    const val RCMDS: String = "rcmds"

    const val GRADE_SCORE: String = "gradeScore"

    //评估维度
    const val EVAL_REV_DIMENSIONS: String = "evalRevDimensions"

    //评估等级
    const val GRADE_REV_SCORE: String = "gradeRevScore"

    const val EVAL_DIMENSIONS: String = "evalDimensions"

    /**
     * Snake_case, unlike most keys here.
     */
    const val SOURCE_FILESIZE: String = "source_filesize"

    /**
     * TTS_TEXT and TTS_ON_END hold only generic keys; the TTS prefix exists in the constant names
     * alone.
     */
    const val TTS_TEXT: String = "text"

    const val TTS_ON_END: String = "onEnd"

    const val PATH: String = "path"

    const val FOLDER_PATH: String = "folderPath"

    const val STUDENT_NAME: String = "studentName"

    //分数
    const val ANSWER_SHEET_TOTAL_SCORE: String = "answerSheetScore"

    //得分
    const val ANSWER_SHEET_STUDENT_SCORE: String = "studentAnswerSheetScore"

    const val DRAFT_INFO: String = "draftInfo"
}
