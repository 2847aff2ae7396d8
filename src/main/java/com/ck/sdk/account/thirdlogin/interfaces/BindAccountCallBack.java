/*
 * Receives a bind outcome: the new bind-state bit mask plus a first-bind flag, or a failure.
 */
package com.ck.sdk.account.thirdlogin.interfaces;

public interface BindAccountCallBack {
    void bindSuccess(long bindState, boolean isFirstBind);

    void bindFail();
}
