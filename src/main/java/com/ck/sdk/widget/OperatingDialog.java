/*
 * Shows a full-screen dialog whose web view loads an event page. The page URL comes from JSON
 * saved in shared preferences under the given id. onCreate sizes the window and wires the close
 * button. Only when roleId and serverId are both non-empty does it read the saved JSON, take
 * activityUrl, append query parameters through getUrl and load the result. The constructor and the
 * two close paths report open and close through CKUser.
 */
package com.ck.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ck.sdk.CKSDK;
import com.ck.sdk.plugin.CKUser;
import com.ck.sdk.utils.DeviceUtil;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.UniR;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.sdk.utils.net.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class OperatingDialog extends Dialog {

    private BaseWebView webView;
    private String errorHtml;
    /**
     * Shared-preferences key under which the event JSON is stored.
     */
    private String id;

    String roleId = "";
    String serverId = "";
    String fromArea = "";

    private ImageButton close;

    public OperatingDialog(Activity context, String id, String roleId, String serverId, String formArea){
        super(context, UniR.getStyleId("Theme_Dialog_Custom"));
        this.context = context;
        this.id = id;
        this.roleId = roleId;
        this.serverId = serverId;
        this.fromArea = formArea;
        // Reported when the dialog is constructed, even if it is never shown. The matching
        // onCloseAct is sent from the close button or the back key.
        CKUser.getInstance().onOpenAct();
    }

    /**
     * The Activity from the constructor. It is used for the toast, the preference read and the
     * language lookup.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = UniR.getLayoutId("ck_operations_dialog");
        // On a zero id the method returns before close and webView are assigned, so no close
        // handler is attached.
        if (layoutId == 0) {
            Log.e("test", "ck_operations_dialog为空，请检查资源");
            return;
        }
        setContentView(layoutId);
        WindowManager windowManager = getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = display.getWidth();
        attributes.height = display.getHeight();
        LogUtil.iT("width ", attributes.width);
        LogUtil.iT("height ", attributes.height);
        getWindow().setAttributes(attributes);
        close = findViewById(UniR.getViewID("iv_operation_close"));
        webView = findViewById(UniR.getViewID("web_operation"));
        // close and webView are used without null checks, so the layout must contain both view
        // ids.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                CKUser.getInstance().onCloseAct();
            }
        });
        LogUtil.iT(TAG,"roleId:"+ roleId);
        LogUtil.iT(TAG,"serverID:"+ serverId);
        LogUtil.iT(TAG,"fromArea:"+ fromArea );
        // TextUtils.isEmpty treats null as empty. Missing role or server data shows the
        // ck_abnormal_event toast and leaves the web view empty; only the close button or back
        // then leaves.
        if(TextUtils.isEmpty(roleId) || TextUtils.isEmpty(serverId) ){
            String message = context.getString(UniR.getStringId(context, "ck_abnormal_event"));
            Toast.makeText(context, ""+message, Toast.LENGTH_SHORT).show();
            return;
        }
        errorHtml = "<html><body><h1>Page not find！</h1></body></html>";

        // A missing key yields "", and new JSONObject("") throws JSONException. The catch below
        // swallows it, so no page loads.
        String operations = SPUtil.getString(context, id, "");
        try {
            JSONObject operationsData = new JSONObject(operations);
            String activityId = operationsData.optString("activityId");
            // optString returns "" for an absent key; getUrl would then produce a URL that starts
            // with "?".
            String activityUrl = operationsData.optString("activityUrl");
            String activityName = operationsData.optString("activityName");
            String styleId = operationsData.optString("styleId");
            String url = getUrl(activityUrl);
            webView.loadUrl(url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog stays cancelable, so super closes it before the close event is reported.
        super.onBackPressed();
        CKUser.getInstance().onCloseAct();
    }

    private String getUrl(String url) {

        String country = DeviceUtil.getlanCountry(context);
        LogUtil.iT("", "country:" + country);
        // Turns a locale such as "zh_CN" into "zh-CN" for the language parameter.
        if (country.contains("_")) {
            country = country.replace("_", "-");
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append("?");
        sb.append("appId");
        sb.append("=");
        // Appending "" turns the value into a string; a null would become the text "null".
        sb.append(Utils.toURLEncoded(CKSDK.getInstance().getCKAppID() + ""));
        sb.append("&");
        sb.append("subAppId");
        sb.append("=");
        sb.append(Utils.toURLEncoded(CKSDK.getInstance().getSubCKAppId() + ""));
        sb.append("&");
        sb.append("channelId");
        sb.append("=");
        sb.append(Utils.toURLEncoded(CKSDK.getInstance().getCurrChannel() + ""));
        sb.append("&");
        sb.append("userId");
        sb.append("=");
        sb.append(Utils.toURLEncoded(CKUser.getCKUserId()));
        sb.append("&");
        sb.append("roleId");
        sb.append("=");
        sb.append(Utils.toURLEncoded(roleId));
        sb.append("&");
        sb.append("serverId");
        sb.append("=");
        sb.append(Utils.toURLEncoded(serverId));
        sb.append("&");
        sb.append("fromArea");
        sb.append("=");
        // A null or empty fromArea is sent as an empty value.
        sb.append(Utils.toURLEncoded(TextUtils.isEmpty(fromArea) ? "" : fromArea));
        sb.append("&");
        sb.append("language");
        sb.append("=");
        sb.append(Utils.toURLEncoded(country));
        // The device id is appended as it is, without going through toURLEncoded.
        sb.append("&").append("deviceid").append("=").append(CKSDK.getInstance().getAID());
        LogUtil.iT(TAG,"sb:" + sb.toString());
        return sb.toString();
    }

    public interface OpenActListener {
        void onOpenAct();
        void onCloseAct();
    }


    private static final String TAG = "OperatingDialog";
}
