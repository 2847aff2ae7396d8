package com.ck.sdk.utils.obbtool;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The downloader service ObbDownLoad hands to the expansion downloader; declared in the manifest.
 */
public class SampleDownloaderService extends DownloaderService {
}
