/*
 * Connects Twitter sign-in to the account module's third-party login flow. One shared instance is
 * built on first use. When the account init parameters enable Twitter login, its constructor
 * initializes the Twitter SDK with a key and secret from the SDK parameters and registers an
 * activity-result hook. initTwitterCallBack then attaches a login button and an AuthCallBack; the
 * hook forwards activity results to that button, whose callback turns a Twitter session into
 * thirdId/thirdToken JSON or reports failure.
 */
package com.ck.sdk.account.thirdlogin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ck.sdk.ActivityCallbackAdapter;
import com.ck.sdk.CKSDK;
import com.ck.sdk.SDKParams;
import com.ck.sdk.account.CKAccountCenter;
import com.ck.sdk.account.bean.InitParam;
import com.ck.sdk.account.thirdlogin.interfaces.AuthCallBack;
import com.ck.sdk.account.thirdlogin.interfaces.ThirdPlatFromType;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推特登录
 */

public class TwitterLoginSDK {

    private static final String TAG = TwitterLoginSDK.class.getSimpleName();

    /**
     * Holds the single instance; getInstance keeps the context from its first call and ignores any
     * context passed later.
     */
    private static TwitterLoginSDK instance = null;

    public static TwitterLoginSDK getInstance(Context context){
        if(instance==null){
            instance = new TwitterLoginSDK(context);
        }
        return instance;
    }

    private Context context = null;
    private TwitterLoginSDK(Context context){
        this.context = context;

        LogUtil.iT(TAG,"context:"+context);

        // The setup below runs once per process, and only when getOpenTwitterLogin() returns 1;
        // otherwise Twitter is never initialized and no activity results are forwarded.
        InitParam initParam = CKAccountCenter.getInstance().getInitParam();
        //推特登录按钮逻辑--推特
        if(initParam.getOpenTwitterLogin()==1){
            LogUtil.iT(TAG,"Twitter初始化sdk");

            //初始化
            SDKParams sdkParams = CKSDK.getInstance().getSDKParams();
            // Key and secret are read from the SDK parameters under these exact names and go
            // straight into TwitterAuthConfig.
            String Twitter_key = sdkParams.getString("Twitter_key");
            String Twitter_sercert = sdkParams.getString("Twitter_sercert");
            TwitterConfig config = new TwitterConfig.Builder(this.context)
                    .logger(new DefaultLogger(Log.DEBUG))
                    .twitterAuthConfig(new TwitterAuthConfig(Twitter_key,Twitter_sercert ))
                    .debug(false)
                    .build();
            Twitter.initialize(config);

            CKSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    super.onActivityResult(requestCode, resultCode, data);
                    // Results are forwarded only after initTwitterCallBack has stored a button, so
                    // a result arriving before that call is dropped.
                    if(btnTwitterLogin!=null && initParam.getOpenTwitterLogin()==1){
                        LogUtil.iT(TAG,"Twitter onActivityResult");
                        // Pass the activity result to the login button.
                        btnTwitterLogin.onActivityResult(requestCode, resultCode, data);
                    }
                }
            });
        }
    }

    private AuthCallBack authCallback = null;
    private TwitterLoginButton btnTwitterLogin = null;
    /**
     * Stores the callback even when the button is null, but in that case no Twitter callback is
     * attached, so authCallback is never reached from here.
     */
    public void initTwitterCallBack(TwitterLoginButton btnTwitterLogin, AuthCallBack twitterCallBack){
        this.authCallback = twitterCallBack;
        this.btnTwitterLogin = btnTwitterLogin;
        if(this.btnTwitterLogin==null){
            LogUtil.iT(TAG,"Twitter登录未集成");
            return;
        }
        btnTwitterLogin.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                LogUtil.iT(TAG,"twitterLoginsuccess");
                TwitterSession session = result.data;
                TwitterAuthToken authToken = session.getAuthToken();
                long id = session.getId();
                long userId = session.getTwitterUserId();
                String userName = session.getUserName();

                // Reports the success event with code 137 before the auth callback is notified.
                SubmitExtraDataUtil.submitOrSaveData(137);

                LogUtil.iT(TAG,"id:"+id);
                LogUtil.iT(TAG,"userId:"+userId);
                LogUtil.iT(TAG,"userName:"+userName);

                // The Twitter user id, not the session id logged above, is sent as thirdId,
                // together with the OAuth token string as thirdToken.
                JSONObject object = new JSONObject();
                try {
                    object.put("thirdId",userId);
                    object.put("thirdToken",authToken.token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A null callback passed to initTwitterCallBack means the login result is only
                // logged and reported.
                if(authCallback!=null){
                    authCallback.authSuccess(object, ThirdPlatFromType.Twitter.index);
                }
            }

            @Override
            public void failure(TwitterException exception) {
                LogUtil.iT(TAG,"twitterLoginfailure:"+exception.getMessage());

                // Reports the failure event with code 138 and a description built from the Twitter
                // exception message.
                SubmitExtraDataUtil.submitOrSaveData(null, 138, null, "-1", "Twitter授权失败_" + exception.getMessage(), null);

                if(authCallback!=null){
                    LogUtil.iT(TAG,"authFailed");
                    authCallback.authFailed();
                }
            }
        });
    }

}
