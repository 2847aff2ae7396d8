/*
 * Keeps a list of unique, non-null observers under this object's lock. Notifying copies and clears
 * the list under the lock, then calls each observer outside it, so an observer may register again
 * from its callback for the next round.
 */
package com.ck.sdk.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Observers of the host check. Each registered observer is told once, then dropped.
 */
public class MyHostOvservalble<T> {

    private final List<MyHostObserver<T>> observers = new ArrayList<MyHostObserver<T>>();

    public synchronized void register(MyHostObserver<T> observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void notifyObservers(T hostName) {
        List<MyHostObserver<T>> toNotify;
        synchronized (this) {
            toNotify = new ArrayList<MyHostObserver<T>>(observers);
            observers.clear();
        }
        for (MyHostObserver<T> observer : toNotify) {
            observer.onUpdateCheckFinish(this, hostName);
        }
    }
}
