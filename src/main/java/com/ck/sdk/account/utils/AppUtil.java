/*
 * Static helpers for bind-state bit tests, a date-range check, email and password format checks,
 * and opening the app's system settings page.
 */
package com.ck.sdk.account.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.ck.sdk.account.thirdlogin.interfaces.ThirdPlatFromType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class AppUtil {

    private static boolean isBind(long bindState, ThirdPlatFromType type) {
        // Shifts the platform's bit down to position 0; e.g. bindState 6 (binary 110) gives true
        // for FB (bit 1) and Google (bit 2), but false for CK (bit 0).
        return ((bindState >> (type.index - 1)) & 1) == 1;
    }

    public static boolean isBindCK(long bindState) {
        return isBind(bindState, ThirdPlatFromType.CK);
    }

    public static boolean isBindFB(long bindState) {
        return isBind(bindState, ThirdPlatFromType.FB);
    }

    public static boolean isBindGoogle(long bindState) {
        return isBind(bindState, ThirdPlatFromType.Google);
    }

    public static boolean isBindTW(long bindState) {
        return isBind(bindState, ThirdPlatFromType.Twitter);
    }

    public static boolean isBind100D(long bindState) {
        return isBind(bindState, ThirdPlatFromType.VI100D);
    }

    public static boolean isBindKv(long bindState) {
        return isBind(bindState, ThirdPlatFromType.vk);
    }

    /**
     * 当前日期是否在范围内
     *
     * @param time yyyy-MM-dd~yyyy-MM-dd，两端都包含
     */
    public static boolean isTodayInRange(String time) {
        if (TextUtils.isEmpty(time) || !time.contains("~")) {
            return false;
        }
        String[] range = time.split("~");
        // split drops trailing empty strings, so "a~" yields one part and fails here, while
        // "a~b~c" yields three parts and also fails.
        if (range.length != 2) {
            return false;
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Plain string comparison orders the dates correctly only because both sides are
        // zero-padded yyyy-MM-dd; today is formatted in the device's default time zone.
        return today.compareTo(range[0].trim()) >= 0 && today.compareTo(range[1].trim()) <= 0;
    }

    public static boolean checkEmail(String email) {
        return !TextUtils.isEmpty(email)
                && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
    }

    /**
     * 密码6-20位字母或数字
     */
    public static boolean checkPassword(String password) {
        return !TextUtils.isEmpty(password) && Pattern.matches("^[A-Za-z0-9]{6,20}$", password);
    }

    /**
     * 进入应用详情(权限设置)页
     */
    public static void getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // Needed because the Context passed in may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
