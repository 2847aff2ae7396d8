/*
 * Stand-in for the Play APK-expansion downloader library (a store and licence service).
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    static final int LVL_CHECK_REQUIRED = 1;
    static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

    /**
     * The client's connection to the service. While connected the client is handed the service's
     * messenger and hears its states; while disconnected it hears nothing.
     */
    public static IStub CreateStub(final IDownloaderClient client, Class<?> downloaderService) {
        return new IStub() {
            private boolean connected;
            private final Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (connected && msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                        client.onDownloadStateChanged(msg.arg1);
                    }
                }
            };
            private final Messenger messenger = new Messenger(handler);

            @Override
            public void connect(Context c) {
                connected = true;
                // Like a service binding, the connection is reported after this call returns.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (connected) {
                            client.onServiceConnected(DownloaderService.messenger());
                        }
                    }
                });
            }

            @Override
            public void disconnect(Context c) {
                connected = false;
            }

            @Override
            public Messenger getMessenger() {
                return messenger;
            }
        };
    }

    /**
     * The store has no download on record, so the licence service is asked first and its answer
     * reaches the client as a state. Throws when the service class is not declared in the manifest.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        context.getPackageManager().getServiceInfo(new ComponentName(context, serviceClass), 0);
        DownloaderService.checkLicence();
        return LVL_CHECK_REQUIRED;
    }
}
