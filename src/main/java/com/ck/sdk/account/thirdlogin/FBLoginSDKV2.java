/*
 * Wraps Facebook login behind a single process-wide instance. The constructor registers a result
 * callback with LoginManager and hooks a CKSDK activity callback that hands each activity result
 * to the CallbackManager, which is how the Facebook result reaches this class. login stores the
 * caller's AuthCallBack and starts a public_profile read-permission login. The registered callback
 * reads that stored field only when a result arrives, so login must run first, and a second login
 * before the first result sends that result to the newer callback.
 */
package com.ck.sdk.account.thirdlogin;

import android.app.Activity;
import android.content.Intent;

import com.ck.sdk.ActivityCallbackAdapter;
import com.ck.sdk.CKSDK;
import com.ck.sdk.account.thirdlogin.interfaces.AuthCallBack;
import com.ck.sdk.account.thirdlogin.interfaces.ThirdPlatFromType;
import com.ck.sdk.utils.LogUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook登录
 */
public class FBLoginSDKV2 {
    private static final String TAG = FBLoginSDKV2.class.getSimpleName();
    private static FBLoginSDKV2 instance = null;
    private Activity context;
    private CallbackManager callbackManager;
    private AuthCallBack authCallBack;

    /**
     * Not synchronized; later calls return the first instance and ignore their Activity argument.
     */
    public static FBLoginSDKV2 getInstance(Activity context) {
        if (instance == null) {
            instance = new FBLoginSDKV2(context);
        }
        return instance;
    }

    private FBLoginSDKV2(Activity context) {
        this.context = context;
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                LogUtil.iT(TAG, "fb登录成功");
                AccessToken accessToken = loginResult.getAccessToken();
                JSONObject object = new JSONObject();
                try {
                    // On success the caller receives thirdId (the Facebook user id) and thirdToken
                    // (the access token string) with type FB.index, which is 2; if a put fails,
                    // the stack trace is printed and the partly filled object is still passed on.
                    object.put("thirdId", accessToken.getUserId());
                    object.put("thirdToken", accessToken.getToken());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (authCallBack != null) {
                    authCallBack.authSuccess(object, ThirdPlatFromType.FB.index);
                }
            }

            @Override
            public void onCancel() {
                LogUtil.iT(TAG, "fb登录取消");
                // Cancel and error both end in authFailed, so the caller cannot tell them apart;
                // only the log line differs.
                if (authCallBack != null) {
                    authCallBack.authFailed();
                }
            }

            @Override
            public void onError(FacebookException error) {
                LogUtil.iT(TAG, "fb登录失败:" + error.getMessage());
                if (authCallBack != null) {
                    authCallBack.authFailed();
                }
            }
        });
        CKSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                // Forwards every result without filtering by requestCode, leaving it to
                // CallbackManager to pick out its own.
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    public void login(AuthCallBack authCallBack) {
        LogUtil.iT(TAG, "fb登录");
        this.authCallBack = authCallBack;
        LoginManager.getInstance().logInWithReadPermissions(context, Arrays.asList("public_profile"));
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }
}
