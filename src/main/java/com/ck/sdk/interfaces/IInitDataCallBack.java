/*
 * Receives the init request's outcome: parsed data, or a failure message.
 */
package com.ck.sdk.interfaces;

import com.ck.sdk.bean.InitDataBean;

public interface IInitDataCallBack {

    void onSuccess(InitDataBean initDataBean);

    void onFailed(String msg);
}
