/*
 * The strip tells its tiles which user was activated (a tile's popup opened), so that the others
 * close theirs.
 */
package cn.briretix.prtcw.views.horizontallist;

import cn.briretix.prtcw.model.User;

import java.util.Observable;

public class ActivatedStateObservable extends Observable {
    public void activateUser(User user) {
        setChanged();
        notifyObservers(user);
    }
}
