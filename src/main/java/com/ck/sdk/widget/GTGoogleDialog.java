/*
 * Shows a full-screen prompt that the user cannot dismiss with the back key or an outside tap, and
 * that sends them to an app store page for the running app. onCreate loads the layout, stretches
 * the window to the display size and wires up to three buttons. The ok and feedback buttons both
 * report event 504, then pick a store from the SDK params: HuaWeiAppId first, then onestorePid,
 * and otherwise Google Play. The cancel button only reports event 505. Each store method first
 * tries that store's own app; if that throws, it opens a web page for the same app through any
 * ACTION_VIEW handler.
 */
package com.ck.sdk.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.ck.sdk.CKSDK;
import com.ck.sdk.SDKParams;
import com.ck.sdk.plugin.CKUser;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.UniR;

public class GTGoogleDialog extends AlertDialog {
  /**
   * Kept so the anonymous click listeners can pass it to the store methods, which launch their
   * intents through it.
   */
  private Context context;

  public GTGoogleDialog(Context context) {
    super(context, UniR.getStyleId("Theme_Dialog_Custom"));
    this.context = context;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int layoutId = UniR.getLayoutId("ck_goto_playstore");
    // A zero id means the layout name did not resolve. onCreate then returns before
    // setContentView, so no button handlers are attached.
    if (layoutId == 0) {
      Log.e("test", "ck_goto_playstore为空，请检查资源");
      return;
    }
    setContentView(layoutId);
    WindowManager windowManager = getWindow().getWindowManager();
    Display display = windowManager.getDefaultDisplay();
    WindowManager.LayoutParams attributes = getWindow().getAttributes();
    attributes.width = display.getWidth();
    attributes.height = display.getHeight();

    // Together with the next line, this means only the buttons below close the dialog.
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    LogUtil.iT("width ", attributes.width);
    LogUtil.iT("height ", attributes.height);
    getWindow().setAttributes(attributes);
    Button bt_gotoStore_ok = (Button) findViewById(UniR.getViewID("bt_gotoStore_ok"));
    Button bt_gotoStore_feedback = (Button) findViewById(UniR.getViewID("bt_gotoStore_feedback"));
    Button bt_gotoStore_cancel = (Button) findViewById(UniR.getViewID("bt_gotostore_cancel"));
    // Each button is wired only if the layout has it, so a layout may leave out any of the three.
    if(bt_gotoStore_ok != null){
      bt_gotoStore_ok.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // The dialog is closed first, so it is gone before the store screen starts.
          cancel();
          CKUser.getInstance().postUserDefinedEvent(504,null);
          SDKParams params = CKSDK.getInstance().getSDKParams();
          String onestorePid = params.getString("onestorePid");
          String HuaWeiAppId = params.getString("HuaWeiAppId");
          // The order sets the priority. With both HuaWeiAppId and onestorePid set, the Huawei
          // path wins; with neither set, Google Play is used.
          if(!TextUtils.isEmpty(HuaWeiAppId)){
            gotoHuaWeiAppStore(context,HuaWeiAppId);
          }else if(!TextUtils.isEmpty(onestorePid)){
            gotoOnestore(context,onestorePid);
          }else{
            goToGooglePlay(context);
          }
        }
      });
    }
    // Runs the same flow as the ok button and reports the same event, 504.
    if(bt_gotoStore_feedback != null){
      bt_gotoStore_feedback.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          cancel();
          CKUser.getInstance().postUserDefinedEvent(504,null);
          SDKParams params = CKSDK.getInstance().getSDKParams();
          String onestorePid = params.getString("onestorePid");
          String HuaWeiAppId = params.getString("HuaWeiAppId");
          if(!TextUtils.isEmpty(HuaWeiAppId)){
            gotoHuaWeiAppStore(context,HuaWeiAppId);
          }else if(!TextUtils.isEmpty(onestorePid)){
            gotoOnestore(context,onestorePid);
          }else{
            goToGooglePlay(context);
          }
        }
      });
    }
    if(bt_gotoStore_cancel != null){
      bt_gotoStore_cancel.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          cancel();
          CKUser.getInstance().postUserDefinedEvent(505,null);
        }
      });
    }

  }

  protected void gotoHuaWeiAppStore(Context context,String appId) {
    try {
      // Targets the Huawei market package directly. If no activity handles it, startActivity
      // throws and the catch opens the web page instead.
      Intent huawei = new Intent("com.huawei.appmarket.intent.action.AppDetail");
      huawei.setPackage("com.huawei.appmarket");
      //参数“APP_PACKAGENAME”的取值为应用包名。
      huawei.putExtra("APP_PACKAGENAME", context.getPackageName());
      context.startActivity(huawei);
    } catch (Exception e) {
      e.printStackTrace();
      // The web fallback puts "C" in front of the configured id. For example, an appId of "123"
      // gives a URL ending in "/detailApp/C123".
      Uri uri = Uri.parse("https://appgallery.cloud.huawei.com/uowap/index.html#/detailApp/C" + appId);
      Intent browser = new Intent(Intent.ACTION_VIEW, uri);
      context.startActivity(browser);
    }
  }

  public void goToGooglePlay(Context context) {
    try {
      PackageManager packageManager = context.getPackageManager();
      // Acts only as a probe: it throws NameNotFoundException when the Play Store package is
      // missing, which jumps to the http fallback.
      packageManager.getPackageInfo("com.android.vending", 0);
      Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      intent.setPackage("com.android.vending");
      // Lets the start succeed even when context is not an Activity.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
      Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName());
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      context.startActivity(intent);
    }
  }

  /**
   * onestore 跳转
   * @param pid
   */
  public void gotoOnestore(Context context,String pid){
    try {

      PackageManager packageManager = context.getPackageManager();
      // Same installed-package probe as goToGooglePlay, here for the onestore package.
      packageManager.getPackageInfo("com.skt.skaf.A000Z00040", 0);
      Uri uri = Uri.parse("https://onesto.re/" + pid);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      intent.setPackage("com.skt.skaf.A000Z00040");
      context.startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
      // Both branches use the same onesto.re link. Only the setPackage target differs, so this
      // branch lets any handler, such as a browser, open it.
      Uri uri = Uri.parse("https://onesto.re/" + pid);
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      context.startActivity(intent);
    }
  }

}
