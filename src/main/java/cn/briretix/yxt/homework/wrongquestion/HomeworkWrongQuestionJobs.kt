/*
 * The wrong-question panel's network work, run in the view model's scope: the homework's
 * questions, the student's wrong questions of this homework, and saving the marked ones.
 */
package cn.briretix.yxt.homework.wrongquestion

import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.homeworkparse.GetHomeworkParseQuestionsReq
import cn.briretix.yxt.http.api.request.homeworkparse.GetStudentWrongQuestionsReq
import cn.briretix.yxt.http.api.request.homeworkparse.SaveStudentWrongQuestionsReq
import cn.briretix.yxt.http.api.response.homeworkparse.GetHomeworkParseQuestionsResp
import cn.briretix.yxt.http.api.response.homeworkparse.StudentWrongQuestionItem
import cn.briretix.yxt.util.logger.YXTLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val TAG = "HomeworkWrongQuestionJobs"

/**
 * Must run in a main-thread coroutine, since LiveData.value is set after withContext returns.
 */
suspend fun loadParseQuestionsJob(
    homeworkId: String,
    onFailed: (() -> Unit)?,
    viewModel: HomeworkWrongQuestionViewModel,
    onComplete: ((GetHomeworkParseQuestionsResp?) -> Unit)?,
) {
    val resp = try {
        withContext(Dispatchers.IO) {
            RetrofitHelper.getHttpService().getHomeworkParseQuestions(GetHomeworkParseQuestionsReq(homeworkId))
        }.body()
    } catch (e: Exception) {
        YXTLog.e(TAG, "questions of $homeworkId: $e")
        null
    }
    if (resp == null) {
        onFailed?.invoke()
        return
    }
    // The questions are stored before onComplete runs, so a wrong-question load started there
    // merges against them.
    viewModel.parseQuestionsLiveData.value = resp
    viewModel.applyParseQuestions(resp.questions.orEmpty())
    onComplete?.invoke(resp)
}

/**
 * Failures and null bodies are only logged or ignored; nothing is posted, so observers keep the
 * previous value.
 */
suspend fun loadWrongQuestionsJob(homeworkStuId: String, viewModel: HomeworkWrongQuestionViewModel) {
    try {
        val resp = withContext(Dispatchers.IO) {
            RetrofitHelper.getHttpService().getStudentWrongQuestions(GetStudentWrongQuestionsReq(homeworkStuId))
        }.body() ?: return
        viewModel.wrongQuestionsLiveData.value = resp
        // Entries whose zuoyeId differs from this homework-student id are dropped, and each kept
        // one is copied with isWrong true so the merger shows it marked.
        viewModel.applyWrongQuestions(resp.list.orEmpty().filter { it.zuoyeId == homeworkStuId }.map { it.copy(isWrong = true) })
    } catch (e: Exception) {
        YXTLog.e(TAG, "wrong questions of $homeworkStuId: $e")
    }
}

suspend fun saveMarkedWrongQuestionsJob(
    homeworkStuId: String,
    items: List<StudentWrongQuestionItem>,
    viewModel: HomeworkWrongQuestionViewModel,
) {
    // The server keeps every wrong answer when no question is named: nothing marked saves nothing.
    if (items.isEmpty()) {
        viewModel.saveWrongLiveData.value = true
        return
    }
    // True only for a 2xx response; an exception counts as false. Items without an id are left out
    // of the request.
    viewModel.saveWrongLiveData.value = try {
        withContext(Dispatchers.IO) {
            RetrofitHelper.getHttpService().saveStudentWrongQuestions(
                SaveStudentWrongQuestionsReq(homeworkStuId, items.mapNotNull { it.id }))
        }.isSuccessful
    } catch (e: Exception) {
        YXTLog.e(TAG, "saving wrong questions of $homeworkStuId: $e")
        false
    }
}
