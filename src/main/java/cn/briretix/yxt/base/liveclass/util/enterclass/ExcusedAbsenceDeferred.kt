/*
 * Returns the unique ids of excused-absence students for one class.
 */
package cn.briretix.yxt.base.liveclass.util.enterclass

internal fun excusedAbsenceDeferred(classId: Int): kotlin.collections.Set<String> =
    ExcusedAbsenceHelper.fetchExcusedAbsenceUniqueIds(classId)
