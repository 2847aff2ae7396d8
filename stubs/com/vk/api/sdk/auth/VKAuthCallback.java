/* Stand-in for the VK SDK (com.vk.api.sdk): a plain sign-in service with only the members the SDK calls. */
package com.vk.api.sdk.auth;

public interface VKAuthCallback {
    int AUTH_CANCELED = 1;

    void onLogin(VKAccessToken token);

    void onLoginFailed(int errorCode);
}
