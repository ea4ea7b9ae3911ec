/*
 * Describes the home-screen feature tiles, each tied to a menu key, a display name and a pad
 * drawable. Name, background, text colour and view type are mutable and are changed in place by
 * chained calls that return the same constant. Enum constants are single shared instances, so any
 * such change is seen by every later user of that constant.
 */
package com.briretix.student.lib.app.ai.model

import cn.briretix.yxt.http.global.Menu
import com.briretix.student.lib.R

enum class Module(
        val key: String,
        var moduleName: String,var background: Int,var textColor: String="",var viewType:Int=0) {

    Class("group","班级", R.drawable.ic_custom_class_pad),
    Mini("mini","微课", R.drawable.ic_custom_mini_pad),
    Live("liveclass","实时课堂",R.drawable.ic_custom_live_pad),
    Homework("homework","巩固",R.drawable.ic_custom_homework_pad),
    Teaching("teachergroup","教研中心", R.drawable.ic_custom_teaching_pad),
    DataCenter("filecenter","资料中心", R.drawable.ic_custom_datacenter_pad),
    Course("course","课程", R.drawable.ic_custom_course_pad),
    Market("market","商城", R.drawable.ic_custom_market_pad),

    Excerise("train","练习", R.drawable.ic_custom_excerise_pad),

    H5Link("h5link","外链", R.drawable.ic_custom_h5_pad);

    /**
     * Looks up text for key in the given language from the current Menu and replaces moduleName
     * only when the result is non-empty; H5Link always keeps its own name.
     */
    fun getI18nModule(language: String): Module {
        if (this == H5Link) {
            return this
        }
        val fetched = Menu.getCurrentMenu().getMenuText(key, language)
        if (!fetched.isNullOrEmpty()) {
            this.moduleName = fetched
        }
        return this
    }
    /**
     * Swaps the pad drawable for the phone one on the listed constants; Mini and DataCenter are
     * not listed and keep their pad background.
     */
    fun getPhoneModule(): Module {
        if (this == Class) {
            background=R.drawable.ic_custom_class_phone
        }else if(this == Homework){
            background=R.drawable.ic_custom_homework_phone
        }else if(this == Live){
            background=R.drawable.ic_custom_live_phone
        }else if(this == Teaching){
            background=R.drawable.ic_custom_teaching_phone
        }else if(this == Market){
            background=R.drawable.ic_custom_market_phone
        }else if(this == Excerise){
            background=R.drawable.ic_custom_excerise_phone
        }else if(this == Course){
            background=R.drawable.ic_custom_course_phone
        }else if(this == H5Link){
            background=R.drawable.ic_custom_h5_phone
        }
        return this
    }
    fun setTextColor(color:String):Module{
        this.textColor=color
        return this;
    }
    fun  setViewType(type:Int):Module{
        this.viewType=type
        return this;
    }
    companion object {
        /**
         * Picks the H5 drawable for a form factor without changing any constant's stored
         * background.
         */
        fun h5BackgroundRes(isPad: Boolean): Int {
            return if (isPad) R.drawable.ic_custom_h5_pad else R.drawable.ic_custom_h5_phone
        }
    }
}
