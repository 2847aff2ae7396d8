/*
 * Robolectric tests that drive the CKSDK singleton through start-up, parameter lookup, lifecycle
 * forwarding, listener fan-out and the exit dialog. Results are checked through shared
 * preferences, recorded analytics events and the shared listener's call log. Most tests start the
 * SDK first and then use idleUntil to run the main looper until asynchronous work, such as init
 * data or saved operational activities, has landed. The setParams helper swaps the singleton's
 * private developInfo by reflection, so every later getter call in the same test reads the
 * replaced parameters. A proxy application named in package meta-data checks that application
 * callbacks are forwarded in order.
 */
package com.ck.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.ck.sdk.interfaces.ExitIAPListener;
import com.ck.sdk.utils.UniR;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.sdk.widget.BaseTipsDialog;
import com.ck.stub.analytics.RecordingAppEvents;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartupTest extends SdkTestBase {

    /**
     * Builds SDKParams from the map and writes it into the singleton's private developInfo field,
     * so all later getters on the shared instance read these values.
     */
    private void setParams(HashMap<String, String> values) throws Exception {
        Field field = CKSDK.class.getDeclaredField("developInfo");
        field.setAccessible(true);
        field.set(CKSDK.getInstance(), new SDKParams(values));
    }

    @Test
    public void startUpInitsEverythingAndReachesTheListener() {
        startSdk();
        // Init data arrives asynchronously, so the looper is idled until it is set instead of
        // asserting at once.
        idleUntil(() -> CKSDK.getInstance().getInitDataBean() != null);
        assertTrue(CKSDK.getInstance().getInitDataBean().shareNoNull());
        assertTrue(SPUtil.getLong(app, "userFirstStartTime", -1) > 0);
        assertTrue(RecordingAppEvents.events.contains("init"));
        idleUntil(() -> !SPUtil.getString(app, SPUtil.OPERATIONALACTIVITIES, "").isEmpty());
        // Counting the matches, not just checking contains, catches a second onInitResult call.
        assertEquals(1, listener.calls.stream().filter("onInitResult"::equals).count());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof com.ck.sdk.plugin.CKCrash);
    }

    @Test
    public void startWithoutSdkParamsFileFallsBackToEmptyParams() throws Exception {
        // A bare AssetManager built by reflection replaces the app's assets, so the params file is
        // not found; the app ID then falls back to 0.
        AssetManager noAssets = AssetManager.class.getDeclaredConstructor().newInstance();
        CKSDK.getInstance().onAppAttachBaseContext(app, new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() { return noAssets; }
        });
        assertEquals(0, CKSDK.getInstance().getCKAppID());
    }

    @Test
    public void deepLinkReachesCKUser() {
        startSdk();
        // The path segment after the host, gift42, is what must end up saved under
        // initIntentParam.
        CKSDK.getInstance().onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ckgame://open/gift42")));
        assertEquals("gift42", SPUtil.getString(app, "initIntentParam", null));
    }

    @Test
    public void channelProxyIsCreatedWithTheLeadingDotRule() throws Exception {
        // Robolectric's mutable package info lets the test put meta-data on the application before
        // the SDK reads it.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.metaData = new Bundle();
        // The name starts with a dot, so the SDK has to complete it to a full class name; the test
        // passes only if that resolves to TestProxyApplication in this package.
        info.applicationInfo.metaData.putString("CK_Channel_Application", ".TestProxyApplication");
        // The list is static and outlives each test, so it is emptied before counting.
        TestProxyApplication.calls.clear();
        CKSDK.getInstance().onAppAttachBaseContext(app, app);
        CKSDK.getInstance().onAppCreate(app);
        // A null configuration is still expected to reach the proxy as "config".
        CKSDK.getInstance().onAppConfigurationChanged(app, null);
        assertEquals("[attach, create, config]", TestProxyApplication.calls.toString());
    }

    @Test
    public void gettersReadTheParamsAndFallBack() throws Exception {
        startSdk();
        CKSDK sdk = CKSDK.getInstance();
        assertEquals(10, sdk.getCurrChannel());
        assertEquals(2, sdk.getSubChannelID());
        assertEquals("googleplay", sdk.getCKChannelName());
        assertEquals(1001, sdk.getCKAppID());
        assertEquals(1, sdk.getSubCKAppId());
        assertEquals(3, sdk.getEventUploadInterval());
        assertEquals("http://127.0.0.1:18088", sdk.getOLHost());
        assertEquals("http://127.0.0.1:18088/", sdk.getSdkSwichUrl());
        assertNotNull(sdk.getMetaData());

        // With only SDK_CHANNELID set, the channel name falls back to that ID as text, both sub
        // IDs to 1, the app ID to 0, the upload interval to 3 and both URLs to empty strings.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("SDK_CHANNELID", "7");
        setParams(params);
        assertEquals("7", sdk.getCKChannelName());
        assertEquals(1, sdk.getSubChannelID());
        assertEquals(0, sdk.getCKAppID());
        assertEquals(1, sdk.getSubCKAppId());
        assertEquals(3, sdk.getEventUploadInterval());
        assertEquals("", sdk.getOLHost());
        assertEquals("", sdk.getSdkSwichUrl());
        // With an empty map the channel name becomes "0".
        setParams(new HashMap<String, String>());
        assertEquals("0", sdk.getCKChannelName());
    }

    @Test
    public void aidFallsBackFromMemoryToSavedToAndroidId() {
        startSdk();
        // Lookup order: in-memory AID, then the saved "AID" preference, then the Android ID; each
        // step below adds a higher-priority source.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        assertEquals("android-1", CKSDK.getInstance().getAID());
        SPUtil.setString(app, "AID", "saved-aid");
        assertEquals("saved-aid", CKSDK.getInstance().getAID());
        CKSDK.getInstance().setAID("memory-aid");
        assertEquals("memory-aid", CKSDK.getInstance().getAID());
    }

    @Test
    public void lifecycleReachesCallbacksOnceEach() {
        startSdk();
        final List<String> calls = new ArrayList<String>();
        ActivityCallbackAdapter callback = new ActivityCallbackAdapter() {
            public void onCreate() { calls.add("create"); }
            public void onStart() { calls.add("start"); }
            public void onRestart() { calls.add("restart"); }
            public void onBackPressed() { calls.add("back"); }
            public void onNewIntent(Intent intent) { calls.add("intent"); }
            public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("result" + requestCode); }
            public void onRequestPermissionsResult(int code, String[] p, int[] g) { calls.add("perm" + code); }
            public void onPause(Context context) { calls.add("pause"); }
            public void onResume(Context context) { calls.add("resume"); }
            public void onStop(Context context) { calls.add("stop"); }
            public void onDestroy(Context context) { calls.add("destroy"); }
        };
        CKSDK sdk = CKSDK.getInstance();
        // Registering the same callback twice and then null must leave one registration, since
        // each event appears once in the expected list.
        sdk.setActivityCallback(callback);
        sdk.setActivityCallback(callback);
        sdk.setActivityCallback(null);
        sdk.onCreate();
        sdk.onStart();
        sdk.onResume();
        sdk.onPause();
        sdk.onStop();
        sdk.onRestart();
        sdk.onBackPressed();
        sdk.onNewIntent(null);
        sdk.onActivityResult(5, 0, null);
        sdk.onRequestPermissionsResult(6, new String[0], new int[0]);
        sdk.onDestroy();
        // release after onDestroy must not add anything to the call list.
        sdk.release();
        assertEquals("[create, start, resume, pause, stop, restart, back, intent, result5, perm6, destroy]", calls.toString());

        calls.clear();
        // payListResume before any pay-list callback is registered records nothing, and the
        // duplicate registration below still yields one resume and one stop.
        sdk.payListResume();
        sdk.setPayListActivityCallbacks(callback);
        sdk.setPayListActivityCallbacks(callback);
        sdk.payListResume();
        sdk.payListStop();
        assertEquals("[resume, stop]", calls.toString());
    }

    @Test
    public void resultsReachEveryListenerOnce() {
        startSdk();
        RecordingListener second = new RecordingListener();
        CKSDK sdk = CKSDK.getInstance();
        // The base listener is added again and null is passed; each listener must still see each
        // result once.
        sdk.setSDKListener(second);
        sdk.setSDKListener(listener);
        sdk.setSDKListener(null);
        // The saved SID matches the login result's user id "u7".
        SPUtil.setString(app, SPUtil.SID, "u7");
        sdk.onLoginResult(new LoginResult(0, "u7", "t"));
        sdk.onSwitchAccount();
        sdk.onPayResult(new PayResult(0, "ok", "p1", "o1"));
        sdk.onBindResult(4);
        sdk.onResult(11, "");
        sdk.onLogout();
        assertEquals("[onLoginResult:u7, onSwitchAccount, onPayResult:0, onBindResult:4, onResult:11, onLogout]", second.calls.toString());
        // Seven calls: the six results here plus the onInitResult from start-up.
        assertEquals(7, listener.calls.size());
        // After onLogout the CKUser id reads back as "un".
        assertEquals("un", com.ck.sdk.plugin.CKUser.getCKUserId());
    }

    @Test
    public void confirmedExitEndsInResult11() {
        startSdk();
        final List<String> answers = new ArrayList<String>();
        CKSDK.getInstance().exitGame(new ExitIAPListener() {
            public void onConfirm() { answers.add("confirm"); }
            public void onCancel() { answers.add("cancel"); }
        });
        // The exit dialog is the latest dialog shown.
        BaseTipsDialog dialog = (BaseTipsDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // UniR turns the resource name into the view ID of the confirm button.
        dialog.findViewById(UniR.getViewID("bt_tips_confirm")).performClick();
        assertEquals("[confirm]", answers.toString());
        assertTrue(listener.calls.contains("onResult:11"));
        // Confirming also sets the public haveExit flag.
        assertTrue(CKSDK.getInstance().haveExit);
    }
}
