/*
 * Persists account data in a private SharedPreferences file named ck_account_sharedpreferences,
 * except the login uid, which is kept through SPUtil under its SID key. Each write to the account
 * file uses commit, so it is written synchronously on the calling thread before returning. Readers
 * fall back to an empty string, or to 0 for the bind state and login type, when nothing is stored.
 * The bind and login dialogs write through here, and the account-center dialog reads back the uid
 * and bind state.
 */
package com.ck.sdk.account.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ck.sdk.utils.files.SPUtil;

/**
 * 账号数据存储。loginUid存在SPUtil的USER_ID下(CKUser.getCKUserId读取)，其余存在账号自己的文件里
 */
public class SPAccountUtil {

    private static final String PREFERENCES_NAME = "ck_account_sharedpreferences";
    private static final String LOGIN_TOKEN = "loginToken";
    private static final String TOKEN = "token";
    private static final String BIND_STATE = "bindState";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String EMAIL = "email";
    private static final String LOGIN_TYPE = "loginType";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Public so callers can use their own keys; those keys share the file with the fixed keys
     * above, so a caller key equal to one of them overwrites that entry.
     */
    public static void setString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void setLoginUid(Context context, String loginUid) {
        SPUtil.setString(context, SPUtil.SID, loginUid);
    }

    public static String getLoginUid(Context context) {
        return SPUtil.getString(context, SPUtil.SID, "");
    }

    public static void setLoginToken(Context context, String loginToken) {
        setString(context, LOGIN_TOKEN, loginToken);
    }

    public static String getLoginToken(Context context) {
        return getString(context, LOGIN_TOKEN, "");
    }

    public static void setToken(Context context, String token) {
        setString(context, TOKEN, token);
    }

    public static String getToken(Context context) {
        return getString(context, TOKEN, "");
    }

    /**
     * Stored as a long bit mask; AppUtil tests bit (index-1) of it for each platform.
     */
    public static void setBindState(Context context, long bindState) {
        sp(context).edit().putLong(BIND_STATE, bindState).commit();
    }

    public static long getBindState(Context context) {
        return sp(context).getLong(BIND_STATE, 0);
    }

    public static void setUsername(Context context, String username) {
        setString(context, USERNAME, username);
    }

    public static String getUsername(Context context) {
        return getString(context, USERNAME, "");
    }

    /**
     * Stores whatever text it is given; the login and bind dialogs pass the typed password, not
     * its MD5.
     */
    public static void setPassword(Context context, String password) {
        setString(context, PASSWORD, password);
    }

    public static String getPassword(Context context) {
        return getString(context, PASSWORD, "");
    }

    public static void setEmail(Context context, String email) {
        setString(context, EMAIL, email);
    }

    public static String getEmail(Context context) {
        return getString(context, EMAIL, "");
    }

    public static int getLoginType(Context context) {
        return getInt(context, LOGIN_TYPE, 0);
    }
}
