package com.ck.sdk;

/**
 * Results the SDK hands back to the game. Registered through CKSDK.setSDKListener.
 */
public interface ICKSDKListener {

    /**
     * @param code 11 = the player confirmed exit
     */
    void onResult(int code, String msg);

    void onInitResult(InitResult result);

    void onLoginResult(LoginResult result);

    void onSwitchAccount();

    void onLogout();

    void onPayResult(PayResult result);

    void onBindResult(long bindState);
}
