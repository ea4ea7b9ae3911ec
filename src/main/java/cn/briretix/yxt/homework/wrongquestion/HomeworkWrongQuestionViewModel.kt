/*
 * Keeps the latest parse-question list and the student's wrong-question marks in two caches, and
 * rebuilds the merged display list whenever either one changes. Network loads and saves are handed
 * to job functions that run in viewModelScope and receive this view model. The apply methods and
 * local toggles rewrite one cache and then call emitDisplayList. That merge accepts a null cache,
 * so the two lists can arrive in either order.
 */
package cn.briretix.yxt.homework.wrongquestion

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import cn.briretix.yxt.base.base.BaseViewModel
import cn.briretix.yxt.http.api.response.homeworkparse.GetHomeworkParseQuestionsResp
import cn.briretix.yxt.http.api.response.homeworkparse.GetStudentWrongQuestionsResp
import cn.briretix.yxt.http.api.response.homeworkparse.ParseQuestionItem
import cn.briretix.yxt.http.api.response.homeworkparse.StudentWrongQuestionItem
import kotlinx.coroutines.launch

/**
 * 作业错题 ViewModel
 * 统一管理解析题目列表、学生错题状态和合并展示列表。
 */
class HomeworkWrongQuestionViewModel : BaseViewModel() {

    private companion object {
        const val TAG = "HomeworkWrongQuestionVM"
    }

    /** 原始解析题目列表 */
    private var cachedParseQuestions: List<ParseQuestionItem>? = null

    /** 学生标记的错题列表 */
    private var cachedWrongItems: List<StudentWrongQuestionItem>? = null

    /** 解析题目列表 LiveData */
    val parseQuestionsLiveData = MutableLiveData<GetHomeworkParseQuestionsResp>()

    /** 学生错题列表 LiveData */
    val wrongQuestionsLiveData = MutableLiveData<GetStudentWrongQuestionsResp>()

    /** 合并后的展示列表 LiveData */
    val displayListLiveData = MutableLiveData<List<HomeworkWrongQuestionDisplayItem>>()

    /** 保存结果 LiveData */
    val saveWrongLiveData = MutableLiveData<Boolean>()

    /**
     * 加载解析题目列表
     *
     * @param homeworkId 作业 ID
     * @param onComplete 完成回调
     * @param onFailed 失败回调
     */
    fun loadParseQuestions(
        homeworkId: String,
        onComplete: ((GetHomeworkParseQuestionsResp?) -> Unit)? = null,
        onFailed: (() -> Unit)? = null
    ) {
        // A blank id reports failure through onFailed at once and launches nothing, so onComplete
        // is never called in this case.
        if (homeworkId.isBlank()) {
            onFailed?.invoke()
            return
        }
        // Work started in viewModelScope is cancelled when the view model is cleared.
        viewModelScope.launch {
            loadParseQuestionsJob(
                homeworkId = homeworkId,
                onFailed = onFailed,
                viewModel = this@HomeworkWrongQuestionViewModel,
                onComplete = onComplete
            )
        }
    }

    /**
     * 加载学生错题列表
     *
     * @param homeworkStuId 作业学生关联 ID
     */
    fun loadWrongQuestions(homeworkStuId: String) {
        // Unlike loadParseQuestions, a blank id is ignored here without any callback.
        if (homeworkStuId.isBlank()) return
        viewModelScope.launch {
            loadWrongQuestionsJob(homeworkStuId, this@HomeworkWrongQuestionViewModel)
        }
    }

    /**
     * 接收解析题目列表并重建展示列表
     */
    fun applyParseQuestions(questions: List<ParseQuestionItem>) {
        // Only this cache is replaced, and the wrong-item cache is left as it is.
        cachedParseQuestions = questions
        emitDisplayList()
    }

    /**
     * 接收学生错题列表并重建展示列表
     */
    fun applyWrongQuestions(wrongs: List<StudentWrongQuestionItem>) {
        cachedWrongItems = wrongs
        emitDisplayList()
    }

    /**
     * 学生点击错题标记 —— 更新 cachedWrongItems 并重建展示列表
     *
     * @param questionId 题目 ID
     * @param isWrong 是否标记为错题
     * @param questionNumber 题号（用于新增条目时填充）
     */
    fun toggleWrongItemLocally(questionId: String, isWrong: Boolean, questionNumber: String?) {
        // Copying into a new list leaves the previously cached list, which may be the caller's
        // own, unchanged. A null cache starts as an empty list.
        val items = cachedWrongItems?.let { ArrayList(it) } ?: ArrayList()
        // Items are matched by id, and only the first match is updated if ids repeat.
        val index = items.indexOfFirst { it.id == questionId }
        if (index >= 0) {
            // copy keeps every other field; for example, an item for q1 with isWrong=false becomes
            // isWrong=true and keeps its questionNumber.
            items[index] = items[index].copy(isWrong = isWrong)
        } else {
            // With no match, a new entry is added from the given id, flag and questionNumber.
            items.add(
                StudentWrongQuestionItem(
                    id = questionId,
                    isWrong = isWrong,
                    questionNumber = questionNumber
                )
            )
        }
        cachedWrongItems = items
        emitDisplayList()
    }

    /**
     * 获取当前已标记为错题的数量
     */
    fun getMarkedWrongCount(): Int {
        // Counts from the last emitted display list, so it is 0 before anything has been emitted.
        return HomeworkWrongQuestionListMerger.countMarkedWrongs(displayListLiveData.value ?: emptyList())
    }

    /**
     * 保存已标记的错题
     *
     * @param homeworkStuId 作业学生关联 ID
     */
    fun saveMarkedWrongQuestions(homeworkStuId: String) {
        if (homeworkStuId.isBlank()) return
        // The list is built before launching, so toggles made while the save runs are not part of
        // it.
        val markedItems = buildMarkedWrongsForSave()
        viewModelScope.launch {
            saveMarkedWrongQuestionsJob(homeworkStuId, markedItems, this@HomeworkWrongQuestionViewModel)
        }
    }

    /**
     * 从当前缓存构建需要保存的错题标记列表
     */
    private fun buildMarkedWrongsForSave(): List<StudentWrongQuestionItem> {
        val items = cachedWrongItems ?: emptyList()
        // Only items with isWrong == true and a non-blank id are kept. For [a:true, b:false, blank
        // id:true], only a is saved, and unmarked items are left out rather than sent as false.
        return items.filter { it.isWrong == true && !it.id.isNullOrBlank() }
            .map { StudentWrongQuestionItem(id = it.id, isWrong = true, questionNumber = it.questionNumber) }
    }

    /**
     * 根据缓存重建并发射展示列表
     */
    private fun emitDisplayList() {
        // This assigns value directly, so it must be called on the main thread.
        displayListLiveData.value = HomeworkWrongQuestionListMerger.merge(
            parseQuestions = cachedParseQuestions,
            wrongItems = cachedWrongItems
        )
    }
}
