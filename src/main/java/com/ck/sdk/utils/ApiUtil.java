/*
 * Builds JSON request bodies from the CKSDK singleton's app and channel ids and from device
 * details, then hands each body to an asynchronous HTTP task that sends it. initData nests the
 * client fields under a "client" key next to an "id". Both initActivitiesList overloads send the
 * same flat body; the Activity overload also gives role, server and area values to the task's
 * constructor. Nothing is returned, so any result reaches the caller only through the tasks or the
 * supplied callback.
 */
package com.ck.sdk.utils;

import android.app.Activity;
import android.content.Context;

import com.ck.sdk.CKSDK;
import com.ck.sdk.interfaces.IInitDataCallBack;
import com.ck.sdk.utils.net.GetActivitiesHttpAsyncTask;
import com.ck.sdk.utils.net.InitHttpAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiUtil {
	private static final String TAG = ApiUtil.class.getSimpleName();
	
	/**
	 * The "id" is the current time in milliseconds turned into a string, and the client fields sit
	 * in a nested object rather than at the top level.
	 */
	public static void initData(Context context, boolean isShow, IInitDataCallBack callback) {
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("id",String.valueOf(System.currentTimeMillis()));
			//client 上报的数据
			JSONObject clientJsonParams = new JSONObject();
			clientJsonParams.put("name", "1");
			clientJsonParams.put("appId", CKSDK.getInstance().getCKAppID());
			clientJsonParams.put("subAppId", CKSDK.getInstance().getSubCKAppId());
			clientJsonParams.put("channelId", CKSDK.getInstance().getCurrChannel());
			clientJsonParams.put("versionCode",DeviceUtil.getVersionCode(context));
			clientJsonParams.put("versionName",DeviceUtil.getVersionName(context));
			clientJsonParams.put("deviceType","imei");
			clientJsonParams.put("deviceId", CKSDK.getInstance().getAID()); // 设备id
			clientJsonParams.put("osVersion", DeviceUtil.getMobileOSLevel());
			clientJsonParams.put("model", DeviceInfo.getPhone_model());

			jsonParams.put("client", clientJsonParams);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// isShow and callback are passed through untouched, so this method never reads the
		// response itself.
		InitHttpAsyncTask<JSONObject> task = new InitHttpAsyncTask<JSONObject>(context, isShow, callback);
		task.execute(jsonParams);
	}

	/**
	 * Each id is concatenated with "" so it is always sent as a JSON string, whatever type the
	 * getter returns.
	 */
	public static void initActivitiesList(Context context, boolean isShow, String activityId)
	{
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("ckAppId", "" + CKSDK.getInstance().getCKAppID());
			jsonParams.put("childCkAppId", "" + CKSDK.getInstance().getSubCKAppId());
			jsonParams.put("channelId", "" + CKSDK.getInstance().getCurrChannel());
			jsonParams.put("activityId", activityId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.iT(TAG,"params:"+jsonParams);
		GetActivitiesHttpAsyncTask<JSONObject> task = new GetActivitiesHttpAsyncTask<JSONObject>(context, isShow);
		task.execute(jsonParams);
	}

	/**
	 * Sends the same JSON body as the Context overload; roleId, gameServerId and fromArea go only
	 * to the task constructor, not into the request body.
	 */
	public static void initActivitiesList(Activity context, boolean isShow, String activityId, String roleId, String gameServerId, String fromArea)
	{
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("ckAppId", "" + CKSDK.getInstance().getCKAppID());
			jsonParams.put("childCkAppId", "" + CKSDK.getInstance().getSubCKAppId());
			jsonParams.put("channelId", "" + CKSDK.getInstance().getCurrChannel());
			jsonParams.put("activityId", activityId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.iT(TAG,"params:"+jsonParams);
		GetActivitiesHttpAsyncTask<JSONObject> task = new GetActivitiesHttpAsyncTask<JSONObject>(context, isShow,  roleId,  gameServerId,  fromArea);
		task.execute(jsonParams);
	}
}
