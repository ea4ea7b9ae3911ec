/*
 * Generates random passwords from letters and digits and checks them. getRandomPassword guarantees
 * one uppercase letter, one lowercase letter and one digit, which is exactly what
 * isValidPassword's pattern requires. The length checks accept 8 to 20 characters, or 6 to 20 for
 * AiWen.
 */
package cn.briretix.yxt.util.string

import android.text.TextUtils
import cn.briretix.yxt.util.logger.YXTLog
import java.security.SecureRandom
import java.util.regex.Pattern
import kotlin.random.asKotlinRandom

/**
 * 随机生成密码
 *
 */
object PasswordUtil {

    const val MAX_LENGTH_PASSWORD: Int = 20
    const val LENGTH_DEFAULT: Int = 8
    const val LENGTH_DEFAULT_AI: Int = 6

    private val TAG = PasswordUtil::class.java.simpleName
    private val mRegex = "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).+$"
    private val mAll = ('A'..'Z')+('a'..'z')+('0'..'9')
    private val mCapitalLetter = ('A'..'Z').toList()
    private val mLowerLetter = ('a'..'z').toList()
    private val mNumber = ('0'..'9').toList()

    // 密码生成使用安全随机源
    private val secureRandom = SecureRandom().asKotlinRandom()

    fun getRandomPassword(length: Int): String {
        if(length < LENGTH_DEFAULT){
            // Lengths under 8 give an empty string rather than an exception.
            return ""
        }

        val buffer = mutableListOf<Char>()
        buffer.add(mCapitalLetter.random(secureRandom))
        buffer.add(mLowerLetter.random(secureRandom))
        buffer.add(mNumber.random(secureRandom))

        // Fills the rest from the mixed pool; for length 8 that is 5 more characters.
        for(x in 1..(length - buffer.size)) {
            buffer.add(mAll.random(secureRandom))
        }

        // Shuffling moves the three guaranteed characters away from fixed leading positions.
        buffer.shuffle(secureRandom)
        val passwdStr = buffer.joinToString("")
        YXTLog.i(TAG, "Get random password, length: ${passwdStr.length}")

        return passwdStr
    }

    fun isValidPassword(password: String?): Boolean {
        val pattern = Pattern.compile(mRegex)
        // A null input has no matcher and counts as invalid. Characters other than letters and
        // digits are allowed as long as all three kinds appear.
        val matcher = password?.let { pattern.matcher(it) }
        val isValid = matcher?.matches() ?: false

        YXTLog.i(TAG, "Password is valid: ${isValid}")

        // 检查密码是否符合要求
        return isValid
    }

    @JvmStatic
    fun isInvalidLengthForBriretix(pwd: String?): Boolean{
        return TextUtils.isEmpty(pwd)
                || pwd!!.length < LENGTH_DEFAULT
                || pwd.length > MAX_LENGTH_PASSWORD
    }

    @JvmStatic
    fun isInvalidLengthForAiWen(pwd: String?): Boolean{
        return TextUtils.isEmpty(pwd)
                || pwd!!.length < LENGTH_DEFAULT_AI
                || pwd.length > MAX_LENGTH_PASSWORD
    }
}
