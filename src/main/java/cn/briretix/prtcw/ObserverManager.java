/*
 * Tells the views that watch the live-connect state (the avatar tiles) when it changes.
 */
package cn.briretix.prtcw;

import cn.briretix.prtcw.views.ILiveConnectState;

import java.util.ArrayList;
import java.util.List;

/**
 * A process-wide singleton list of tiles watching the live-connect state: observers register with
 * addLiveConnectState, leave with removeLiveConnectState, and notifyLiveConnectState calls
 * onLiveConnectStateChange on each one; dispose drops them all.
 */
public class ObserverManager {
    private static final ObserverManager sInstance = new ObserverManager();
    private final List<ILiveConnectState> liveConnectObservers = new ArrayList<>();

    public static ObserverManager getInstance() {
        return sInstance;
    }

    public void addLiveConnectState(ILiveConnectState observer) {
        liveConnectObservers.add(observer);
    }

    public void removeLiveConnectState(ILiveConnectState observer) {
        liveConnectObservers.remove(observer);
    }

    public void notifyLiveConnectState() {
        // Loops over a copy, so an observer that removes or adds itself in its callback cannot
        // break the iteration.
        for (ILiveConnectState observer : new ArrayList<>(liveConnectObservers)) {
            observer.onLiveConnectStateChange();
        }
    }

    public void dispose() {
        liveConnectObservers.clear();
    }
}
