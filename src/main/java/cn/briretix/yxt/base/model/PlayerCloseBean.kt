/*
 * What the web player reports when it closes: the played entry's id (a task id, or
 * "taskId_recordFileId" for a record of a replay) and where the learner stopped.
 */
package cn.briretix.yxt.base.model

class PlayerCloseBean(private val id: String, private val progressParams: ProgressParams?) {

    fun getId() = id

    fun getProgressParams() = progressParams

    /** The last position and the furthest position reached (s). */
    class ProgressParams(private val lastProgress: Int, private val progress: Int) {
        fun getLastProgress() = lastProgress
        fun getProgress() = progress
    }
}
