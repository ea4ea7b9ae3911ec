/*
 * Starts the Sentry Android SDK with a fixed destination, an environment chosen by isReleaseEnv,
 * sampling rates, and screenshot and view-hierarchy attachments, then tags events with the
 * device's first listed ABI.
 */
package cn.briretix.yxt.base.logger

import android.content.Context
import android.os.Build

import io.sentry.Sentry
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions

object SentryInitializer {
    fun init(context: Context, isReleaseEnv: Boolean) {
        SentryAndroid.init(context) { options: SentryAndroidOptions ->
            options.dsn = "https://YOUR_SENTRY_PUBLIC_KEY@sentry.example/4"
            options.environment = if (isReleaseEnv) "production" else "dev"
            options.sampleRate = 1.0
            options.tracesSampleRate = 0.2
            options.profilesSampleRate = 0.1
            options.setAttachScreenshot(true)
            options.setAttachViewHierarchy(true)

            // 关闭用户交互自动埋点
            options.setEnableUserInteractionTracing(false)
        }
        // SUPPORTED_ABIS lists ABIs in preference order, so element 0 is the preferred one; the
        // check avoids indexing an empty array.
        val abis = Build.SUPPORTED_ABIS
        if (abis.isNotEmpty()) {
            Sentry.setTag("abi", abis[0])
        }
    }
}
