/*
 * Where a course file came from (FileCommon.genFrom): 102 is the recording of a class that took
 * place (a replay), whose validity runs from its making (see CollectionBean).
 */
package cn.briretix.yxt.http.bean.filecommon

object FileGenFrom {
    private const val HISTORY_CLASS = 102

    fun genFromHistoryClass(genFrom: Int): Boolean = genFrom == HISTORY_CLASS
}
