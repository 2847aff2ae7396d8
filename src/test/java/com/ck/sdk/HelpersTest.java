/*
 * Checks the SDK's small helpers. HttpPostUtil's three post forms each run against a loopback HTTP
 * server that echoes the posted body, and TRHttpAsyncTask is run through its listener. CommonUtil,
 * SPUtil and SDCardFileUtil are called directly. Every test that needs an activity calls startSdk
 * first, and each server test starts its own server on a free port. The assertions pin exact error
 * texts and their order, so any change to the helpers' wording or return values shows up here.
 */
package com.ck.sdk;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;

import com.ck.sdk.account.callback.IResponseListener;
import com.ck.sdk.account.utils.TRHttpAsyncTask;
import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.utils.CommonUtil;
import com.ck.sdk.utils.files.SDCardFileUtil;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.sdk.utils.net.HttpPostUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class HelpersTest extends SdkTestBase {

    /**
     * Lets one loop run the same assertions over every post form; each form takes the target URL
     * and returns the parsed answer.
     */
    interface Post {
        JSONObject to(String url) throws Exception;
    }

    /** HttpPostUtil's three posts, each sending {"k":"v"}. */
    private final List<Post> posts = Arrays.asList(
            url -> {
                HashMap<String, String> map = new HashMap<>();
                map.put("k", "v");
                // Map form: the parameters are passed as a map beside the URL.
                return HttpPostUtil.doHttpPostReturnJsonObject(app, url, map);
            },
            url -> HttpPostUtil.doHttpPostReturnJsonObjects(app, url, "{\"k\":\"v\"}"),
            url -> {
                // Bean form: the URL travels inside the RequestBean rather than as a separate
                // argument.
                RequestBean bean = new RequestBean();
                bean.addParam("k", "v");
                bean.setApiUrl(url);
                return HttpPostUtil.doHttpPostReturnJsonObject(app, bean);
            });

    /** A server echoing the posted JSON as {"echo":...}; /bad answers text, /down status 500. */
    private static String serve() throws Exception {
        // Port 0 makes the system pick a free port, which is read back when the base URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The raw body is spliced unchanged into the reply, so the echo is valid JSON only
            // when the client posted JSON; posting {"k":"v"} to /ok returns {"echo":{"k":"v"}}.
            for (int b; (b = in.read()) != -1; ) body.write(b);
            String path = ex.getRequestURI().getPath();
            byte[] answer = (path.equals("/bad") ? "not json" : "{\"echo\":" + body + "}").getBytes("UTF-8");
            // /down still sends the echo body, only with status 500; the length passed is the
            // exact byte count of the answer.
            ex.sendResponseHeaders(path.equals("/down") ? 500 : 200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void httpPostUtilPostsJsonAndGivesTheParsedAnswer() throws Exception {
        String host = serve();
        for (Post post : posts) {
            assertEquals("v", post.to(host + "/ok").getJSONObject("echo").getString("k"));
            // Non-HTTP schemes, including the misspelt one, must give null rather than an error
            // object.
            assertNull(post.to("ftp://127.0.0.1/ok"));
            assertNull(post.to("httpx://127.0.0.1/ok"));
        }
    }

    @Test
    public void httpPostUtilAnswersMinusOneOnAnErrorStatusOrBadJson() throws Exception {
        String host = serve();
        // Messages are collected per post form in turn, /down before /bad, which fixes the order
        // of the expected list.
        List<String> messages = new ArrayList<>();
        for (Post post : posts) {
            for (String path : new String[]{"/down", "/bad"}) {
                JSONObject error = post.to(host + path);
                assertEquals(-1, error.getInt("resultCode"));
                messages.add(error.getString("errMsg"));
            }
        }
        // Each form has its own wording: the map and bean forms report the status code the same
        // way, the string form uses a different server-error text, and all three differ in their
        // parse-error text.
        assertEquals(Arrays.asList("net err ;http ResponseCode:500", "json数据解析异常", "服务器异常", "数据解析异常",
                "net err ;http ResponseCode:500", "json data pase err"), messages);
    }

    @Test
    public void trHttpAsyncTaskHandsTheAnswerOrTheFailureToItsListener() throws Exception {
        // startSdk supplies the activity the task is built with.
        startSdk();
        String host = serve();
        List<String> got = new ArrayList<>();
        for (String url : new String[]{host + "/ok", "ftp://127.0.0.1/ok"}) {
            TRHttpAsyncTask<JSONObject> task = new TRHttpAsyncTask<>(activity);
            task.setListener(new IResponseListener<JSONObject>() {
                public void success(JSONObject result) { got.add(result.optJSONObject("echo").optString("k")); }

                public void fail(String msg) { got.add(msg); }
            });
            // The task's JSON argument carries the target under "url" together with the k field
            // that the echo returns.
            task.execute(new JSONObject().put("url", url).put("k", "v"));
            // Waiting for the first answer before starting the second keeps got in URL order.
            idleUntil(() -> got.size() > 0);
        }
        idleUntil(() -> got.size() == 2);
        // The ftp URL reaches the listener as a failure with this message, not as a success.
        assertEquals(Arrays.asList("v", "result为空"), got);
    }

    @Test
    public void commonUtilHelpers() throws Exception {
        startSdk();
        Configuration config = activity.getResources().getConfiguration();
        // The configuration object is changed in place, and isLandscape reads it from the
        // activity.
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        assertFalse(CommonUtil.isLandscape(activity));
        config.orientation = Configuration.ORIENTATION_UNDEFINED; // counts as landscape
        assertTrue(CommonUtil.isLandscape(activity));

        while (CommonUtil.isDoubleClick()) Thread.sleep(100); // until a tap is accepted
        // 300 ms after the accepted tap falls inside the double-click window.
        Thread.sleep(300);
        assertTrue(CommonUtil.isDoubleClick());
        // The assertion holds whether the window counts from the last accepted tap or from the
        // last call.
        Thread.sleep(800); // 1100 ms after the accepted tap, 800 after the last one
        assertFalse(CommonUtil.isDoubleClick());

        HashMap<String, String> map = new HashMap<>();
        map.put("a", "old");
        map.put("z", "kept");
        // Keys from the JSON overwrite existing entries and others are kept; the number 1 is
        // stored as "1" and the nested object as its JSON text.
        CommonUtil.parseJSON2Map(new JSONObject("{\"a\":1,\"b\":{\"c\":2}}"), map);
        // A TreeMap sorts the keys, so the printed form does not depend on HashMap order.
        assertEquals("{a=1, b={\"c\":2}, z=kept}", new java.util.TreeMap<>(map).toString());

        CommonUtil.initIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ckgame://open/gift/G42")));
        // The last path segment of the ckgame URI is stored under initIntentParam.
        assertEquals("G42", SPUtil.getString(app, "initIntentParam", null));
    }

    @Test
    public void spUtilAndSdCardFileUtil() throws Exception {
        startSdk();
        SPUtil.setInt(app, "n", 3);
        SPUtil.setLong(app, "l", 4L);
        SPUtil.setBoolean(app, "b", true);
        // Unlike the other setters, this one returns whether the write succeeded.
        assertTrue(SPUtil.setStringForResult(app, "s", "x"));
        assertEquals(3, SPUtil.getInt(activity, "n", 0)); // one preferences file for every context
        assertEquals(4L, SPUtil.getLong(activity, "l", 0));
        assertTrue(SPUtil.getBoolean(activity, "b", false));
        SPUtil.remove(app, "s");
        assertEquals("d", SPUtil.getString(activity, "s", "d"));
        // A null context yields the default instead of throwing.
        assertEquals("d", SPUtil.getString(null, "n", "d"));

        // (?s) lets .* cross newlines: the raw text must start with the heading and end with a
        // newline.
        assertTrue(SDCardFileUtil.getFromRaw(app, "terms1_content").matches("(?s)Terms of Service.*\n"));
        assertNull(SDCardFileUtil.getFromRaw(app, "no_such_raw"));
        // Storage that is mounted read-only counts as having no card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertFalse(SDCardFileUtil.isSdCardExist());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(SDCardFileUtil.isSdCardExist());
        assertFalse(SDCardFileUtil.isFileExitInSdCard("ck_test.txt"));
        // The name is resolved against the external storage root, where the check looks.
        new File(Environment.getExternalStorageDirectory(), "ck_test.txt").createNewFile();
        assertTrue(SDCardFileUtil.isFileExitInSdCard("ck_test.txt"));
    }
}
