/*
 * Sends account requests as JSON POSTs through one shared OkHttp client and reports back through a
 * Callback. Each public method builds its own fields. post then adds appId, subAppId and channel,
 * numbers the request and enqueues it, posting onBefore to the main thread. OkHttp's worker thread
 * parses a successful reply, and the result or error is posted back to the main looper, followed
 * by onAfter. getErrorMsg maps a server code to a string resource for display.
 */
package com.ck.sdk.account.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ck.sdk.CKSDK;
import com.ck.sdk.account.CKAccountCenter;
import com.ck.sdk.account.bean.InitParam;
import com.ck.sdk.account.http.okhttp.callback.Callback;
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.utils.LogUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号服务器接口，地址为 OL_HOST + /account/...
 */
public class ApiClient {
    private static final String TAG = ApiClient.class.getSimpleName();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpClient okHttpClient;
    /**
     * Incremented in post for each request, starting at 1, and passed to that request's callbacks
     * so a caller can match them up.
     */
    private static int requestId = 0;

    /**
     * 游客自动注册并登录
     */
    public static void autoRegisterLogin(Callback callback) {
        post("/account/autoRegister", new JSONObject(), callback);
    }

    /**
     * 用loginUid和loginToken登录
     */
    public static void loginWithToken(String loginUid, String loginToken, Callback callback) {
        post("/account/loginToken", params("uid", loginUid, "loginToken", loginToken), callback);
    }

    /**
     * 切换账号：自有账号用账号名+md5密码，第三方/100D账号用其id(+token)
     */
    public static void switchAccount(String account, int type, String thirdToken, String password, Callback callback) {
        // Fields left null are removed by JSONObject.put, so a switch that has no password simply
        // omits the password field.
        JSONObject params = params("account", account, "thirdToken", thirdToken, "password", password);
        // type is added separately because params takes only strings; this way it goes out as a
        // JSON number.
        put(params, "type", type);
        post("/account/switchAccount", params, callback);
    }

    public static void isForcedBind(String loginUid, Callback callback) {
        post("/account/isForcedBind", params("uid", loginUid), callback);
    }

    public static void bindGift(String loginUid, Callback callback) {
        post("/account/bindGift", params("uid", loginUid), callback);
    }

    public static void sendEmail(String email, Callback callback) {
        post("/account/sendEmail", params("email", email), callback);
    }

    public static void bindEmail(String username, String token, String email, String emailCode, Callback callback) {
        post("/account/bindEmail", params("username", username, "token", token, "email", email, "code", emailCode), callback);
    }

    public static void changePassword(String username, String oldPassword, String newPassword, String token, Callback callback) {
        post("/account/changePassword", params("username", username, "oldPassword", oldPassword,
                "newPassword", newPassword, "token", token), callback);
    }

    /**
     * 绑定自有账号
     */
    public static void bindCKAccount(String loginUid, String loginToken, String username, String password, Callback callback) {
        post("/account/bindAccount", params("uid", loginUid, "loginToken", loginToken,
                "username", username, "password", password), callback);
    }

    /**
     * 绑定第三方账号
     */
    public static void bindThirdAccount(String loginUid, String loginToken, int type, String thirdId, String thirdToken, Callback callback) {
        JSONObject params = params("uid", loginUid, "loginToken", loginToken, "thirdId", thirdId, "thirdToken", thirdToken);
        put(params, "type", type);
        post("/account/bindThird", params, callback);
    }

    /**
     * 绑定100D账号
     */
    public static void bind100DAccount(String loginUid, String loginToken, String memberNo, String password, Callback callback) {
        post("/account/bind100D", params("uid", loginUid, "loginToken", loginToken,
                "memberNo", memberNo, "password", password), callback);
    }

    /**
     * 服务器错误码对应的提示，字符串名为ck_account_error_错误码
     */
    public static String getErrorMsg(Context context, int code) {
        // Looks up a string named after the code; for example, code 1003 looks for
        // ck_account_error_1003.
        int id = ResourceUtils.getStringId(context, "ck_account_error_" + code);
        // An id of 0 means no such string exists. The generic unknown text is then used with the
        // code in brackets, giving "<unknown text>(1003)".
        if (id == 0) {
            id = ResourceUtils.getStringId(context, "ck_account_error_unknown");
            return context.getString(id) + "(" + code + ")";
        }
        return context.getString(id);
    }

    private static JSONObject params(String... keyValues) {
        JSONObject params = new JSONObject();
        // Reads keys and values in pairs. The i + 1 < length test skips a trailing key that has no
        // value, so five arguments give two fields.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            put(params, keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    /**
     * A JSONException is only logged. A null value makes org.json remove the key instead of
     * storing it.
     */
    private static void put(JSONObject params, String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that concurrent first calls build only one client. Both timeouts are 10
     * seconds.
     */
    private static synchronized OkHttpClient getClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

    private static void post(String path, JSONObject params, final Callback callback) {
        // These three are put last, so they overwrite any same-named field a caller added to
        // params.
        InitParam initParam = CKAccountCenter.getInstance().getInitParam();
        put(params, "appId", initParam.getCkAppId());
        put(params, "subAppId", initParam.getCkSubAppId());
        put(params, "channel", initParam.getCkChannel());
        final int id = ++requestId;
        // The host is read from CKSDK at each call; every path here already starts with a slash.
        String url = CKSDK.getInstance().getOLHost() + path;
        LogUtil.iT(TAG, "post " + url);
        final Request request = new Request.Builder().url(url)
                .post(RequestBody.create(JSON, params.toString())).build();
        // onBefore is posted rather than called, so it runs on the main thread even when post is
        // called from another thread. Because it is queued before the request is enqueued, it
        // reaches the main queue ahead of that request's reply.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(request, id);
            }
        });
        getClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                sendError(call, e, callback, id);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    // A non-2xx status is handled like a network failure; for example, HTTP 500
                    // reaches onError as an IOException naming 500.
                    if (!response.isSuccessful()) {
                        sendError(call, new IOException("request failed, response code is " + response.code()), callback, id);
                        return;
                    }
                    // Parsing runs here on OkHttp's thread, and any exception it throws also goes
                    // to onError.
                    final Object result = callback.parseNetworkResponse(response, id);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                            callback.onAfter(id);
                        }
                    });
                } catch (Exception e) {
                    sendError(call, e, callback, id);
                } finally {
                    // Closed on every path, after parsing has read the body, so the connection is
                    // released.
                    response.close();
                }
            }
        });
    }

    /**
     * Every failure path ends here: onError and then onAfter run on the main thread with the
     * request's id.
     */
    private static void sendError(final Call call, final Exception e, final Callback callback, final int id) {
        LogUtil.iT(TAG, "request error:" + e);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
                callback.onAfter(id);
            }
        });
    }
}
