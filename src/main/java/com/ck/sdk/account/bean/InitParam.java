/*
 * Holds the account module's start-up values. ApiClient.post copies the app id, sub app id and
 * channel from it into every request body. The open and close switches are plain ints rather than
 * booleans.
 */
package com.ck.sdk.account.bean;

/**
 * 账号初始化参数，由CKAccountCenter.getInitParam()从SDKParams读取
 */
public class InitParam {

    private String ckAppId;
    private String ckChannel;
    private String ckSubAppId;
    /**
     * This flag and the ones after it stay 0 until a setter or direct assignment changes them.
     */
    private int openFBLogin;
    private int openGoogleLogin;
    private int openTwitterLogin;
    private int openNaver;
    private int area;

    /** 打开悬浮球 */
    public int openFloatView;
    /** 自由注册入口开关，1为关闭 */
    public int closeRegisterOwnAccount;
    /** 开启100D方式 */
    public int open100DAccount;
    /** 打开Vk登录方式 */
    public int openVkAccount;
    /** 打开绑定奖励领取 */
    public int openBindReward;

    public String getCkAppId() {
        return ckAppId;
    }

    /**
     * No checks are made: any string, including null, is stored as given. A null value later drops
     * appId from request bodies, since JSONObject.put removes a key whose value is null.
     */
    public void setCkAppId(String ckAppId) {
        this.ckAppId = ckAppId;
    }

    public String getCkChannel() {
        return ckChannel;
    }

    public void setCkChannel(String ckChannel) {
        this.ckChannel = ckChannel;
    }

    public String getCkSubAppId() {
        return ckSubAppId;
    }

    public void setCkSubAppId(String ckSubAppId) {
        this.ckSubAppId = ckSubAppId;
    }

    public int getOpenFBLogin() {
        return openFBLogin;
    }

    public void setOpenFBLogin(int openFBLogin) {
        this.openFBLogin = openFBLogin;
    }

    public int getOpenGoogleLogin() {
        return openGoogleLogin;
    }

    public void setOpenGoogleLogin(int openGoogleLogin) {
        this.openGoogleLogin = openGoogleLogin;
    }

    public int getOpenTwitterLogin() {
        return openTwitterLogin;
    }

    public void setOpenTwitterLogin(int openTwitterLogin) {
        this.openTwitterLogin = openTwitterLogin;
    }

    public void setOpenNaver(int openNaver) {
        this.openNaver = openNaver;
    }

    public void setArea(int area) {
        this.area = area;
    }
}
