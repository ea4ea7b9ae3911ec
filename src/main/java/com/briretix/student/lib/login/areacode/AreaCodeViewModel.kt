/*
 * Loads area codes for a language from the server and keeps them in LiveData for the login screen.
 * The response's first group is kept as the common codes. The remaining groups are flattened into
 * one list, with each entry tagged with its group label and given a searchable full name.
 * searchAreaCodeList filters that flat list into the search results, so it only finds entries once
 * a load has finished. The request runs on the io scheduler and results arrive on the main thread,
 * which is why the LiveData values are set directly.
 */
package com.briretix.student.lib.login.areacode

import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import cn.briretix.yxt.base.base.BaseViewModel
import cn.briretix.yxt.http.api.RetrofitHelper
import cn.briretix.yxt.http.api.request.AreaCodeRequest
import cn.briretix.yxt.http.model.AreaCodeBean
import cn.briretix.yxt.util.logger.YXTLog
import cn.briretix.yxt.util.system.LanguageUtil

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

import me.yokeyword.indexablerv.PinyinUtil

class AreaCodeViewModel : BaseViewModel() {
    val mAreaCodeList = MutableLiveData<MutableList<AreaCodeBean.AreaCodeInfo>>() //所有区号
    val mSearchAreaCodeList = MutableLiveData<MutableList<AreaCodeBean.AreaCodeInfo>>() //搜索出来的区号
    var mCommonAreaCodeList : AreaCodeBean? = null //常用区号
    var mCurLanguage = MutableLiveData<String>() //当前语言

    private val TAG = "AreaCodeViewModel"

    private val mDisposables = CompositeDisposable()

    /**
     * 获取区号数据
     */
    fun getAreaCodeList(language: String?) {
        // With a null or empty language no request is made and the current lists stay as they are.
        if(TextUtils.isEmpty(language)) {
            return
        }
        var areaCodeRequest = AreaCodeRequest(language)
        mDisposables.add(RetrofitHelper.getService().getAreaCode(areaCodeRequest)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { resp ->
                var areaCodes : ArrayList<AreaCodeBean.AreaCodeInfo> = ArrayList()
                resp.getOptions()?.forEachIndexed { index, item ->
                    val area = item as AreaCodeBean
                    // Group 0 holds the common codes and is kept whole; only later groups are
                    // flattened into the searchable list.
                    if(index > 0) {
                        area.getOptions()?.forEach {
                            it.setIndex(area.getLabel())
                            // For Chinese locales the pinyin of the description is appended, so
                            // pinyin input also matches. Otherwise, desc "Canada" with label "+1"
                            // gives the full name "Canada+1".
                            if(language?.startsWith("zh") == true) {
                                it.setFullName(it.getDesc() + PinyinUtil.getPingYin(it.getDesc()) + it.getLabel())
                            } else {
                                it.setFullName(it.getDesc() + it.getLabel())
                            }
                        }
                        area.getOptions()?.let {
                            areaCodes.addAll(it)
                        }
                    } else {
                        mCommonAreaCodeList = area
                    }
                }
                // An empty list means the load succeeded with no entries, while the error path
                // below sets null to signal failure.
                mAreaCodeList.value = areaCodes
            },
                Consumer { error ->
                mAreaCodeList.value = null
                YXTLog.e(TAG, "Query area code exception. $error")
            }))
    }

    /**
     * 根据关键词搜索区号
     */
    fun searchAreaCodeList(key : String?) {
        if(TextUtils.isEmpty(key)) {
            // An empty key shows the whole list again, passing on the same list instance.
            mSearchAreaCodeList.value = mAreaCodeList.value
            return
        }

        // Both the key and the full name are lowercased, so "CAN" matches "Canada+1".
        var searchKey = key?.lowercase()?:""
        var list : ArrayList<AreaCodeBean.AreaCodeInfo> = ArrayList()
        // If nothing has loaded yet, this yields an empty result, not null.
        mAreaCodeList.value?.forEach {
            var name = it.getFullName().lowercase()
            if(name.contains(searchKey)) {
                list.add(it)
            }
        }
        mSearchAreaCodeList.value = list
    }
    /**
     * 获取当前语言
     */
    fun getCurLanguage(context: Context?) {
        val result = LanguageUtil.getCurrentLanguage(context)
        // The value is only set when the language actually changes, so observers are not triggered
        // again for the same language.
        if(!TextUtils.equals(mCurLanguage.value, result)) {
            mCurLanguage.value = result
        }
    }

    override fun onCleared() {
        mDisposables.dispose()
        super.onCleared()
    }

    fun clear() {
        mAreaCodeList.value?.clear()
        mSearchAreaCodeList.value?.clear()
        mCommonAreaCodeList = null
        // Resetting to the empty string makes the next getCurLanguage call publish the language
        // again.
        mCurLanguage.value = ""
    }
}
