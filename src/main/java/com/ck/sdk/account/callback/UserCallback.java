/*
 * Hands back a single UserResult, whose code field carries the outcome.
 */
package com.ck.sdk.account.callback;

public interface UserCallback {
    void onFinish(UserResult userResult);
}
