/*
 * Makes the picture tasks' observables.
 */
package net.evtatec.image.picturelib.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

/**
 * Hands the source straight to Observable.create, so it runs again on each subscription, on the
 * subscribing thread.
 */
public class ObservableWrapper {
    public static <T> Observable<T> create(ObservableOnSubscribe<T> source) {
        return Observable.create(source);
    }
}
