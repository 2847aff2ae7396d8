/*
 * Stand-in for the Play APK-expansion downloader library (a store and licence service).
 */
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Base of the app's downloader service. One download per process: it asks the licence service,
 * which always refuses, so the state it reports is unlicensed and nothing is downloaded. A pause
 * request is answered with the paused state; continuing asks the licence service again. Download
 * flags are taken and change nothing, as nothing is downloaded.
 */
public abstract class DownloaderService extends Service {
    /** States as the client's switch reads them. */
    static final int STATE_PAUSED_BY_REQUEST = 7;
    static final int STATE_FAILED_UNLICENSED = 15;

    private static int sState;
    private static Messenger sClient;
    private static Messenger sMessenger;

    @Override
    public IBinder onBind(Intent intent) {
        return messenger().getBinder();
    }

    static synchronized Messenger messenger() {
        if (sMessenger == null) {
            sMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                            sClient = msg.replyTo;
                            report();
                            break;
                        case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                            sState = STATE_PAUSED_BY_REQUEST;
                            report();
                            break;
                        case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                            checkLicence();
                            break;
                    }
                }
            });
        }
        return sMessenger;
    }

    /**
     * The licence service's answer, which never grants a download.
     */
    static void checkLicence() {
        sState = STATE_FAILED_UNLICENSED;
        report();
    }

    private static void report() {
        if (sClient == null || sState == 0) {
            return;
        }
        Message msg = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, sState, 0);
        try {
            sClient.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
