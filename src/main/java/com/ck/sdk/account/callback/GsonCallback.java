/*
 * Turns a response body into a ResponseResult with Gson and logs the raw text; subclasses supply
 * only onError and onResponse. ApiClient runs this on OkHttp's thread and closes the response
 * afterwards.
 */
package com.ck.sdk.account.callback;

import com.ck.sdk.account.bean.ResponseResult;
import com.ck.sdk.account.http.okhttp.callback.Callback;
import com.ck.sdk.utils.LogUtil;
import com.google.gson.Gson;

import okhttp3.Response;

/**
 * 把服务器返回解析成ResponseResult
 */
public abstract class GsonCallback extends Callback<ResponseResult> {
    private static final String TAG = GsonCallback.class.getSimpleName();

    @Override
    public ResponseResult parseNetworkResponse(Response response, int id) throws Exception {
        String string = response.body().string();
        LogUtil.iT(TAG, "response:" + string);
        return new Gson().fromJson(string, ResponseResult.class);
    }
}
