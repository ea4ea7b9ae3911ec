/*
 * Posted by the folder picker when the user chose the folder to save into.
 */
package cn.briretix.yxt.base.liveclass.upload.selectfolder

class SelectFolderEvent(val id: String?, val name: String?)
