/*
 * Lists the four verdicts of Mp3ClaimCheck and maps each rejection to a string resource for its
 * message.
 */
package cn.briretix.yxt.util.file

import cn.briretix.yxt.util.R

sealed class Mp3ClaimCheckResult {

    object Allowed : Mp3ClaimCheckResult()

    object NotMp3 : Mp3ClaimCheckResult()

    data class RejectedFormat(val formatName: String) : Mp3ClaimCheckResult()

    object Unreadable : Mp3ClaimCheckResult()

    /**
     * Returns null only for Allowed; every RejectedFormat shares one message, whatever its
     * formatName.
     */
    fun messageResId(): Int? {
        return when (this) {
            Allowed -> null
            NotMp3 -> R.string.mp3_claim_not_mp3
            is RejectedFormat -> R.string.mp3_claim_wrong_format
            Unreadable -> R.string.mp3_claim_read_failed
        }
    }
}
