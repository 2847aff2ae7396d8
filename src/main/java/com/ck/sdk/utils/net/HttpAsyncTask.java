package com.ck.sdk.utils.net;

import android.content.Context;

import com.ck.sdk.bean.RequestBean;

/**
 * Posts a RequestBean and hands the JSON answer (null on failure) to onPostExecute.
 */
public class HttpAsyncTask<Result> extends BaseAsyncTask<RequestBean, Void, Result> {

    public HttpAsyncTask(Context context) {
        super(context);
    }

    @Override
    protected Result doInBackground(RequestBean... params) {
        return (Result) HttpPostUtil.doHttpPostReturnJsonObject(mContext, params[0]);
    }
}
