/*
 * Stand-in for the Play APK-expansion downloader library (a store and licence service).
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * The client's requests to the downloader service.
 */
public interface IDownloaderService {

    void requestPauseDownload();

    void requestContinueDownload();

    /**
     * Gives the service the messenger it reports states to.
     */
    void onClientUpdated(Messenger clientMessenger);
}
