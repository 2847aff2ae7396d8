/*
 * Runs a third-party bind in two steps. bindAccount starts the platform login for the FB, Google
 * or vk types, and initBindTwitterLoginButton wires a TwitterLoginButton; both feed the single
 * authCallBack. On authorization, the third id and token go to ApiClient.bindThirdAccount together
 * with the stored login uid and token. A 2000 result stores the new bind state and notifies CKSDK
 * and the BindAccountCallBack. Every other outcome ends in bindFail.
 */
package com.ck.sdk.account.thirdlogin;

import android.app.Activity;
import android.widget.Toast;

import com.ck.sdk.CKSDK;
import com.ck.sdk.account.bean.ResponseResult;
import com.ck.sdk.account.callback.GsonCallback;
import com.ck.sdk.account.http.ApiClient;
import com.ck.sdk.account.thirdlogin.interfaces.AuthCallBack;
import com.ck.sdk.account.thirdlogin.interfaces.BindAccountCallBack;
import com.ck.sdk.account.thirdlogin.interfaces.ThirdPlatFromType;
import com.ck.sdk.account.utils.SPAccountUtil;
import com.ck.sdk.utils.LogUtil;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 第三方账号绑定：先到第三方授权，再把第三方id和token绑定到当前账号
 */
public class BindThirdAccountUtil {
    private static final String TAG = BindThirdAccountUtil.class.getSimpleName();
    /**
     * The single instance keeps the Activity from the first getInstance call, so later calls with
     * a different Activity still get the first one.
     */
    private static BindThirdAccountUtil instance;
    private Activity mActivity;
    /**
     * Optional. When it is null, a success still stores the state and notifies CKSDK, and a
     * failure does nothing further.
     */
    private BindAccountCallBack bindCallBack;

    private BindThirdAccountUtil(Activity activity) {
        this.mActivity = activity;
    }

    public static BindThirdAccountUtil getInstance(Activity activity) {
        if (instance == null) {
            instance = new BindThirdAccountUtil(activity);
        }
        return instance;
    }

    public void setBindCallBack(BindAccountCallBack bindCallBack) {
        this.bindCallBack = bindCallBack;
    }

    /**
     * Any other type starts nothing, and no callback ever fires for it.
     */
    public void bindAccount(int type) {
        LogUtil.iT(TAG, "bindAccount type:" + type);
        if (type == ThirdPlatFromType.FB.index) {
            FBLoginSDKV2.getInstance(mActivity).login(authCallBack);
        } else if (type == ThirdPlatFromType.Google.index) {
            GoogleLoginV2.getInstance(mActivity).login(authCallBack);
        } else if (type == ThirdPlatFromType.vk.index) {
            VKLoginSDK.getInstance(mActivity).login(authCallBack);
        }
    }

    public void initBindTwitterLoginButton(TwitterLoginButton twitterLoginButton) {
        TwitterLoginSDK.getInstance(mActivity).initTwitterCallBack(twitterLoginButton, authCallBack);
    }

    private AuthCallBack authCallBack = new AuthCallBack() {
        @Override
        public void authSuccess(JSONObject object, int type) {
            String thirdId = object.optString("thirdId");
            String thirdToken = object.optString("thirdToken");
            // Read before the request so the reply can flag a first bind: bindSuccess gets true
            // only when the stored state was 0.
            final long oldBindState = SPAccountUtil.getBindState(mActivity);
            ApiClient.bindThirdAccount(SPAccountUtil.getLoginUid(mActivity), SPAccountUtil.getLoginToken(mActivity),
                    type, thirdId, thirdToken, new GsonCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtil.iT(TAG, "onError:" + e);
                            bindFail();
                        }

                        @Override
                        public void onResponse(ResponseResult response, int id) {
                            // Only 2000 counts as success. Any other code is shown as a toast with
                            // that code's getErrorMsg text and then fails.
                            if (response.result.a == 2000) {
                                // The server's state replaces the stored value outright; it is not
                                // merged with oldBindState.
                                SPAccountUtil.setBindState(mActivity, response.user.o);
                                CKSDK.getInstance().onBindResult(response.user.o);
                                if (bindCallBack != null) {
                                    bindCallBack.bindSuccess(response.user.o, oldBindState == 0);
                                }
                            } else {
                                Toast.makeText(mActivity, ApiClient.getErrorMsg(mActivity, response.result.a), Toast.LENGTH_SHORT).show();
                                bindFail();
                            }
                        }
                    });
        }

        @Override
        public void authFailed() {
            bindFail();
        }
    };

    private void bindFail() {
        if (bindCallBack != null) {
            bindCallBack.bindFail();
        }
    }
}
