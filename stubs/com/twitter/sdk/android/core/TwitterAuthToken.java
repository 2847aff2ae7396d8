/* Stand-in for Twitter Kit (com.twitter.sdk.android.core): a plain sign-in service with only the members the SDK calls. */
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
