/*
 * Runs VK sign-in and hands the outcome to an AuthCallBack. The single instance keeps the first
 * Activity passed to getInstance, and constructing it registers an activity-result hook through
 * init. login stores the callback and starts VK.login with wall and photos scopes. When a result
 * with request code 282 arrives, the hook lets VK parse it and either sends thirdId/thirdToken
 * JSON to authSuccess or calls authFailed, so login must have set the callback before that result
 * returns.
 */
package com.ck.sdk.account.thirdlogin;

import android.app.Activity;
import android.content.Intent;

import com.ck.sdk.ActivityCallbackAdapter;
import com.ck.sdk.CKSDK;
import com.ck.sdk.account.thirdlogin.interfaces.AuthCallBack;
import com.ck.sdk.account.thirdlogin.interfaces.ThirdPlatFromType;
import com.ck.sdk.utils.LogUtil;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * vk登录
 */

public class VKLoginSDK {
    private static VKLoginSDK instance = null;
    protected static final String TAG = VKLoginSDK.class.getSimpleName();
    private Activity context;
    private AuthCallBack callback;
    private VKLoginSDK(Activity context){
        this.context=context;
        init();
    }


    /**
     * Both relays do nothing while login has not yet stored a callback.
     */
    private void vKLoginCallbackSuc(JSONObject object) {
        if (callback != null) {
            callback.authSuccess(object, ThirdPlatFromType.vk.index);
        }
    }

    private void vKLoginCallbackFail() {
        if (callback != null) {
            callback.authFailed();
        }
    }
    public static VKLoginSDK getInstance(Activity context){
        if(instance==null){
            instance = new VKLoginSDK(context);
        }
        return instance;
    }
    private void setActivityCallBack() {
        CKSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                LogUtil.iT(TAG,"requestCode = "+requestCode+"; resultCode="+resultCode);
                // Results with any other request code are only logged.
                if (requestCode == 282) {
                    VKAuthCallback callback = new VKAuthCallback() {
                        @Override
                        public void onLogin(VKAccessToken vkAccessToken) {
                            LogUtil.iT(TAG,"vk登录成功");
                            // thirdId is the VK user id and thirdToken the access-token string,
                            // the same keys the Twitter login sends.
                            Integer vkId = vkAccessToken.getUserId();
                            String token =  vkAccessToken.getAccessToken();
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("thirdId", vkId);
                                jsonObject.put("thirdToken", token);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            vKLoginCallbackSuc(jsonObject);
                        }

                        @Override
                        public void onLoginFailed(int errorCode) {
                            vKLoginCallbackFail();

                        }

                    };

                    if (data == null || !VK.onActivityResult(requestCode, resultCode, data, callback)) {
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        });
    }

    public void init(){
        LogUtil.iT(TAG,"VK初始化");
        setActivityCallBack();
    }

    /**
     * Replaces any earlier callback, so only the most recent caller of login is notified.
     */
    public void login(AuthCallBack callback){
        LogUtil.iT(TAG,"vk登录");
        this.callback=callback;
        ArrayList<VKScope> scopes = new ArrayList<>();
        scopes.add(VKScope.WALL);
        scopes.add(VKScope.PHOTOS);
        VK.login(context,scopes);
    }
}
