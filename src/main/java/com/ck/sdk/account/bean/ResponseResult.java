/*
 * Mirrors the account server's JSON. GsonCallback fills it by field name, so renaming a field
 * stops it from getting its value. Any object or field missing from a reply stays null or 0.
 */
package com.ck.sdk.account.bean;

/**
 * 账号服务器返回，字段名与服务器一致(Gson解析)
 */
public class ResponseResult {

    public Result result;
    public User user;
    public Session session;

    public static class Result {
        /** 登录类接口的结果码，2000成功 */
        public int a;
        /** 邮箱、密码类接口的结果码，2000成功 */
        public int code;
    }

    public static class User {
        /** 自有账号用户名 */
        public String a;
        /** 昵称 */
        public String b;
        /** 邮箱 */
        public String d;
        /** 用户id(loginUid) */
        public String n;
        /** 绑定状态，按ThirdPlatFromType的位 */
        public long o;
        /** 弹出绑定提示所需的登录次数 */
        public int q;
        /** 弹出绑定提示的日期范围 yyyy-MM-dd~yyyy-MM-dd */
        public String r;
    }

    public static class Session {
        /** token */
        public String a;
        /** loginToken */
        public String d;
    }
}
