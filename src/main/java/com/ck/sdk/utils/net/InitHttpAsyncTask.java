/*
 * Posts a JSON init body to the host's /app/init on a background thread, then maps the reply to
 * the callback once the task finishes. Success requires resultCode 0, and the reply is then parsed
 * into InitDataBean with Gson. Without a callback the reply is only logged.
 */
package com.ck.sdk.utils.net;

import android.content.Context;

import com.ck.sdk.CKSDK;
import com.ck.sdk.bean.InitDataBean;
import com.ck.sdk.interfaces.IInitDataCallBack;
import com.ck.sdk.utils.LogUtil;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Posts the init request and hands the parsed InitDataBean to the callback.
 */
public class InitHttpAsyncTask<Result> extends BaseAsyncTask<JSONObject, Void, Result> {

    private static final String TAG = InitHttpAsyncTask.class.getSimpleName();
    private IInitDataCallBack callback;

    public InitHttpAsyncTask(Context context, boolean showDialog, IInitDataCallBack callback) {
        super(context, showDialog, false);
        this.callback = callback;
    }

    @Override
    protected Result doInBackground(JSONObject... params) {
        String url = CKSDK.getInstance().getOLHost() + "/app/init";
        // Only params[0] is sent, so exactly one body is expected.
        return (Result) HttpPostUtil.doHttpPostReturnJsonObjects(mContext, url, params[0].toString());
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        LogUtil.iT(TAG, "init result:" + result);
        if (callback == null) {
            return;
        }
        JSONObject json = (JSONObject) result;
        // A null reply reports "net err"; a missing or non-zero resultCode reports errMsg, e.g.
        // {"resultCode":2,"errMsg":"x"} gives "x".
        if (json == null || json.optInt("resultCode", -1) != 0) {
            callback.onFailed(json == null ? "net err" : json.optString("errMsg"));
            return;
        }
        callback.onSuccess(new Gson().fromJson(json.toString(), InitDataBean.class));
    }
}
