/*
 * Carries the marking screen's input as one Serializable object that the caller sets field by
 * field. Java serialization needs each non-null field's value to be serializable too, so a
 * WorkAnnotationBean that is not serializable would make writing the object throw.
 */
package cn.briretix.yxt.router.homework

import cn.briretix.yxt.http.model.WorkAnnotationBean
import java.io.Serializable

/**
 * What the marking screen (/homework/CheckHomeWorkActivity, key "annotation") opens: the homework,
 * its local folders and draft, the answer or mini-book being annotated, and the evaluation so far.
 */
class AnnotationParams : Serializable {
    var homeworkId: String? = null
    var plistPath: String? = null
    var homeworkRootPath: String? = null
    var webHomeworkRootPath: String? = null
    var hasDrafts = false
    var videoStatus: String? = null
    var isCoursewareAnnotation = false
    var coursewareInfo: WorkAnnotationBean? = null
    var workReviseTime = 0
    var workFileUrl: String? = null
    var isMiniBookAnnotation = false
    var isShowStudentName = false
    var miniBookName: String? = null
    var miniBookGroupId: String? = null
    var isNewMiniBook = false
    var miniBookCreateTime = 0L
    var miniBookImageNameList: List<String>? = null
    var miniBookImagePathList: List<String>? = null
    var isAnswerPiZhu = false
    var answerPiZhuVideoPath: String? = null
    var imagePathList: String? = null
    var piZhuFileId: String? = null
    var piZhuUrl: String? = null
    var isZYJ = false
    var piZhuDuration = 0L
    var zyStatus = 0
    /**
     * -1 is the value when none is set, distinct from a real index or score of 0; the two
     * answer-sheet scores below use the same default.
     */
    var selectImgIndex = -1
    var studentId = 0
    var isNeedEvaluation = false
    var evaluateLabel: String? = null
    var evaluateScore: String? = null
    var evaluateComment: String? = null
    var answerSheetTotalScore = -1f
    var answerSheetStudentScore = -1f
    var appraiseSyncJson: String? = null
    var isShowMarkWrongQuestion = false
    var isPeerPublic = false
}
