/*
 * POST helpers that send a JSON body over HttpURLConnection and parse the reply into a JSONObject.
 * The three public methods differ in where the URL and body come from: a string map turned into a
 * JSON object, a ready-made string, or a RequestBean's apiUrl and toJson. Each rejects URLs not
 * starting with "http", configures the connection through the one-argument setHttpURLConnection,
 * writes the body and reads the status. Callers get one of three shapes: null for a rejected URL
 * or an I/O failure, an object with resultCode -1 and an errMsg for a non-200 status or an
 * unparsable reply, or the parsed reply itself.
 */
package com.ck.sdk.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.files.CloseUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpURLConnection工具类
 */

public class HttpPostUtil {
    private static final String TAG = HttpPostUtil.class.getSimpleName();
    /**
     * Both limits are in milliseconds, so each phase gives up after 8 seconds; a timeout surfaces
     * as an IOException in the callers.
     */
    private static final int CONNECTION_TIME_OUT = 8000;
    private static final int READ_TIME_OUT = 8000;
    public static final String CmwapNet_IP = "10.0.0.172";
    public static final int CmwapNet_Port = 80;
    public static final String Content_Type_XML = "application/xml; charset=UTF-8";

    /**
     * netMode stays empty when there is no active network or it carries no extra info, so the
     * method returns false then; the comparison ignores case.
     */
    private static boolean isCmwapNet(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        String netMode = "";
        if (info != null && info.getExtraInfo() != null)
            netMode = info.getExtraInfo().toLowerCase();
        if (netMode.equalsIgnoreCase("cmwap"))
            return true;
        else
            return false;
    }

    /**
     * Every header and option must be set before connect, since HttpURLConnection rejects such
     * changes once connected. Exceptions are only printed, so the caller carries on and meets any
     * connection failure at its next stream call.
     */
    private static void setHttpURLConnection(HttpURLConnection uRLConnection) {
        try {
            uRLConnection.setDoInput(true);
            uRLConnection.setDoOutput(true);
            uRLConnection.setRequestMethod("POST");
            uRLConnection.setConnectTimeout(CONNECTION_TIME_OUT);
            uRLConnection.setReadTimeout(READ_TIME_OUT);
            uRLConnection.setUseCaches(false);
            uRLConnection.setInstanceFollowRedirects(false);
            uRLConnection.setRequestProperty("Accept", "application/json;charset=UTF-8");
            uRLConnection.setRequestProperty("Pragma", "no-cache");
            uRLConnection.setRequestProperty("Cache-Control", "no-cache");
            uRLConnection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            uRLConnection.connect();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other overload, no read timeout is set, Accept allows any type, and the content
     * type comes from the caller through addRequestProperty.
     */
    private static void setHttpURLConnection(HttpURLConnection uRLConnection, String contentType) {
        try {
            uRLConnection.setDoInput(true);
            uRLConnection.setDoOutput(true);
            uRLConnection.setRequestMethod("POST");
            uRLConnection.setConnectTimeout(CONNECTION_TIME_OUT);
            uRLConnection.setUseCaches(false);
            uRLConnection.setInstanceFollowRedirects(false);
            uRLConnection.setRequestProperty("Accept", "*/*");
            uRLConnection.setRequestProperty("Pragma", "no-cache");
            uRLConnection.setRequestProperty("Cache-Control", "no-cache");
            uRLConnection.addRequestProperty("Content-Type", contentType);
            uRLConnection.connect();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * post请求返回json对象(常规使用方法)
     *
     * @param context
     * @param urlString
     */
    public static JSONObject doHttpPostReturnJsonObject(Context context, String urlString, HashMap<String, String> requestParam) {
        // The prefix check accepts both http and https URLs; a null URL returns null like a
        // rejected one.
        if (!isUrlCorrect(urlString)) {
            return null;
        }
        URL url = null;
        HttpURLConnection uRLConnection = null;
        InputStreamReader in = null;
        BufferedReader buffer = null;
        OutputStreamWriter writer = null;
        JSONObject result = null;

        try {
            StringBuilder sb = new StringBuilder();
            String line = "";
            url = new URL(urlString);
            uRLConnection = (HttpURLConnection) url.openConnection();
            setHttpURLConnection(uRLConnection);
            writer = new OutputStreamWriter(uRLConnection.getOutputStream());
            //要传的数据
            JSONObject reqData = new JSONObject();
            // Each map entry becomes a string member, e.g. {uid=5} is sent as {"uid":"5"};
            // requestParam must be non-null, since a null map throws NullPointerException, which
            // none of the catches handle.
            Iterator iterator = requestParam.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                reqData.put(key, requestParam.get(key));
            }
            LogUtil.iT(urlString + ":" + "请求data:", reqData.toString());
            writer.write(reqData.toString());
            writer.flush();
            // getResponseCode sends the written body and reads the status line; later calls return
            // the same cached code.
            LogUtil.iT("uRLConnection.getResponseCode()", uRLConnection.getResponseCode());

            // Only the presence of a cookie header is logged; its value is not used.
            String headerField = uRLConnection.getHeaderField("Set-Cookie");
            LogUtil.iT(TAG, "token received:" + (headerField != null));
            // Any status other than 200 becomes an error object without reading the body, e.g. 500
            // gives {"resultCode":-1,"errMsg":"net err ;http ResponseCode:500"}.
            if (HttpURLConnection.HTTP_OK != uRLConnection.getResponseCode()) {
                result = new JSONObject();
                result.put("resultCode", -1);
                String httpStrErr = "net err ;http ResponseCode:" + uRLConnection.getResponseCode();
                result.put("errMsg", httpStrErr);
                return result;
            }
            in = new InputStreamReader(uRLConnection.getInputStream());
            buffer = new BufferedReader(in, 2048);
            line = buffer.readLine();
            // readLine strips line breaks and the lines are joined without a separator, which JSON
            // tolerates because breaks between tokens are only whitespace.
            while (line != null) {
                sb.append(line);
                line = buffer.readLine();
            }
            // The reply must be a JSON object; an array or plain text throws JSONException and
            // turns into the parse error object below.
            result = new JSONObject(sb.toString());
            LogUtil.iT(urlString + "  responseJSON ; ", result.toString());
            return result;

        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
            try {
                result = new JSONObject();
                result.put("resultCode", -1);
                result.put("errMsg", "json数据解析异常");
                return result;
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            CloseUtils.close(in);
            CloseUtils.close(buffer);
            CloseUtils.close(writer);
        }
        // Reached only when filling the fallback error object itself throws; result then holds
        // whatever was assigned before.
        return result;
    }

    /**
     * Same flow as the map variant, but data is written as is under the JSON content type set by
     * setHttpURLConnection, and the error messages differ.
     */
    public static JSONObject doHttpPostReturnJsonObjects(Context context, String urlString, String data) {
        if (!isUrlCorrect(urlString)) {
            return null;
        }
        URL url = null;
        HttpURLConnection uRLConnection = null;
        InputStreamReader in = null;
        BufferedReader buffer = null;
        JSONObject result = null;

        try {
            StringBuilder sb = new StringBuilder();
            String line = "";
            url = new URL(urlString);
            uRLConnection = (HttpURLConnection) url.openConnection();
            setHttpURLConnection(uRLConnection);
            OutputStreamWriter writer = new OutputStreamWriter(uRLConnection.getOutputStream());
            writer.write(data);//要传的数据
            writer.flush();
            // The writer is closed before the status is read, so the finally block here only
            // closes the reader.
            writer.close();

            LogUtil.iT(urlString + ":", data);
            LogUtil.iT("uRLConnection.getResponseCode()", uRLConnection.getResponseCode());
            if (HttpURLConnection.HTTP_OK != uRLConnection.getResponseCode()) {
                result = new JSONObject();
                result.put("resultCode", -1);
                result.put("errMsg", "服务器异常");
                return result;
            }
            in = new InputStreamReader(uRLConnection.getInputStream());
            buffer = new BufferedReader(in, 2048);
            line = buffer.readLine();
            while (line != null) {
                sb.append(line);
                line = buffer.readLine();
            }
            result = new JSONObject(sb.toString());
            LogUtil.iT(urlString + ": responseJSON", result.toString());
            // disconnect runs only after a successful parse; the error paths return without it.
            uRLConnection.disconnect();
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
            try {
                result = new JSONObject();
                result.put("resultCode", -1);
                result.put("errMsg", "数据解析异常");
                return result;
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            CloseUtils.close(in);
            CloseUtils.close(buffer);
        }
        return result;
    }

    /**
     * The URL and body both come from the RequestBean; data must be non-null, as its getApiUrl is
     * called before any check.
     */
    public static JSONObject doHttpPostReturnJsonObject(Context context, RequestBean data) {
        if (!isUrlCorrect(data.getApiUrl())) {
            return null;
        }
        URL url = null;
        HttpURLConnection uRLConnection = null;
        InputStreamReader in = null;
        BufferedReader buffer = null;
        JSONObject result = null;
        String postData = null;
        try {
            StringBuilder sb = new StringBuilder();
            String line = "";
            url = new URL(data.getApiUrl());
            uRLConnection = (HttpURLConnection) url.openConnection();
            // Serialised once and reused for both the log line and the write.
            postData = data.toJson();
            setHttpURLConnection(uRLConnection);
            OutputStreamWriter writer = new OutputStreamWriter(uRLConnection.getOutputStream());
            LogUtil.iT(data.getApiUrl() + " 请求data:", postData);
            writer.write(postData);//要传的数据
            writer.flush();
            writer.close();
            LogUtil.iT("uRLConnection.getResponseCode()", uRLConnection.getResponseCode());
            if (HttpURLConnection.HTTP_OK != uRLConnection.getResponseCode()) {
                result = new JSONObject();
                result.put("resultCode", -1);
                String httpStrErr = "net err ;http ResponseCode:" + uRLConnection.getResponseCode();
                result.put("errMsg", httpStrErr);
                return result;
            }
            in = new InputStreamReader(uRLConnection.getInputStream());
            buffer = new BufferedReader(in, 2048);
            line = buffer.readLine();
            while (line != null) {
                sb.append(line);
                line = buffer.readLine();
            }
            result = new JSONObject(sb.toString());
            LogUtil.iT(data.getApiUrl() + " : responseJSON", result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
            try {
                result = new JSONObject();
                result.put("resultCode", -1);
                result.put("errMsg", "json data pase err");
                return result;
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            CloseUtils.close(in);
            CloseUtils.close(buffer);
        }
        return result;
    }


    /**
     * A prefix check only: any string starting with "http" passes here, and malformed ones fail
     * later as MalformedURLException, which the callers turn into null.
     */
    private static boolean isUrlCorrect(String url) {
        return url != null && url.startsWith("http");
    }
}
