package com.ck.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.ck.sdk.database.CkEventTool;
import com.ck.stub.analytics.RecordingAppEvents;
import com.ck.stub.server.CKBackendServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the SDK the way the example game does, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /** Singletons (class, static field) dropped before each test, so every test starts fresh. */
    private static final String[][] SINGLETONS = {
            {"com.ck.sdk.CKSDK", "instance"}, {"com.ck.sdk.PluginFactory", "instance"},
            {"com.ck.sdk.plugin.CKUser", "instance"}, {"com.ck.sdk.plugin.CKPay", "instance"},
            {"com.ck.sdk.plugin.CKShare", "instance"}, {"com.ck.sdk.plugin.CKAppEvents", "instance"},
            {"com.ck.sdk.plugin.CKCrash", "instance"}, {"com.ck.sdk.plugin.CKACD", "instance"},
            {"com.ck.sdk.utils.CKCache", "instance"}, {"com.ck.sdk.utils.MyHostObserverUtil", "instance"},
            {"com.ck.sdk.database.CkEventTool", "dbHelper"}, {"com.ck.sdk.GooglePlaySDK", "instance"},
            {"com.ck.sdk.GooglePlaySDK", "mHelper"}, {"com.ck.sdk.account.CKAccountCenter", "instance"},
            {"com.ck.sdk.account.CKAccountManager", "instance"},
            {"com.ck.sdk.account.thirdlogin.TwitterLoginSDK", "instance"},
            {"com.ck.sdk.account.thirdlogin.VKLoginSDK", "instance"},
            {"com.ck.sdk.account.thirdlogin.BindThirdAccountUtil", "instance"},
            {"com.ck.sdk.account.thirdlogin.FBLoginSDKV2", "instance"},
            {"com.ck.sdk.account.thirdlogin.GoogleLoginV2", "instance"},
            {"com.ck.sdk.utils.obbtool.ObbDownLoad", "instance"},
    };

    protected Application app;
    protected Activity activity;
    protected RecordingListener listener = new RecordingListener();

    /** Records every ICKSDKListener call as "name:argument". */
    public static class RecordingListener implements ICKSDKListener {
        public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

        public void onResult(int code, String msg) { calls.add("onResult:" + code); }

        public void onInitResult(InitResult result) { calls.add("onInitResult"); }

        public void onLoginResult(LoginResult result) { calls.add("onLoginResult:" + result.userId); }

        public void onSwitchAccount() { calls.add("onSwitchAccount"); }

        public void onLogout() { calls.add("onLogout"); }

        public void onPayResult(PayResult result) { calls.add("onPayResult:" + result.code); }

        public void onBindResult(long bindState) { calls.add("onBindResult:" + bindState); }
    }

    @Before
    public void resetSdk() throws Exception {
        CKBackendServer.start(CKBackendServer.DEFAULT_PORT);
        RecordingAppEvents.events.clear();
        app = RuntimeEnvironment.getApplication();
        // GooglePlaySDK builds its URLs from the SDK params when its class is loaded.
        CKSDK.getInstance().onAppAttachBaseContext(app, app);
        Class.forName("com.ck.sdk.GooglePlaySDK");
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** What the example game does: Application hooks, an Activity, the listener, init. */
    protected void startSdk() {
        CKSDK.getInstance().onAppAttachBaseContext(app, app);
        CKSDK.getInstance().onAppCreate(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CKSDK.getInstance().setSDKListener(listener);
        CKSDK.getInstance().init(activity);
        idleUntil(() -> listener.calls.contains("onInitResult"));
        // The start-up events go out with the first uploads; tests start from an empty event store.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return CkEventTool.queryEvents(1).length() == 0;
        });
    }

    /** Sets a host SDK parameter, as another ck_developer_config.properties would. */
    @SuppressWarnings("unchecked")
    protected static void param(String key, String value) throws Exception {
        Field configs = SDKParams.class.getDeclaredField("configs");
        configs.setAccessible(true);
        ((Map<String, String>) configs.get(CKSDK.getInstance().getSDKParams())).put(key, value);
    }

    /** Runs the main looper, giving background threads time, until cond holds (fails after 10 s). */
    protected void idleUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper a few times, with short pauses for background work. */
    protected void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
