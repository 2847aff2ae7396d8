package com.ck.sdk.utils.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Utils {

    /**
     * UTF-8 URL encoding; null gives "".
     */
    public static String toURLEncoded(String paramString) {
        if (paramString == null) {
            return "";
        }
        try {
            return URLEncoder.encode(paramString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return paramString;
        }
    }
}
