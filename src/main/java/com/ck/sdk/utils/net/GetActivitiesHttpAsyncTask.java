/*
 * Fetches operational activities from the server and caches them for lookup by id. doInBackground
 * posts the request JSON to the getActivity endpoint; onPostExecute drops every cached activity
 * listed in the colon-separated OPERATIONALACTIVITIES entry, stores each returned activity under
 * its activityId, and saves the new id list. When the request named an activityId, a non-empty
 * result opens an OperatingDialog and an empty one shows a toast.
 */
package com.ck.sdk.utils.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ck.sdk.CKSDK;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.UniR;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.sdk.widget.OperatingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetActivitiesHttpAsyncTask<Result> extends BaseAsyncTask<JSONObject, Void, Result> {

    private static final String TAG = GetActivitiesHttpAsyncTask.class.getSimpleName();
    private JSONObject request;
    String roleId = "";
    String serverId = "";
    String fromArea = "";

    public GetActivitiesHttpAsyncTask(Activity context, boolean showDialog, String roleId, String serverId, String fromArea) {
        super(context, showDialog, true);
        this.roleId = roleId;
        this.serverId = serverId;
        this.fromArea = fromArea;
    }

    public GetActivitiesHttpAsyncTask(Context context, boolean showDialog) {
        super(context, showDialog, true);
    }

    @Override
    protected Result doInBackground(JSONObject... params) {
        // Only the first parameter is used; it is kept in request because onPostExecute reads its
        // activityId.
        this.request = params[0];
        String postUrl = CKSDK.getInstance().getOLHost() + "/app/getActivity";
        String response = PostHttp.sendPost(postUrl, request);
        // Null for a failed post or a cancelled task; otherwise the response string is cast
        // unchecked to Result, and String.valueOf later turns a null into "null", which fails the
        // array parse.
        return response == null || isCancelled() ? null : (Result) response;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        LogUtil.iT(TAG, "result:" + (result));

        // The list is stored as ids each followed by a colon: "7:9:" splits into ["7","9"] because
        // split drops trailing empty strings, while an empty list gives [""] and removes the key
        // "".
        String[] previousIds = SPUtil.getString(mContext, SPUtil.OPERATIONALACTIVITIES, "").split(":");
        for (int i = 0; i < previousIds.length; i++) {
            SPUtil.remove(mContext, previousIds[i]);
        }

        StringBuffer sb = new StringBuffer();
        try {
            // If the response is not a JSON array, the old entries are already gone and
            // OPERATIONALACTIVITIES is emptied with them.
            JSONArray array = new JSONArray(String.valueOf(result));
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                String activityId = jsonObject.optString("activityId");
                // Builds the same format that the removal loop above splits, e.g. ids 7 and 9 give
                // "7:9:".
                sb.append(activityId).append(":");
                SPUtil.setString(mContext, activityId, jsonObject.toString());
                LogUtil.iT(TAG, "activityId:" + activityId + "," + SPUtil.getString(mContext, activityId, ""));

            }
            SPUtil.setString(mContext, SPUtil.OPERATIONALACTIVITIES, sb.toString());
            // optString returns "" when the request has no activityId, so both branches are
            // skipped for such requests.
            if (!TextUtils.isEmpty(request.optString("activityId")) && array.length() > 0) {
                OperatingDialog operatingDialog = new OperatingDialog(CKSDK.getInstance().getContext(), request.optString("activityId"), roleId, serverId, fromArea);
                operatingDialog.show();
            }

            if (!TextUtils.isEmpty(request.optString("activityId")) && array.length() == 0) {
                String abnormal_event = mContext.getString(UniR.getStringId(mContext, "ck_abnormal_event"));
                Toast.makeText(mContext, "" + abnormal_event, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SPUtil.setString(mContext, SPUtil.OPERATIONALACTIVITIES, "");
        }
    }
}
