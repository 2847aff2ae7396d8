/*
 * Carries one payment outcome to ICKSDKListener.onPayResult in public fields set by the
 * constructor. toString prints all four fields, which is what the example game's console shows.
 */
package com.ck.sdk;

/**
 * Outcome of a payment; code 0 is success.
 */
public class PayResult {

    public int code;
    public String msg;
    public String productId;
    public String orderId;

    public PayResult(int code, String msg, String productId, String orderId) {
        this.code = code;
        this.msg = msg;
        this.productId = productId;
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        return "PayResult{code=" + code + ", msg=" + msg + ", productId=" + productId + ", orderId=" + orderId + "}";
    }
}
