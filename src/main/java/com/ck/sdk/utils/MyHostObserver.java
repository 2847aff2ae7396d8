/*
 * Told by the host observable when a host check finishes, with the host to use.
 */
package com.ck.sdk.utils;

public interface MyHostObserver<T> {

    void onUpdateCheckFinish(MyHostOvservalble<T> observable, T hostName);
}
