/*
 * Helpers for query strings and saved file names: rawQueryValue pulls out a value still encoded,
 * decodeQueryTopic undoes up to two layers of percent-encoding, and limitPreparedFileName caps the
 * length of a name.
 */
package cn.briretix.yxt.base.liveclass.upload

import java.net.URLDecoder

/**
 * Matches one escape such as %2F; decoding is attempted only while one remains.
 */
private val percentEncoded = Regex("%[0-9A-Fa-f]{2}")

/** Decodes percent-encoding of a query topic value, at most twice. */
fun decodeQueryTopic(raw: String?): String? {
    if (raw.isNullOrEmpty() || !percentEncoded.containsMatchIn(raw)) {
        return raw
    }
    var current: String = raw
    // For example, "a%2520b" decodes to "a%20b" and then to "a b"; URLDecoder also turns '+' into
    // a space.
    repeat(2) {
        if (!percentEncoded.containsMatchIn(current)) {
            return current
        }
        val decoded = try {
            URLDecoder.decode(current, "UTF-8")
        } catch (_: IllegalArgumentException) {
            // A malformed escape stops decoding and returns the last good value.
            return current
        }
        if (decoded == current) {
            return current
        }
        current = decoded
    }
    return current
}

fun rawQueryValue(query: String?, key: String): String? {
    if (query.isNullOrEmpty() || key.isEmpty()) {
        return null
    }
    query.split('&').forEach { part ->
        val eq = part.indexOf('=')
        // Parts with no '=' or with an empty name are skipped; the first matching key wins, and
        // its value is returned undecoded.
        if (eq <= 0) {
            return@forEach
        }
        val name = part.substring(0, eq)
        if (name == key) {
            return part.substring(eq + 1)
        }
    }
    return null
}

/** Length-aware cap for saved preparedFiles name (class name is truncated before time suffix). */
fun limitPreparedFileName(className: String, time: String, maxLength: Int): String {
    val suffix = "_$time"
    if (className.isEmpty()) {
        return suffix
    }
    if (className.length + suffix.length <= maxLength) {
        return className + suffix
    }
    // For example, className "Math", time "1200", max 8: the suffix "_1200" has length 5, so head
    // is 3 and the result is "Mat_1200".
    val head = maxLength - suffix.length
    if (head <= 0) {
        // When the suffix alone is too long, it is cut: a max of 4 gives "_120".
        return suffix.take(maxLength)
    }
    return className.substring(0, head) + suffix
}
