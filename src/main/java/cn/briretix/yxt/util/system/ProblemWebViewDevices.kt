/*
 * Reports whether the trimmed device model name matches one of a fixed set of models or starts
 * with a listed prefix, ignoring case in both checks; an empty model name gives false.
 */
package cn.briretix.yxt.util.system

import android.os.Build

object ProblemWebViewDevices {

    private val MODELS: Set<String> = setOf(
        "BTK-W00",
        "AGS6-W00",
        "OPD2417",
        "ELN-W09",
        "ELE2-W00",
        "XTA11",
    )

    private val MODEL_PREFIXES = listOf("SM-X")

    @JvmStatic
    fun defaultOn(): Boolean {
        val modelName = (Build.MODEL)?.trim().orEmpty()
        return modelName.isNotEmpty() && (
            MODELS.any { it.equals(modelName, ignoreCase = true) }
                || MODEL_PREFIXES.any { modelName.startsWith(it, ignoreCase = true) }
            )
    }
}
