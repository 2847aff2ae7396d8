/*
 * Receives a third-party login result; type is a ThirdPlatFromType index, e.g. 2 for Facebook.
 */
package com.ck.sdk.account.thirdlogin.interfaces;

import org.json.JSONObject;

/**
 * 第三方授权结果，object含thirdId、thirdToken
 */
public interface AuthCallBack {
    void authSuccess(JSONObject object, int type);

    void authFailed();
}
