/*
 * Answer bean of HttpService; its fields come with the part that reads it.
 */
package cn.briretix.yxt.http.bean.user

open class UserInfoEntity
