/*
 * Declares the twelve Activity callbacks a plugin can receive, each named after its Android
 * counterpart. ActivityCallbackAdapter gives every one an empty body, so an implementer overrides
 * only the ones it needs.
 */
package com.ck.sdk;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * The game's Activity lifecycle, forwarded through CKSDK to the plugins.
 */
public interface IActivityCallback {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    void onCreate();

    void onStart();

    void onPause();

    void onResume();

    void onNewIntent(Intent intent);

    void onStop();

    void onDestroy();

    void onRestart();

    void onConfigurationChanged(Configuration newConfig);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
