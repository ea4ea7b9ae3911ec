package cn.briretix.yxt.homework.evaluate

/** What the evaluation panel tells its host: skip, send (with the evaluation's images), cancel. */
interface EvaluateDialogOnClickBridge {
    fun jump()

    fun onSend(imagePaths: List<String>?)

    fun onCancel()
}
