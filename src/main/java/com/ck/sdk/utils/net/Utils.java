/*
 * Holds one string helper that makes a value safe to put in a URL query.
 */
package com.ck.sdk.utils.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Utils {

    /**
     * UTF-8 URL encoding; null gives "".
     */
    public static String toURLEncoded(String value) {
        if (value == null) {
            return "";
        }
        // UTF-8 is a charset every Java platform supports, so the catch is only a fallback that
        // returns the input unchanged.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
