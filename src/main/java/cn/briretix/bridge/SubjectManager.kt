/*
 * Streams of board state that native views follow; camZoneChange fires when the whiteboard's
 * place on screen changes (Globals.setWhiteBoard), so camera tiles can be laid out again.
 */
package cn.briretix.bridge

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

class SubjectManager private constructor() {
    private val camZoneChange = PublishSubject.create<Boolean>()

    fun publishCamZoneChange(changed: Boolean) {
        camZoneChange.onNext(changed)
    }

    fun camZoneChanges(): Observable<Boolean> = camZoneChange

    companion object {
        private val INSTANCE = SubjectManager()

        @JvmStatic
        fun getInstance(): SubjectManager = INSTANCE
    }
}
