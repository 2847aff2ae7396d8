/*
 * A two-way result listener: success carries the typed result, while fail carries only a message.
 */
package com.ck.sdk.account.callback;

public interface IResponseListener<Result> {
    void success(Result result);

    void fail(String msg);
}
