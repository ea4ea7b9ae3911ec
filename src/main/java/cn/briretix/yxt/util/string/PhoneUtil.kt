/*
 * Phone number checks of the forms: a mainland (+86) mobile number has 11 digits starting with 1;
 * a contact number may also be a landline with its area prefix.
 */
package cn.briretix.yxt.util.string

object PhoneUtil {
    private val MOBILE = Regex("1\\d{10}")
    private val LANDLINE = Regex("0\\d{2,3}-?\\d{7,8}")

    @JvmStatic
    fun isMobileNum(phone: String?): Boolean = phone != null && MOBILE.matches(phone)

    @JvmStatic
    fun isVaildPhoneNumber(phone: String?): Boolean =
        phone != null && (MOBILE.matches(phone) || LANDLINE.matches(phone))
}
