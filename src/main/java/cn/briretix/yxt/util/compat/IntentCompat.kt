/*
 * Reads a Serializable extra of the given class on every API level (the typed getter came with
 * API 33); null when it is missing or of another class.
 */
package cn.briretix.yxt.util.compat

import android.content.Intent
import android.os.Build
import java.io.Serializable

object IntentCompat {
    @JvmStatic
    fun <T : Serializable> getSerializableExtra(intent: Intent?, name: String, type: Class<T>): T? {
        if (intent == null) return null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return intent.getSerializableExtra(name, type)
        }
        @Suppress("DEPRECATION")
        val value = intent.getSerializableExtra(name)
        return if (type.isInstance(value)) type.cast(value) else null
    }
}
