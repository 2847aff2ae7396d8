/*
 * Stand-in for the CK backend (the SDK's game server), for local runs and tests only: one small
 * HTTP server on 127.0.0.1 answering every path the SDK posts to, with answers computed from the
 * request and a little in-memory state. Start it with CKBackendServer.start(port) or run main().
 */
package com.ck.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CKBackendServer {

    public static final int DEFAULT_PORT = 18088;
    private static HttpServer server;
    private static final List<String[]> requests = Collections.synchronizedList(new ArrayList<String[]>());
    /** Subscription orders by user, answered by /ck/online/init/subOrder. */
    public static final List<JSONObject> subOrders = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Every event the SDK uploaded. */
    public static final List<JSONObject> events = Collections.synchronizedList(new ArrayList<JSONObject>());

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String body = read(exchange.getRequestBody());
                requests.add(new String[]{path, body});
                String answer, query = exchange.getRequestURI().getRawQuery();
                boolean get = "GET".equals(exchange.getRequestMethod());
                int status = 200;
                try {
                    answer = get ? page(path, parse(query == null ? "" : query)) : route(path, parse(body));
                } catch (Exception e) {
                    answer = "{\"resultCode\":-1,\"errMsg\":\"" + e + "\"}";
                    status = 500;
                }
                if (answer == null) {
                    answer = "{\"resultCode\":-1,\"errMsg\":\"no such path\"}";
                    status = 404;
                }
                byte[] bytes = answer.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", (get && status == 200 ? "text/html" : "application/json") + ";charset=UTF-8");
                exchange.sendResponseHeaders(status, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** {path, body} of every request received, oldest first. */
    public static List<String[]> requests() {
        synchronized (requests) {
            return new ArrayList<String[]>(requests);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }

    /** A JSON body as it is; a form body (a=1&b=2) as a JSON object of its fields. */
    static JSONObject parse(String body) throws Exception {
        String text = body.trim();
        if (text.startsWith("{")) {
            return new JSONObject(text);
        }
        JSONObject form = new JSONObject();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    static String route(String path, JSONObject req) throws Exception {
        // ---- core routes ----
        if ("/".equals(path)) {
            return "{\"resultCode\":0}";
        }
        if ("/app/init".equals(path)) {
            JSONObject client = req.optJSONObject("client");
            boolean known = client != null && client.optInt("appId") > 0;
            int on = known ? 1 : 0;
            JSONObject share = new JSONObject().put("facebookSwitch", on).put("lineSwitch", on)
                    .put("instagramSwitch", on).put("twitterSwitch", on);
            return new JSONObject().put("resultCode", known ? 0 : 1).put("id", req.optString("id"))
                    .put("data", new JSONObject().put("share", share)).toString();
        }
        if ("/event/upload".equals(path)) {
            JSONArray list = req.optJSONArray("events");
            JSONArray ids = new JSONArray();
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject event = list.getJSONObject(i);
                if (event.has("eventId") && event.has("localId")) {
                    events.add(event);
                    ids.put(event.getLong("localId"));
                }
            }
            return new JSONObject().put("resultCode", 0).put("ids", ids).toString();
        }
        if ("/ck/online/init/subOrder".equals(path)) {
            JSONArray data = new JSONArray();
            synchronized (subOrders) {
                for (JSONObject order : subOrders) {
                    if (order.optString("userId").equals(req.optString("userId"))) {
                        data.put(order);
                    }
                }
            }
            return new JSONObject().put("resultCode", 0).put("data", data).toString();
        }
        // ---- pay routes ----
        if (path.startsWith("/netpay/order/")) {
            // The order: payCode is the product id, a ".sub" product is a subscription. A ".limit"
            // product is sold only from 20: no age given -> 3020 (ask it), 1 (under 16) -> 3022,
            // 2 (16 to 19) -> 3023, 3 (20 and over) -> sold.
            String productId = req.optString("productId");
            int age = req.optInt("age");
            if (productId.contains(".limit") && age != 3) {
                int code = age == 1 ? 3022 : age == 2 ? 3023 : 3020;
                return new JSONObject().put("resultCode", code).put("errMsg", "age limit " + code).toString();
            }
            JSONObject order = new JSONObject().put("payCode", productId)
                    .put("orderId", "CK" + java.util.UUID.randomUUID().toString().replace("-", "").substring(0, 16))
                    .put("callBackUrl", req.optString("notifyUrl")).put("sub", productId.contains(".sub") ? "1" : "0");
            return new JSONObject().put("resultCode", 0).put("data", order).toString();
        }
        if ("/ck/online/app/init".equals(path) && req.optInt("isPayCode") == 1 && req.optInt("payType") == 141) {
            // The example game's Google Play products: store payCode -> the game's productid.
            JSONArray payCode = new JSONArray()
                    .put(new JSONObject().put("payCode", "com.ck.gem60").put("productid", "gem60").put("isSub", 0))
                    .put(new JSONObject().put("payCode", "com.ck.gem300").put("productid", "gem300").put("isSub", 0))
                    .put(new JSONObject().put("payCode", "com.ck.month.sub").put("productid", "month").put("isSub", 1));
            return new JSONObject().put("result", new JSONObject().put("code", 0)).put("payCode", payCode).toString();
        }
        if (path.startsWith("/netpay/callback/googleplay/") || "/netpay/gp/callback/def".equals(path)) {
            // The receipt is taken only when its validation shows a completed purchase.
            String validation = req.optString("validation");
            boolean paid = validation.startsWith("{") && new JSONObject(validation).optInt("purchaseState", -1) == 0;
            return new JSONObject().put("resultCode", paid ? 0 : -1).toString();
        }
        // ---- account routes ----
        if (path.startsWith("/account/")) {
            return AccountStore.route(path, req);
        }
        // ---- dialogs routes ----
        if ("/popup/getZ".equals(path)) {
            // A popup is configured for the example game only: app 1001, sub app 1.
            if ("1001".equals(req.optString("a")) && "1".equals(req.optString("b"))) {
                JSONObject popup = new JSONObject().put("popupId", 1).put("appId", req.optString("a"))
                        .put("channelId", req.optString("d"));
                return new JSONObject().put("code", 0).put("data", popup).toString();
            }
            return new JSONObject().put("code", 1).put("msg", "no popup").toString();
        }
        if ("/app/getActivity".equals(path)) {
            // Activities 101 and 102 run for app 1001 on channel 10; other apps/channels have none.
            JSONArray list = new JSONArray();
            if ("1001".equals(req.optString("ckAppId")) && "10".equals(req.optString("channelId"))) {
                for (String id : new String[]{"101", "102"}) {
                    String wanted = req.optString("activityId");
                    if (wanted.isEmpty() || wanted.equals(id)) {
                        list.put(new JSONObject().put("activityId", id).put("activityName", "Activity " + id)
                                .put("activityUrl", "http://127.0.0.1:" + DEFAULT_PORT + "/activity/" + id)
                                .put("styleId", "1"));
                    }
                }
            }
            return list.toString();
        }
        // ---- ads routes ----
        if ("/adConfig/adFrontEnd".equals(path)) {
            // The ad places of the asking app version, each with the ad network class that serves it.
            if (!req.has("versionCode")) {
                return new JSONObject().put("resultCode", 1).put("errMsg", "versionCode missing").toString();
            }
            String network = "com.ck.stub.ad.PlainVideoAdNetwork", v = "_v" + req.optInt("versionCode");
            JSONArray places = new JSONArray()
                    .put(new JSONObject().put("placeId", "reward" + v).put("type", 2).put("className", network))
                    .put(new JSONObject().put("placeId", "common" + v).put("type", 1).put("className", network));
            return new JSONObject().put("resultCode", 0).put("result", places).toString();
        }
        return null;
    }

    /** The pages the SDK's web dialogs load (GET): the forum popup (active_url) and an activity. */
    static String page(String path, JSONObject query) {
        String title;
        if ("/popup/page".equals(path)) {
            title = "Forum of app " + query.optString("AppId") + "-" + query.optString("AppChildId") + ", channel "
                    + query.optString("channelId") + ", language " + query.optString("langu");
        } else if (path.startsWith("/activity/")) {
            title = "Activity " + path.substring("/activity/".length()) + " for user " + query.optString("userId")
                    + ", role " + query.optString("roleId");
        } else {
            return null;
        }
        return "<html><body><h1>" + title.replace("&", "&amp;").replace("<", "&lt;") + "</h1></body></html>";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("CK backend stand-in listening on http://127.0.0.1:" + port);
    }
}
