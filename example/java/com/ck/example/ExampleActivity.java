/*
 * Acts as the game's only Activity and as the SDK's result listener. onCreate registers itself
 * with CKSDK before calling init and then onCreate, so anything init reports already has a
 * listener to reach. Each later lifecycle callback runs the framework's own handling first and
 * then forwards to the CKSDK method of the same name, except onDestroy, which calls release. The
 * listener methods only print what the SDK hands back.
 */
package com.ck.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ck.sdk.CKSDK;
import com.ck.sdk.ICKSDKListener;
import com.ck.sdk.InitResult;
import com.ck.sdk.LoginResult;
import com.ck.sdk.PayResult;

/** The game's Activity: sets the listener, inits the SDK and forwards its lifecycle. */
public class ExampleActivity extends Activity implements ICKSDKListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CKSDK.getInstance().setSDKListener(this);
        CKSDK.getInstance().init(this);
        CKSDK.getInstance().onCreate();
    }

    @Override protected void onStart() { super.onStart(); CKSDK.getInstance().onStart(); }

    @Override protected void onResume() { super.onResume(); CKSDK.getInstance().onResume(); }

    @Override protected void onPause() { super.onPause(); CKSDK.getInstance().onPause(); }

    @Override protected void onStop() { super.onStop(); CKSDK.getInstance().onStop(); }

    @Override protected void onRestart() { super.onRestart(); CKSDK.getInstance().onRestart(); }

    /**
     * The SDK's teardown hook is release; there is no CKSDK call named onDestroy here.
     */
    @Override protected void onDestroy() { super.onDestroy(); CKSDK.getInstance().release(); }

    @Override protected void onNewIntent(Intent intent) { super.onNewIntent(intent); CKSDK.getInstance().onNewIntent(intent); }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CKSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        CKSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Back presses go only to the SDK; the Activity's default handling, which would finish it, is
     * not called.
     */
    @Override public void onBackPressed() { CKSDK.getInstance().onBackPressed(); }

    /**
     * Every listener callback below ends up here, and the bracketed prefix sets the game's lines
     * apart from other standard output.
     */
    private static void print(String text) { System.out.println("[example game] " + text); }

    @Override public void onResult(int code, String msg) { print("onResult " + code + " " + msg); }

    @Override public void onInitResult(InitResult result) { print("onInitResult " + result); }

    @Override public void onLoginResult(LoginResult result) { print("onLoginResult " + result); }

    @Override public void onSwitchAccount() { print("onSwitchAccount"); }

    @Override public void onLogout() { print("onLogout"); }

    @Override public void onPayResult(PayResult result) { print("onPayResult " + result); }

    @Override public void onBindResult(long bindState) { print("onBindResult " + bindState); }
}
