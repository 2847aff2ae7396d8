package com.ck.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ck.sdk.CKSDK;
import com.ck.sdk.utils.DeviceUtil;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.UniR;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;
import com.ck.sdk.utils.net.Utils;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WebPopupDialog extends Dialog {

    public static final String TAG = WebPopupDialog.class.getSimpleName();

    private ImageView iv_operation_close;
    private ImageView iv_operation_per;
    private CheckBox iv_close_allday;
    private BaseWebView webView;
    private String activityUrl;

    public WebPopupDialog(Context context) {
        // The dialog theme is looked up by resource name at runtime through UniR.
        super(context, UniR.getStyleId("Theme_Dialog_Custom"));
        this.context = context;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layId = UniR.getLayoutId("ck_popup_dialog");
        // UniR yields 0 when the layout resource is absent, so setup stops here with no content
        // view and the view fields left unset.
        if (layId == 0) {
            Log.e("test", "ck_operations_dialog为空，请检查资源");
            return;
        }
        setContentView(layId);

        WindowManager m = getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
        // With a 1080x1920 display this gives 972 by 1536 pixels, since each product is truncated
        // by the int cast.
        p.width = (int) (d.getWidth() * 0.9);
        p.height = (int) (d.getHeight() * 0.8);

        LogUtil.iT("width ", p.width);
        LogUtil.iT("height ", p.height);
        getWindow().setAttributes(p);

        iv_operation_close = (ImageView) findViewById(UniR.getViewID("iv_operation_close"));
        iv_operation_per = (ImageView) findViewById(UniR.getViewID("iv_operation_per"));
        iv_close_allday = (CheckBox) findViewById(UniR.getViewID("iv_close_allday"));
        webView = (BaseWebView) findViewById(UniR.getViewID("web_operation"));
        iv_operation_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checkbox is read after cancel(), so its state decides whether today's popups
                // are suppressed; an unchecked box just closes the popup.
                WebPopupDialog.this.cancel();
                if (iv_close_allday.isChecked()) {
                    SVDidClickCloseAllDayButton();
                    LogUtil.iT(TAG, "勾选了不再弹出:" + iv_close_allday.isChecked());
                } else {
                    LogUtil.iT(TAG, "未勾选不再弹出:" + iv_close_allday.isChecked());
                }
            }
        });
        iv_operation_per.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only moves back through the web view's own history and does nothing on the first
                // page.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        // getUrl returns an empty string when active_url is not configured, and that empty string
        // is what gets loaded.
        activityUrl = getUrl(CKSDK.getInstance().getSDKParams().getString("active_url"));
        webView.loadUrl(activityUrl);
        webView.clearHistory();
        // Page scripts reach the AndroidToJs methods through this name.
        webView.addJavascriptInterface(new AndroidToJs(), "activity_Popup");
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollBarEnabled(false); //垂直不显示
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Records the last requested address, whether or not it is then handed to another
                // app.
                activityUrl = url;
                LogUtil.iT(TAG, "shouldOverrideUrlLoading view:" + view + ",url:" + url);

                try {
                    if (url.startsWith("intent://")) {
                        LogUtil.iT(TAG, "处理intent协议view:" + view + ",url:" + url);
                        try {
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                intent.setSelector(null);
                            }
                            List<ResolveInfo> resolves = context
                                    .getPackageManager()
                                    .queryIntentActivities(intent, 0);
                            if (resolves.size() > 0) {
                                context.startActivity(intent);
                            }
                            return true;
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                    // The "http" prefix also covers https. Any other scheme is opened with
                    // ACTION_VIEW and FLAG_ACTIVITY_NEW_TASK, which starting from a non-activity
                    // context requires. A failed start is logged and still counts as handled.
                    if (!url.startsWith("http")) {
                        LogUtil.iT(TAG, "shouldOverrideUrlLoading 处理自定义scheme-->" + url);
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Plain http(s) addresses reach the default behaviour and load inside this web
                // view.
                return super.shouldOverrideUrlLoading(view, url);
            }

        });

        //处理webview中的下载链接
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are only logged, so download links in the page have no effect.
                LogUtil.iT(TAG, "onDownloadStart url" + url + ",contentDisposition:" + contentDisposition + ",mimetype:" + mimetype);
            }
        });
    }

    /**
     * 点击今日不再弹出
     */
    public void SVDidClickCloseAllDayButton() {
        // The key is today's date in the default time zone, for example 20240131. A later day
        // produces a new key, so suppression lapses at local midnight.
        LogUtil.iT(TAG, "点击今日不再弹出");
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String cacheKey = sdf.format(date);
        SPUtil.setInt(context, cacheKey, 1);
    }

    /**
     * 获取不再弹出的值
     */
    public boolean getCloseAllDay() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String cacheKey = sdf.format(date);
        // A missing key reads as 0, so only an explicit 1 stored for today counts as suppressed.
        int alldays = SPUtil.getInt(context, cacheKey, 0);
        if (alldays == 1) {
            return true;
        }
        return false;
    }

    /**
     * js调用android的方法类
     */
    class AndroidToJs {

        @JavascriptInterface
        public void setEvent(int type) {

            LogUtil.iT(TAG, "JS调用了Android的setEvent方法 type =" + type);
            // The numeric event type from the page is passed unchanged to
            // SubmitExtraDataUtil.submitOrSaveData.
            SubmitExtraDataUtil.submitOrSaveData(type);
        }

        @JavascriptInterface
        public void SVDidClickCloseButton() {
            LogUtil.iT(TAG, "JS调用了Android的logout方法");
            WebPopupDialog.this.dismiss();
        }

        @JavascriptInterface
        public void SVDidClickCloseAllDayButton() {
            // Each call toggles today's flag: ischecked starts true, so the first call stores 1,
            // the second 0, the third 1 again. This toggle state lives only in this dialog
            // instance and is separate from the native checkbox.
            LogUtil.iT(TAG, "JS调用了Android的closeCenter方法");
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            String cacheKey = sdf.format(date);
            if (ischecked) {
                SPUtil.setInt(context, cacheKey, 1);
            } else {
                SPUtil.setInt(context, cacheKey, 0);
            }
            ischecked = !ischecked;
        }
    }

    /**
     * 捕获手机按键的点击事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.iT(TAG, "keycode:" + keyCode + ",event:" + event);
        // 判断是否按下返回键
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            // When the page has history, the back key steps back within it. Otherwise it falls
            // through to the default dialog handling.
            if (webView.canGoBack()) {
                // 返回上一页面
                webView.goBack();
                // 自己处理了返回键
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private String getUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            LogUtil.iT(TAG, "请检查是否配置活动弹窗链接active_url");
            return "";
        }
        String country = DeviceUtil.getlanCountry(context);
        LogUtil.iT("", "country:" + country);
        // A locale string such as zh_CN becomes zh-CN before it is encoded.
        if (country.contains("_")) {
            country = country.replace("_", "-");
        }
        StringBuilder sb = new StringBuilder(url);
        // The result looks like active_url?AppId=…&AppChildId=…&channelId=…&langu=zh-CN. Each
        // value is concatenated with "" first, so a null id is sent as the text null.
        sb.append("?");
        sb.append("AppId");
        sb.append("=");
        sb.append(Utils.toURLEncoded(CKSDK.getInstance().getCKAppID() + ""));
        sb.append("&");
        sb.append("AppChildId");
        sb.append("=");
        sb.append(Utils.toURLEncoded(CKSDK.getInstance().getSubCKAppId() + ""));
        sb.append("&");
        sb.append("channelId");
        sb.append("=");
        sb.append(Utils.toURLEncoded(CKSDK.getInstance().getCurrChannel() + ""));
        sb.append("&");
        sb.append("langu");
        sb.append("=");
        sb.append(Utils.toURLEncoded(country));
        LogUtil.iT(TAG, "sb:" + sb.toString());
        return sb.toString();
    }
    /**
     * The value the next JavaScript toggle call stores (true writes 1, false writes 0).
     */
    boolean ischecked = true;
    /**
     * Set in the constructor and used for package queries, starting activities and preference
     * access.
     */
    private Context context;
}
