/*
 * Lets a plugin subclass react only to the lifecycle events it needs, since every method here is
 * empty apart from the four no-arg forwarders. A subclass that overrides one of those no-arg
 * methods without calling super cuts off its (Context) form for that event.
 */
package com.ck.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Empty IActivityCallback. The no-arg pause, resume, stop and destroy hand on to their (Context)
 * forms with the SDK's activity, so a plugin may override either form.
 */
public class ActivityCallbackAdapter implements IActivityCallback {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
        // The context is read at each call rather than stored, so a plugin always gets the
        // activity CKSDK holds at that moment.
        onPause(CKSDK.getInstance().getContext());
    }

    @Override
    public void onResume() {
        onResume(CKSDK.getInstance().getContext());
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onStop() {
        onStop(CKSDK.getInstance().getContext());
    }

    @Override
    public void onDestroy() {
        onDestroy(CKSDK.getInstance().getContext());
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onPause(Context context) {
    }

    public void onResume(Context context) {
    }

    public void onStop(Context context) {
    }

    public void onDestroy(Context context) {
    }
}
