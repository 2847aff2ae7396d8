/* Stand-in for Twitter Kit (com.twitter.sdk.android.core): a plain sign-in service with only the members the SDK calls. */
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
