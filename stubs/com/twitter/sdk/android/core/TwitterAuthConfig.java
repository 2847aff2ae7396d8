/* Stand-in for Twitter Kit (com.twitter.sdk.android.core): a plain sign-in service with only the members the SDK calls. */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    /** Request code of the authorize screen. */
    public static final int DEFAULT_AUTH_REQUEST_CODE = 140;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
