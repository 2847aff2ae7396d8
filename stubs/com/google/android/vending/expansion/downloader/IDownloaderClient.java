/*
 * Stand-in for the Play APK-expansion downloader library (a store and licence service).
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * What the downloader tells its client (the app's download screen).
 */
public interface IDownloaderClient {

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
