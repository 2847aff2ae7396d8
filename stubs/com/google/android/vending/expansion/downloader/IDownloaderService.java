/*
 * Stand-in for the Play APK-expansion downloader library (a store and licence service).
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/**
 * The client's requests to the downloader service.
 */
public interface IDownloaderService {
    /** Flag for setDownloadFlags: the download may go on over mobile data. */
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestPauseDownload();

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    /**
     * Gives the service the messenger it reports states to.
     */
    void onClientUpdated(Messenger clientMessenger);
}
