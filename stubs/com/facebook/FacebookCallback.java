/* Stand-in for the Facebook Login SDK (com.facebook): a plain sign-in service with only the members the SDK calls. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
