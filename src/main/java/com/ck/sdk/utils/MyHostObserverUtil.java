/*
 * Probes the configured host on a new thread with 5-second connect and read timeouts, logs whether
 * it answered, then notifies the shared observable with the host string. The probe's result only
 * reaches the log, and observers get the same host either way. The observable drops its observers
 * after each notification, so an observer must register before every check it wants to hear about.
 */
package com.ck.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ck.sdk.CKSDK;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks that the configured host answers, then tells the registered observers which host to
 * use. They are told whether or not it answers, so start-up always goes on.
 */
public class MyHostObserverUtil {

    private static final String TAG = MyHostObserverUtil.class.getSimpleName();
    private static MyHostObserverUtil instance;
    private final MyHostOvservalble<String> myHostOvservalble = new MyHostOvservalble<String>();

    public static MyHostObserverUtil getInstance() {
        if (instance == null) {
            instance = new MyHostObserverUtil();
        }
        return instance;
    }

    public MyHostOvservalble<String> getMyHostOvservalble() {
        return myHostOvservalble;
    }

    public void checkHostEffective(Context context) {
        // The host is read once, on the calling thread; a null or empty host skips the probe, but
        // observers are still notified.
        final String host = CKSDK.getInstance().getOLHost();
        new Thread() {
            @Override
            public void run() {
                boolean effective = false;
                if (!TextUtils.isEmpty(host)) {
                    HttpURLConnection connection = null;
                    try {
                        connection = (HttpURLConnection) new URL(host).openConnection();
                        connection.setConnectTimeout(5000);
                        connection.setReadTimeout(5000);
                        // Any status code, even 404 or 500, counts as an answer; an exception or a
                        // -1 code leaves it false.
                        effective = connection.getResponseCode() > 0;
                    } catch (Exception e) {
                        LogUtil.iT(TAG, "host check failed:" + e.getMessage());
                    } finally {
                        if (connection != null) {
                            // Releases the connection whether the probe succeeded or threw.
                            connection.disconnect();
                        }
                    }
                }
                LogUtil.iT(TAG, "host " + host + " effective:" + effective);
                myHostOvservalble.notifyObservers(host);
            }
        }.start();
    }
}
