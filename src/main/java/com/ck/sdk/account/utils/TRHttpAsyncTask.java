/*
 * Posts a JSON request on a background task and reports the JSON reply to an IResponseListener.
 * The request object supplies its own url field and is also sent whole as the body. onPostExecute
 * dismisses the progress dialog, calls fail for a cancelled or null result and otherwise calls
 * success.
 */
package com.ck.sdk.account.utils;

import android.content.Context;

import com.ck.sdk.account.callback.IResponseListener;
import com.ck.sdk.utils.net.BaseAsyncTask;
import com.ck.sdk.utils.net.HttpPostUtil;

import org.json.JSONObject;

public class TRHttpAsyncTask<Result> extends BaseAsyncTask<JSONObject, Void, Result> {

    private IResponseListener<Result> iListener;

    public TRHttpAsyncTask(Context context) {
        super(context, true, false);
    }

    public TRHttpAsyncTask(Context context, boolean showDialog, boolean cancelAble) {
        super(context, showDialog, cancelAble);
    }

    @Override
    protected Result doInBackground(JSONObject... params) {
        super.doInBackground(params);
        // Only the first parameter is used; a missing url field gives an empty string from
        // optString.
        JSONObject reqObject = params[0];
        String url = reqObject.optString("url");
        JSONObject jsonObject = HttpPostUtil.doHttpPostReturnJsonObjects(mContext, url, reqObject.toString());
        if(jsonObject == null || isCancelled()) {
            return null;
        }
        // The cast is unchecked, so Result is meant to be JSONObject or a supertype of it.
        return (Result) jsonObject;
    }

    @Override
    protected void onPostExecute(Result result) {

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        if(isCancelled()) {
            if(iListener != null) {
                iListener.fail("取消请求");
            }
            return ;
        }

        if(result == null) {
            if(iListener != null) {
                iListener.fail("result为空");
            }
            return;
        }

        // A listener that is not set when the task finishes means the result is dropped.
        if(iListener != null) {
            iListener.success(result);
        }
    }

    public void setListener(IResponseListener<Result> iListener) {
        this.iListener = iListener;
    }
}
