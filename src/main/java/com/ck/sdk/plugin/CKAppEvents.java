/*
 * Forwards analytics events such as login, registration, payments and role creation to a plugin
 * obtained from PluginFactory, held by one shared instance. init must run first: it loads the
 * plugin and runs the plugin's init on the main thread. Until then, or if the factory yields null,
 * each forwarding method only logs and returns. getSubInfo separately fetches subscription orders
 * from the server and reports a payment success through the same path whenever a product's cached
 * order id changes.
 */
package com.ck.sdk.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.ck.sdk.CKSDK;
import com.ck.sdk.PayParams;
import com.ck.sdk.PluginFactory;
import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.bean.UserExtraData;
import com.ck.sdk.interfaces.IAppEvents;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.sdk.utils.net.HttpAsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CKAppEvents {

    private static final String TAG = "CKAppEvents";

    private IAppEvents appEventsPlugin;
    private static CKAppEvents instance = null;

    private CKAppEvents() {

    }

    public static CKAppEvents getInstance() {
        if (instance == null) {
            instance = new CKAppEvents();
        }
        return instance;
    }

    public void init() {
        appEventsPlugin = (IAppEvents) PluginFactory.getInstance()
                .initPlugin(7);
        if (isNullPlugin()) {
            return;
        }
        // Only the plugin's init is moved to the main thread; the forwarding methods call the
        // plugin on the caller's thread.
        CKSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                appEventsPlugin.init();
            }
        });

    }

    public void login(String accountId) {
        if (isNullPlugin()) {
            return;
        }
        appEventsPlugin.login(accountId);
    }

    public void register(String accountId) {
        if (isNullPlugin()) {
            return;
        }
        appEventsPlugin.register(accountId);
    }

    public void payStart(PayParams data) {
        if (isNullPlugin()) {
            return;
        }
        appEventsPlugin.payStart(data);
    }

    public void payFail(PayParams data) {
        if (isNullPlugin()) {
            return;
        }
        appEventsPlugin.payFail(data);
    }


    public void paySucess(PayParams data) {
        if (isNullPlugin()) {
            return;
        }
        appEventsPlugin.paySucess(data);
    }


    public void setEvent(String eventName) {
        if (isNullPlugin()) {
            return;
        }
        appEventsPlugin.setEvent(eventName);
    }

    public void setEvent(UserExtraData userExtraData) {
        if (isNullPlugin()) {
            return;
        }
        appEventsPlugin.setEvent(userExtraData);
    }

    public void createRole(UserExtraData extraData) {
        if (isNullPlugin()) {
            return;
        }
        appEventsPlugin.createRole(extraData);
    }


    public void tutorialCompleted(UserExtraData extraData) {
        if (isNullPlugin()) {
            return;
        }
        appEventsPlugin.tutorialCompleted(extraData);
    }

    public void toOLStore() {
        if (isNullPlugin()) {
            return;
        }
        appEventsPlugin.toOLStore();
    }

    /**
     * Guard used by every forwarding method; it logs each skipped call.
     */
    private boolean isNullPlugin() {
        if (appEventsPlugin == null) {
            LogUtil.iT(TAG, "CKAppEventsPlugin is null");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检测/设置订阅过的商品的订单Id，订阅过的商品消费一次就立马发次支付
     *
     * @param context
     */
    public void getSubInfo(Context context) {
        LogUtil.iT(TAG, "getSubInfo");
        RequestBean requestBean = new RequestBean();
        // The path segment is the DomainSuffix SDK parameter, or "ck" when it is null, giving host
        // + "/ck/online/init/subOrder".
        String BASE_URL=CKSDK.getInstance().getOLHost() + "/"+( CKSDK.getInstance().getSDKParams().getString("DomainSuffix")==null ? "ck" :CKSDK.getInstance().getSDKParams().getString("DomainSuffix"));
        requestBean.setApiUrl(BASE_URL + "/online/init/subOrder");
        // The request sends the current CK user id, but the cache below uses the userId returned
        // in each data item.
        requestBean.addParam("userId", CKUser.getCKUserId());
        LogUtil.iT(TAG, "url：" + BASE_URL + "/online/init/subOrder");
        HttpAsyncTask<JSONObject> httpAsyncTask = new HttpAsyncTask<JSONObject>(context) {
            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (result == null) {
                    return;
                }
                LogUtil.iT(TAG, "result：" + result);
                //状态码
                int code = result.optInt("resultCode", -1);
                // resultCode defaults to -1 when missing, so only an explicit 0 is processed; any
                // other code is dropped silently.
                if (code == 0) {
                    try {
                        JSONArray jsonArray = result.getJSONArray("data");
                        // A missing data array, productId or orderId throws JSONException, which
                        // ends the loop and skips the remaining items.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String productId = object.getString("productId");
                            String orderId = object.getString("orderId");
                            int price = object.optInt("price");
                            String userId = object.optString("userId");
                            // The cache key is userId_productId: userId u1 and product p1 give
                            // u1_p1, and a missing userId gives _p1.
                            String spOrderId = SPUtil.getString(mContext, userId + "_" + productId, "");
                            LogUtil.iT(TAG, "spOrderId：" + spOrderId);
                            if (TextUtils.isEmpty(spOrderId)) {
                                //第一次订阅，缓存orderId
                                SPUtil.setString(mContext, userId + "_" + productId, orderId);
                                LogUtil.iT(TAG, "SPUtil.setString:" + SPUtil.getString(mContext, userId + "_" + productId, orderId));
                            } else {
                                //判断订单Id是否一致
                                if (!spOrderId.equals(orderId)) {
                                    LogUtil.iT(TAG, "subs 新订单：" + spOrderId);
                                    SPUtil.setString(mContext, userId + "_" + productId, orderId);
                                    //新订单
                                    PayParams data = new PayParams();
                                    data.setPrice(price);
                                    data.setCurrency("CNY");
                                    // Goes through the singleton's guard, so nothing is reported
                                    // if the plugin was never loaded.
                                    CKAppEvents.getInstance().paySucess(data);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        httpAsyncTask.execute(requestBean);
    }

}
