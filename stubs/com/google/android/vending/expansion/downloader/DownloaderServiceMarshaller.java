/*
 * Stand-in for the Play APK-expansion downloader library (a store and licence service).
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * This stub offers only the client proxy, without the library's service-side stub, and sends flags
 * in arg1 and the client messenger in replyTo, where the library uses a Bundle.
 */
public class DownloaderServiceMarshaller {
    static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
    static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
    static final int MSG_REQUEST_CLIENT_UPDATE = 3;
    static final int MSG_REQUEST_DOWNLOAD_FLAGS = 4;

    /**
     * The client's handle on the service behind the messenger it was connected with.
     */
    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            @Override
            public void requestPauseDownload() {
                send(service, MSG_REQUEST_PAUSE_DOWNLOAD, null);
            }

            @Override
            public void requestContinueDownload() {
                send(service, MSG_REQUEST_CONTINUE_DOWNLOAD, null);
            }

            @Override
            public void setDownloadFlags(int flags) {
                send(service, Message.obtain(null, MSG_REQUEST_DOWNLOAD_FLAGS, flags, 0));
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                send(service, MSG_REQUEST_CLIENT_UPDATE, clientMessenger);
            }
        };
    }

    private static void send(Messenger service, int what, Messenger replyTo) {
        Message msg = Message.obtain(null, what);
        msg.replyTo = replyTo;
        send(service, msg);
    }

    private static void send(Messenger service, Message msg) {
        try {
            service.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
