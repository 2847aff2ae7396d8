/*
 * Sends one JSON body by HTTP POST and returns the response text, or null when the call fails or
 * the status is not 200. The body is written as UTF-8 with a JSON content type. The status is
 * checked before the body is read. The reader and the connection are released in the finally block
 * on every path, including the early null return.
 */
package com.ck.sdk.utils.net;

import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.files.CloseUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PostHttp {

    private static final String TAG = PostHttp.class.getSimpleName();

    /**
     * Posts the JSON and returns the body as text; null on a failure or a non-200 status.
     */
    public static String sendPost(String url, JSONObject param) {
        // Both are declared outside the try so the finally block can release whatever was opened
        // before a failure.
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Connecting and reading each give up after 8 seconds; a timeout ends in the catch
            // block and yields null.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
            writer.write(param.toString());
            // Closing the writer ends the request body before getResponseCode sends the request
            // and waits for the answer.
            writer.close();
            // Any status other than 200 counts as a failure, including other 2xx codes such as
            // 204.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.iT(TAG, url + " ResponseCode:" + connection.getResponseCode());
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine strips line breaks, so a body of several lines comes back joined into one
            // line.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            CloseUtils.close(reader);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
