package cn.briretix.yxt.homework.util

import cn.briretix.yxt.util.sp.SpUtil

/** The marking screen's kept choices: whether sending an evaluation skips to the next homework. */
object ZySpUtil {
    private const val KEY_SKIP_INFO = "homework_evaluate_skip_next"

    @JvmStatic
    fun saveIsSkipInfo(skip: Boolean) = SpUtil.saveBooleanApply(KEY_SKIP_INFO, skip)

    @JvmStatic
    fun getIsSkipInfo(): Boolean = SpUtil.getBoolean(KEY_SKIP_INFO, false)
}
