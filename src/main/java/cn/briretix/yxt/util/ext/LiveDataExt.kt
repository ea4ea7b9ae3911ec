/*
 * Shorthands for watching LiveData from a lifecycle owner with a plain function.
 */
package cn.briretix.yxt.util.ext

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

/** Calls action with each non-null value while owner is at least started. */
fun <T> observe(owner: LifecycleOwner, liveData: LiveData<T>, action: (T) -> Unit) {
    liveData.observe(owner) { value -> value?.let(action) }
}

/** Stops every observer that owner has on liveData. */
fun <T> removeObserver(owner: LifecycleOwner, liveData: LiveData<T>) {
    liveData.removeObservers(owner)
}
