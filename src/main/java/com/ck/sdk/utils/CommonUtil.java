/*
 * Static helpers for SDK screens: a tips dialog, an orientation check, a click debounce, a
 * JSON-to-map copy, a popup request, an app-market review dialog and deep-link handling.
 * isDoubleClick is the only method with shared state, the static lastClickTime, which every caller
 * reads and updates. showForum and goToAppMarket take the host activity from the CKSDK singleton.
 * initIntent passes the last path segment of an incoming URI on to CKUser.
 */
package com.ck.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.ck.sdk.CKSDK;
import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.interfaces.IDialogListener;
import com.ck.sdk.plugin.CKUser;
import com.ck.sdk.utils.net.HttpAsyncTask;
import com.ck.sdk.widget.BaseTipsDialog;
import com.ck.sdk.widget.GTGoogleDialog;
import com.ck.sdk.widget.WebPopupDialog;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class CommonUtil {
	/**
	 * Milliseconds of the last click that was not judged a double click; starts at 0 and is shared
	 * by every caller.
	 */
	private static long lastClickTime;


	/**
	 * Show a tips dialog
	 * 
	 * @param context
	 * @param content
	 * @param listener
	 * @param isCancelable true hides the cancel button
	 */
	public static BaseTipsDialog showTip(Context context, String content, IDialogListener listener, boolean isCancelable) {
		BaseTipsDialog dialog = new BaseTipsDialog(context);
		dialog.show();
		dialog.setDialogTips(content);
		dialog.setCancelBtVisiable(isCancelable ? View.GONE : View.VISIBLE);
		if (listener != null) {
			dialog.setListener(listener);
		}
		return dialog;
	}

	public static boolean isLandscape(Activity activity) {
		int orientation = activity.getResources().getConfiguration().orientation;
		// Any orientation other than landscape or portrait counts as landscape.
		if (orientation != Configuration.ORIENTATION_LANDSCAPE
				&& orientation != Configuration.ORIENTATION_PORTRAIT)
			orientation = Configuration.ORIENTATION_LANDSCAPE;
		return orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * 按钮重复点击判断时间
	 */
	public static boolean isDoubleClick() {
		boolean flag = false;
		long currentMS = System.currentTimeMillis();
		long interval = currentMS - lastClickTime;
		// A click inside the open range (0, 1000) ms is a double click and does not move
		// lastClickTime. Example: a click accepted at 5000 makes 5600 a double click, while 6100
		// (interval 1100) is accepted. An interval of 0 or less also counts as a new click.
		if (0 < interval && interval < 1000) {
			flag = true;
		} else {
			lastClickTime = currentMS;
		}
		return flag;
	}

	public static HashMap<String, String> parseJSON2Map(JSONObject json, HashMap<String, String> result) {
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String k = keys.next();
			// optString turns numbers and nested objects into their string form; a key already in
			// result is overwritten, and the same map is returned.
			String v = json.optString(k);
			result.put(k, v);
		}
		return result;
	}
	
	public static void showForum(){
		RequestBean params = new RequestBean();
		params.addParam("b", CKSDK.getInstance().getSubCKAppId());
		params.addParam("d", CKSDK.getInstance().getCurrChannel());
		params.addParam("a", CKSDK.getInstance().getCKAppID());
		params.addParam("v", "1");

		// The request uses the one-letter keys b, d, a and v and is sent to the /popup/getZ path
		// on the SDK's OL host.
		final String url = CKSDK.getInstance().getOLHost() + "/popup/getZ";
		params.setApiUrl(url);
		new HttpAsyncTask<JSONObject>(CKSDK.getInstance().getContext()) {
			@Override
			protected void onPostExecute(JSONObject result) {
				if(result == null)
				{
					LogUtil.iT("showForum", "result为空，不弹窗");
					return;
				}

				// The popup shows only when code is 0 and a data object exists; optInt reads a
				// missing code as 0.
				if (result.optInt("code") != 0 || result.optJSONObject("data") == null) {
					LogUtil.iT("showForum", "没有正在开启的活动，不弹窗");
					return;
				}
				WebPopupDialog forumDialog = new WebPopupDialog(CKSDK.getInstance().getContext());
				// A true getCloseAllDay means the dialog is built but never shown.
				if (forumDialog.getCloseAllDay()){
					LogUtil.iT("showForum", "用户已经勾选今日不再弹出了");
				} else {
					forumDialog.show();
				}
			}
		}.execute(params);
	}

	public static void goToAppMarket(){
		final Activity context = CKSDK.getInstance().getContext();
		// The dialog is created and shown inside runOnMainThread, using the activity captured
		// before the post.
		CKSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				GTGoogleDialog reviewModule = new GTGoogleDialog(context);
				reviewModule.show();
			}
		});
	}
	
	public static void initIntent(Intent intent){
		// Get the URI that triggered the intent
		Uri data = intent.getData();
		if(data != null) {
			// Get the host
			data.getHost();
			// Get the scheme
			data.getScheme();
			String param = data.getLastPathSegment();

			LogUtil.iT("", "data:" + data);
			LogUtil.iT("", "lastPathSegment:" + param);

			// Only a non-empty last path segment is forwarded; a URI ending in /abc passes "abc"
			// to onInitIntent.
			if(!TextUtils.isEmpty(param)) {
				LogUtil.iT("", "lastPathSegment:" + param);
				CKUser.getInstance().onInitIntent(param);
			}
		}
	}

}
