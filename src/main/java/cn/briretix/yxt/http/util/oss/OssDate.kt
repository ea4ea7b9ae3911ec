package cn.briretix.yxt.http.util.oss

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** OBS 签名用的 RFC 1123 日期，如 "Fri, 18 Dec 2026 04:00:00 GMT"。 */
internal fun formatDate(date: Date): String = utcFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'").format(date)

/** OSS V4 签名用的 ISO 8601 基本格式时间，如 "20261218T040000Z"。 */
internal fun getIso8601Time(): String = utcFormat("yyyyMMdd'T'HHmmss'Z'").format(Date())

private fun utcFormat(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply {
    timeZone = TimeZone.getTimeZone("UTC")
}
