/*
 * Keeps saved account names and passwords as one preference string under ckaccount_user_list,
 * written as name:password entries each ended by a semicolon. getSpData parses it into an
 * insertion-ordered map, SaveData writes a map back, and saveUsers chains them to add or update
 * one entry; getPassWord scans the raw string directly.
 */
package com.ck.sdk.account.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ck.sdk.utils.LogUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class AccountUtils {
    private static final String TAG = "AccountUtils";
    /**
     * Splits on semicolons, then at each entry's first colon, so passwords may contain colons but
     * names may not, and neither may contain semicolons. Entries without a colon or with an empty
     * password are dropped, e.g. "a:1;b:;c:x:y" gives {a=1, c=x:y}.
     */
    public static LinkedHashMap<String, String> getSpData(Context context) {
        synchronized (AccountUtils.class) {
            LinkedHashMap<String, String> accountMap = new LinkedHashMap<>();
            String spData = SPAccountUtil.getString(context, "ckaccount_user_list", "");
            String[] userEntries = spData.split(";");
            for (int i = 0; i < userEntries.length; i++) {
                if (userEntries[i].contains(":")) {
                    String uname = userEntries[i].substring(0, userEntries[i].indexOf(":"));
                    String upass = userEntries[i].substring(userEntries[i].indexOf(":") + 1, userEntries[i].length());
                    if (!TextUtils.isEmpty(upass)) {
                        accountMap.put(uname, upass);
                    }
                }
            }
            return accountMap;
        }
    }

    /**
     * Writes entries in the map's iteration order, each ending in a semicolon: {a=1, c=x:y}
     * becomes "a:1;c:x:y;", and an empty map stores an empty string.
     */
    public static void SaveData(Context context, Map<String, String> accountMap) {
        synchronized (AccountUtils.class) {
            StringBuilder sb = new StringBuilder();
            Set<Map.Entry<String, String>> entries = accountMap.entrySet();
            String key = "";
            String value = "";
            for (Iterator<Map.Entry<String, String>> iterator = entries.iterator(); iterator.hasNext(); ) {
                Map.Entry<String, String> next = iterator.next();
                key = next.getKey();
                value = next.getValue();

                sb.append(key);
                sb.append(":");
                sb.append(value);
                sb.append(";");
            }
            String data = sb.toString();
            SPAccountUtil.setString(context, "ckaccount_user_list", data);
        }
    }

    /**
     * Locks AccountUtils.class, the same monitor the other two take, so the read, update and write
     * run as one step; an existing name keeps its position with the new password.
     */
    public static synchronized void saveUsers(Context context, String uName, String uPass) {
        LinkedHashMap<String, String> accountData = getSpData(context);
        accountData.put(uName, uPass);
        SaveData(context, accountData);
    }

    /**
     * 根据账号来获取密码
     *
     * @param context
     * @param uName
     * @return
     */
    public static String getPassWord(Context context, String uName) {
        String spTmp = SPAccountUtil.getString(context, "ckaccount_user_list", "");
        String[] usernameAndPasswords = spTmp.split(";");
        int length = usernameAndPasswords.length;
        LogUtil.iT(TAG, "length：" + length);
        String savedName = "";
        String pWord = "";

        // Returns the first matching entry, even one with an empty password, and an empty string
        // when none matches; a null uName throws once an entry with a colon is reached.
        for (int i = 0; i < length; i++) {
            if (usernameAndPasswords[i].contains(":")) {
                int colonIndex = usernameAndPasswords[i].indexOf(":");
                savedName = usernameAndPasswords[i].substring(0, colonIndex);
                pWord = usernameAndPasswords[i].substring(colonIndex+1, usernameAndPasswords[i].length());
                LogUtil.iT(TAG, "uName:" + savedName);

                if (uName.equals(savedName)) {
                    return pWord;
                }
            }
        }

        return "";
    }
}
