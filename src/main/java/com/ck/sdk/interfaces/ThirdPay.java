package com.ck.sdk.interfaces;

/**
 * A third-party pay channel. Callback is what such a channel reports its result to; the order
 * request hands it on to getOrderFail (null when the pay was not started by a third-party channel).
 */
public interface ThirdPay {

    interface Callback {
    }
}
