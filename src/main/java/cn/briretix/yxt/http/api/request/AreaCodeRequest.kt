/*
 * Asks for the area codes (getAreaCode) in the given language.
 */
package cn.briretix.yxt.http.api.request

class AreaCodeRequest(val language: String?)
