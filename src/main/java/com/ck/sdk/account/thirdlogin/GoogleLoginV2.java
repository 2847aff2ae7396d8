/*
 * Wraps Google sign-in behind a single process-wide instance. The constructor builds a sign-in
 * client that requests an ID token for the client id read from the SDK parameter Google_client_id,
 * and installs a CKSDK activity callback. login stores the AuthCallBack and starts the sign-in
 * activity from the stored Activity with RC_SIGN_IN. The callback reacts only to that request
 * code, turns the returned account into a thirdId/thirdToken JSON and reports it through the
 * stored AuthCallBack.
 */
package com.ck.sdk.account.thirdlogin;

import android.app.Activity;
import android.content.Intent;

import com.ck.sdk.ActivityCallbackAdapter;
import com.ck.sdk.CKSDK;
import com.ck.sdk.account.thirdlogin.interfaces.AuthCallBack;
import com.ck.sdk.account.thirdlogin.interfaces.ThirdPlatFromType;
import com.ck.sdk.utils.LogUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google登录
 */
public class GoogleLoginV2 {
    private static final String TAG = GoogleLoginV2.class.getSimpleName();
    /**
     * Ties the startActivityForResult call in login to the check in the activity callback; results
     * with any other request code are ignored by that callback.
     */
    private static final int RC_SIGN_IN = 9001;
    private static GoogleLoginV2 instance = null;
    private Activity context;
    private GoogleSignInClient googleSignInClient;
    private AuthCallBack authCallBack;

    /**
     * Not synchronized; later calls keep the first Activity and ignore their argument.
     */
    public static GoogleLoginV2 getInstance(Activity context) {
        if (instance == null) {
            instance = new GoogleLoginV2(context);
        }
        return instance;
    }

    private GoogleLoginV2(Activity context) {
        this.context = context;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(CKSDK.getInstance().getSDKParams().getString("Google_client_id"))
                .build();
        googleSignInClient = GoogleSignIn.getClient(context, gso);
        CKSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                if (requestCode == RC_SIGN_IN) {
                    GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data);
                    // Success or failure is decided only by whether an account comes back;
                    // resultCode is not examined.
                    if (account == null) {
                        LogUtil.iT(TAG, "Google登录失败");
                        if (authCallBack != null) {
                            authCallBack.authFailed();
                        }
                        return;
                    }
                    LogUtil.iT(TAG, "Google登录成功");
                    JSONObject object = new JSONObject();
                    try {
                        object.put("thirdId", account.getId());
                        // thirdToken is the ID token requested in the constructor, and it is sent
                        // with type Google.index, which is 3.
                        object.put("thirdToken", account.getIdToken());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (authCallBack != null) {
                        authCallBack.authSuccess(object, ThirdPlatFromType.Google.index);
                    }
                }
            }
        });
    }

    public void login(AuthCallBack authCallBack) {
        LogUtil.iT(TAG, "Google登录");
        this.authCallBack = authCallBack;
        context.startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    public void logout() {
        googleSignInClient.signOut();
    }
}
