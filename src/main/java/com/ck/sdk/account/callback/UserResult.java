package com.ck.sdk.account.callback;

/**
 * 登录结果，code 0 登录成功，3 切换账号
 */
public class UserResult {
    public int code;
    public String username;
    public String token;
    /** 弹出绑定提示所需的登录次数 */
    public int number;
    /** 弹出绑定提示的日期范围 */
    public String time;
}
