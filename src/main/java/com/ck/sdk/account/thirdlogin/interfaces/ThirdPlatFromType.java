/*
 * Each of the six platforms owns one bind-state bit; vk, index 6, is bit 5, value 32.
 */
package com.ck.sdk.account.thirdlogin.interfaces;

/**
 * 登录/绑定平台，index发给服务器，绑定状态的第(index-1)位表示已绑定
 */
public enum ThirdPlatFromType {
    VI100D(5), CK(1), FB(2), Google(3), Twitter(4), vk(6);

    public final int index;

    ThirdPlatFromType(int index) {
        this.index = index;
    }
}
