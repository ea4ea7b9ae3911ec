/*
 * The class records API (RetrofitHelper.getClassService()): recorded lessons and favourites.
 */
package cn.briretix.yxt.http.api

interface ClassService
