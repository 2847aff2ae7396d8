/*
 * Shared helpers for the account tests on top of SdkTestBase. They start the SDK and the account
 * center and run logins that collect callback results. They create guest and bound accounts on the
 * local backend, read the backend's request log relative to a mark, find shown dialogs and their
 * views by resource name, and drain recorded events. The request log is never cleared here, so
 * mark() and since() slice it by index instead.
 */
package com.ck.sdk.account;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.ck.sdk.SdkTestBase;
import com.ck.sdk.account.callback.UserResult;
import com.ck.sdk.account.utils.MD5;
import com.ck.sdk.account.utils.SPAccountUtil;
import com.ck.sdk.database.CkEventTool;
import com.ck.sdk.utils.UniR;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.stub.server.CKBackendServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/** Helpers for the account tests: the account center, its dialogs, the backend's requests and the events. */
public abstract class AccountTestBase extends SdkTestBase {
    /**
     * Each login callback in a test appends here, and the wait helpers compare its size, so
     * indexes count every earlier login in the same test.
     */
    protected final List<UserResult> results = new ArrayList<>();
    /**
     * Set by start(); null until then.
     */
    protected CKAccountCenter center;
    /**
     * Counter appended by unique(), so two names made at the same nanoTime remainder still differ.
     */
    private static int names;

    @Before
    public void resetAccount() throws Exception {
        // Clears uploaded events so takeEvents returns none from earlier tests; the request log is
        // left alone and read through mark().
        CKBackendServer.events.clear();
    }

    protected void start() {
        startSdk();
        center = CKAccountCenter.getInstance();
    }

    protected void login() {
        // Only starts the login; nothing here waits for the result.
        center.login(results::add);
    }

    protected UserResult loginAndWait() {
        // The index is taken before login, so a result delivered at once is still found and
        // returned.
        int n = results.size();
        login();
        idleUntil(() -> results.size() > n);
        return results.get(n);
    }

    /** A new guest account, logged in. */
    protected UserResult guest() {
        // Agreeing skips the terms dialog, clearing the logout flag skips the login dialog, and an
        // empty uid and username leave only autoRegister, so each call creates a new account.
        SPUtil.setBoolean(activity, "isAgree", true);
        SPUtil.setBoolean(activity, "isLogoutSucc", false);
        SPAccountUtil.setLoginUid(activity, "");
        SPAccountUtil.setUsername(activity, "");
        return loginAndWait();
    }

    /** A new guest bound to an own account on the server, then logged in with its saved name and password. */
    protected UserResult ownAccount(String name, String password) throws Exception {
        guest();
        // Binds through the server directly with the saved uid and login token, sending the MD5 of
        // the password.
        post("/account/bindAccount", "{\"uid\":\"" + SPAccountUtil.getLoginUid(activity) + "\",\"loginToken\":\""
                + SPAccountUtil.getLoginToken(activity) + "\",\"username\":\"" + name + "\",\"password\":\"" + MD5.md5(password) + "\"}");
        // Clearing the uid forces the name-and-password login, which uses the plain password saved
        // next.
        SPAccountUtil.setLoginUid(activity, "");
        SPAccountUtil.setUsername(activity, name);
        SPAccountUtil.setPassword(activity, password);
        return loginAndWait();
    }

    protected static String unique(String prefix) {
        // Example: prefix own at a nanoTime of 1234567890123 gives own, then 67890123, then the
        // counter, such as own678901230.
        return prefix + System.nanoTime() % 100000000 + (names++);
    }

    protected static JSONObject post(String path, String json) throws Exception {
        return new JSONObject(new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1:18088" + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build()).execute().body().string());
    }

    protected static int mark() {
        // Index of the next request in the server log; pass it to since() or pathsSince().
        return CKBackendServer.requests().size();
    }

    /** Account requests {path, body} received since mark. */
    protected static List<String[]> since(int mark) {
        // requests() returns a copy, so the sublist stays valid while the server keeps adding.
        List<String[]> all = CKBackendServer.requests();
        List<String[]> account = new ArrayList<>();
        for (String[] r : all.subList(mark, all.size())) {
            // Only account paths count, so event uploads or init calls made meanwhile don't shift
            // the indexes tests use.
            if (r[0].startsWith("/account/")) {
                account.add(r);
            }
        }
        return account;
    }

    protected static List<String> pathsSince(int mark) {
        List<String> paths = new ArrayList<>();
        for (String[] r : since(mark)) {
            paths.add(r[0]);
        }
        return paths;
    }

    /** The latest shown dialog of this class. */
    @SuppressWarnings("unchecked")
    protected static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the end so the most recently shown dialog of the class wins; returns null
        // if there is none.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i))) {
                return (T) dialogs.get(i);
            }
        }
        return null;
    }

    protected static int count(Class<? extends Dialog> type) {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            n += type.isInstance(d) ? 1 : 0;
        }
        return n;
    }

    protected <T extends View> T view(Dialog d, String id) {
        // Resolves the id by name at run time through UniR; the cast to T is unchecked.
        return d.findViewById(UniR.getViewID(activity, id));
    }

    protected void click(Dialog d, String id) {
        View v = view(d, id);
        // Fails with the id as message when no click listener ran, then idles so the click's work
        // runs before the caller checks.
        assertTrue(id, v.performClick());
        idle();
    }

    /**
     * No idle here: the text only matters when a later click reads it.
     */
    protected void type(Dialog d, String id, String text) {
        ((TextView) view(d, id)).setText(text);
    }

    protected String str(String name) {
        return activity.getString(UniR.getStringId(activity, name));
    }

    /** Event ids recorded (stored or uploaded) since the last call. */
    protected static List<Integer> takeEvents() throws Exception {
        // Events still in the local store are read (up to 1000) and deleted by local id, then
        // uploaded ones are drained from the server list, so each event is returned once.
        List<Integer> ids = new ArrayList<>();
        List<Long> local = new ArrayList<>();
        JSONArray stored = CkEventTool.queryEvents(1000);
        for (int i = 0; i < stored.length(); i++) {
            ids.add(stored.getJSONObject(i).getInt("eventId"));
            local.add(stored.getJSONObject(i).getLong(CkEventTool.LOCAL_ID));
        }
        CkEventTool.deleteEvents(local);
        // The list is synchronized per call, but iterating it needs the lock held so the server
        // thread can't add during the loop.
        synchronized (CKBackendServer.events) {
            for (JSONObject e : CKBackendServer.events) {
                ids.add(e.getInt("eventId"));
            }
            CKBackendServer.events.clear();
        }
        return ids;
    }

    protected static void set(Class<?> c, Object target, String field, Object value) throws Exception {
        // Looks the field up on c, which may be a superclass of target's class.
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    @SuppressWarnings("unchecked")
    protected static <T> T get(Object target, String field) throws Exception {
        // Only fields declared on target's own class are found, not inherited ones.
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(target);
    }
}
