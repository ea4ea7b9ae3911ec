/*
 * Supplies a member-list callback whose invoke ignores the list, usable wherever a function of a
 * member list is expected.
 */
package com.briretix.student.lib.liveclass.fastlive

import cn.briretix.yxt.http.model.fastlive.MemberBean

// No-op handler for a list of live class members
internal object LiveClassMembersCallback : Function1<List<MemberBean>, Unit> {
    override fun invoke(list: List<MemberBean>) {
    }
}
