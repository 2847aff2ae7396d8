/* Stand-in for Twitter Kit (com.twitter.sdk.android.core): a plain sign-in service with only the members the SDK calls. */
package com.twitter.sdk.android.core;

public class Twitter {

    /** Nothing to set up: the stand-in login button needs no keys. */
    public static void initialize(TwitterConfig config) {
    }
}
