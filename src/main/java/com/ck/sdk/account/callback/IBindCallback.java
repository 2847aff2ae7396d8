/*
 * Gives no outcome, so an implementer cannot tell which of those endings occurred.
 */
package com.ck.sdk.account.callback;

/**
 * 绑定流程结束(关闭、返回或绑定成功)
 */
public interface IBindCallback {
    void onFinish();
}
