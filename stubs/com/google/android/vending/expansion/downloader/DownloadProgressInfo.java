/*
 * Stand-in for the Play APK-expansion downloader library (a store and licence service).
 */
package com.google.android.vending.expansion.downloader;

/**
 * Bytes downloaded so far of all expansion files.
 */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;

    public DownloadProgressInfo(long overallTotal, long overallProgress) {
        mOverallTotal = overallTotal;
        mOverallProgress = overallProgress;
    }
}
