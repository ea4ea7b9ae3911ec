/*
 * The slider captcha's id (getCapaChaId), handed to the captcha page's loadValidata.
 */
package cn.briretix.yxt.http.model

class CapaChaId(val captchaId: String? = null)
