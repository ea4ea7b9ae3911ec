/*
 * The fast-live API (RetrofitHelper.getFastLiveService()): live room info, stream addresses,
 * members and watch reports.
 */
package cn.briretix.yxt.http.api

interface FastLiveService
