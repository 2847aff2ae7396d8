/*
 * Connects the SDK's payment layer to Google Play in-app billing through IabHelper. initSDK reads
 * the config, starts the helper, and after a successful setup registers a purchase-update receiver
 * and an enter-game hook that queries unconsumed purchases. pay() requests a backend order,
 * parseOrderInfo launches the billing flow with "orderId;callBackUrl" as payload, and each
 * finished or pending purchase goes through sendPurchaseDataToServer, which posts the receipt on a
 * background thread with PayRunnable. After the server acknowledges, one-time items are consumed
 * and subscriptions report success, and each step re-queries inventory so pending purchases drain
 * one at a time. mParam, orderId, mHelper and iap_is_ok are shared by all these callbacks on the
 * singleton.
 */
package com.ck.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ck.sdk.adapter.CKSDKAdapter;
import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.bean.UserExtraData;
import com.ck.sdk.interfaces.ThirdPay;
import com.ck.sdk.plugin.CKPay;
import com.ck.sdk.plugin.CKUser;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.UniR;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.sdk.utils.net.HttpPostUtil;
import com.ck.sdk.utils.net.RequestParamUtil;
import com.example.android.trivialdrivesample.util.IabBroadcastReceiver;
import com.example.android.trivialdrivesample.util.IabException;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.example.android.trivialdrivesample.util.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton adapter reached through getInstance; every callback below reads and writes the same
 * instance fields.
 */
public class GooglePlaySDK extends CKSDKAdapter {

    private static GooglePlaySDK instance;
    static final String TAG = GooglePlaySDK.class.getSimpleName();
    /**
     * Computed once when the class loads, so CKSDK must already hold its host and params by then;
     * with no "DomainSuffix" the path ends in "/ck", e.g. host H gives "H/ck".
     */
    public static final String BASE_URL = CKSDK.getInstance().getOLHost() + "/"
            + (null == CKSDK.getInstance().getSDKParams().getString("DomainSuffix") ? "ck" : CKSDK.getInstance().getSDKParams().getString("DomainSuffix"));
    /**
     * The order currently in flight: set by pay(), given its order id in parseOrderInfo, and set
     * back to null right after success is reported so a later consume or server ack does not
     * report the same order twice.
     */
    private PayParams mParam;
    /**
     * Only the value 1 makes setup also fetch localized prices through callBackCurrency.
     */
    private int openCurrencyListener;
    /**
     * parseSDKParams overwrites this unconditionally, so a missing config value leaves it null and
     * pay() then fails with the configuration message.
     */
    private String PayCallBackVersion = "1.3.0";
    /**
     * Unlike PayCallBackVersion, this keeps "1.1.0" when the config has no value.
     */
    private String GetOrderVersion = "1.1.0";
    private static final String PaySDKName = "googleplay";
    static final String currencyNameKey = "currencyName";
    /**
     * Built in parseSDKParams; PayRunnable posts ordinary purchase receipts here.
     */
    String notifyUrl;
    /**
     * Receipts for SKUs whose id contains ".rew" go to this URL instead of notifyUrl.
     */
    String notifyUrlPoint = CKSDK.getInstance().getOLHost() + "/netpay/gp/callback/def";// 购点回调

    /**
     * Becomes true only inside a successful setup callback; pay, inventory queries, the enter-game
     * hook and dispose all check it first.
     */
    private boolean iap_is_ok = false;//是否允许这次下单
    /**
     * Static, so it outlives the instance's activity; onDestroy disposes it and sets it to null,
     * which the setup callback and onActivityResult check.
     */
    public static IabHelper mHelper;
    private Activity mActivity;
    BroadcastReceiver myBroadcastReceiver;

    // 进入游戏
    private boolean entergame;
    /**
     * Last data passed to the enter-game hook; the broadcast receiver requires it, and PayRunnable
     * copies its role, server and area into point-purchase requests.
     */
    private UserExtraData extraData;
    // 订阅循环到第几个了
    private int subIndex = 0;

    /**
     * Retry counter for callBackCurrency: 0 before the first attempt, 1 during its single retry,
     * reset to 0 on success or after the retry fails.
     */
    private int time = 0;

    // 服务端返回的计费点列表
    JSONArray payCodeArray;
    /**
     * Read from the "publicKey" param and handed to IabHelper when it is created.
     */
    private String base64EncodedPublicKey = "";
    /**
     * Failures are reported through onPayFail; successes of type "subs" first store the order id,
     * then every successful purchase is sent to the server.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            LogUtil.iT(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            if (result.isFailure()) {

                // Response -1030 additionally shows the google_service_err_tip string before the
                // failure is reported.
                if (result.getResponse() == -1030) {
                    if (mActivity != null) {
                        Toast.makeText(mActivity, UniR.getStringId(mActivity, "google_service_err_tip"), Toast.LENGTH_SHORT).show();
                    }
                }
                onPayFail("pay fail result.isFailure()");
                return;
            }

            if ("subs".equals(purchase.getItemType())) {
                // Stores orderId under "<CK user id>_<product id>", e.g. user 42 buying p1 gives
                // key "42_p1"; this reads mParam, which pay() set for this purchase.
                SPUtil.setString(mActivity, CKUser.getCKUserId() + "_" + mParam.getProductId(), orderId);
            }
            sendPurchaseDataToServer(purchase);
        }

    };

    /**
     * Last order id from parseOrderInfo, kept so a finished subscription can be stored against it.
     */
    private String orderId;
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            // A failed query is only logged; pending purchases wait for the next query.
            if (result.isFailure()) {
                LogUtil.iT(TAG, "Failed to query inventory: " + result.getMessage());
                return;
            }
            LogUtil.iT(TAG, "Query inventory finished. inventory.getAllPurchases() " + inventory.getAllPurchases());
            LogUtil.iT(TAG, "Query inventory was successful");
            if (inventory.getAllPurchases() != null && inventory.getAllPurchases().size() > 0) {
                for (int i = 0; i < inventory.getAllPurchases().size(); i++) {
                    Purchase purchase = inventory.getAllPurchases().get(i);
                    LogUtil.iT(TAG, "ITEM_TYPE_INAPP purchase:" + purchase);
                    if ("inapp".equals(purchase.getItemType())) {
                        sendPurchaseDataToServer(purchase);
                        return;
                    }
                }

                // Only reached when no "inapp" purchase remains, so the list holds subscriptions;
                // subIndex advances one per query. With subscriptions A and B, the first query
                // sends A (0 to 1), the query after its ack sends B (1 to 2), and a third sends
                // nothing.
                if (subIndex < inventory.getAllPurchases().size()) {
                    Purchase purchase = inventory.getAllPurchases().get(subIndex);
                    LogUtil.iT(TAG, "ITEM_TYPE_SUBS purchase:" + purchase);
                    subIndex++;
                    sendPurchaseDataToServer(purchase);
                }
            }

        }
    };

    /**
     * Private so getInstance is the only way to create the adapter.
     */
    private GooglePlaySDK() {

    }

    /**
     * Creates the instance on first call and returns the same one afterwards.
     */
    public static GooglePlaySDK getInstance() {
        if (instance == null) {
            instance = new GooglePlaySDK();
        }
        return instance;
    }

    /**
     * Copies config values into fields; must run before initChannelSDK because the helper is built
     * from base64EncodedPublicKey.
     */
    private void parseSDKParams(SDKParams params) {
        base64EncodedPublicKey = params.getString("publicKey");
        openCurrencyListener = params.getInt("openCurrencyListener");//检测是否打开获得货币方式
        String PayCallBackVersion1 = "PayCallBackVersion";
        PayCallBackVersion = params.getString(PayCallBackVersion1);
        String GetOrderVersion1 = "GetOrderVersion";
        String GetOrderVersion2 = params.getString(GetOrderVersion1);
        // Falls back to the current value when the param is absent.
        GetOrderVersion = GetOrderVersion2 == null ? GetOrderVersion : GetOrderVersion2;
        // E.g. host H and version "1.3.0" give "H/netpay/callback/googleplay/1.3.0/".
        notifyUrl = CKSDK.getInstance().getOLHost() + "/netpay/callback/googleplay/" + PayCallBackVersion + "/";
    }

    /**
     * Order matters: params first for the public key, then the activity callback so purchase
     * results reach the helper, then the billing setup.
     */
    public void initSDK(Activity context, SDKParams params) {
        mActivity = context;
        parseSDKParams(params);//传递初始化参数
        setActivityCallback();
        initChannelSDK(context);
    }

    /**
     * 其他服务初始化，如获取到结果回调
     *
     * @param context
     */
    private void initChannelSDK(Activity context) {
        // Uses mActivity, assigned just before in initSDK.
        mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
        //打开debug开关
        mHelper.enableDebugLogging(true);
        LogUtil.iT(TAG, "Starting setup.");
        // Setup completes asynchronously; everything inside the listener runs later, after
        // initChannelSDK has returned.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // 初始化失败
                    LogUtil.iT(TAG, "初始化google支付失败" + result);
                    return;
                }

                // onDestroy may have cleared the helper before setup finished, in which case
                // nothing is registered.
                if (mHelper == null) {
                    return;
                }
                iap_is_ok = true;
                LogUtil.iT(TAG, "初始化google支付成功");

                // Register for broadcast messages about updated purchases once IabHelper is set up.
                myBroadcastReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.IabBroadcastListener() {
                    @Override
                    public void receivedBroadcast() {
                        LogUtil.iT(TAG, "receivedBroadcast");
                        // Received a broadcast notification that the inventory of items has changed
                        if (entergame && extraData != null) {
                            // Purchase-update broadcasts trigger a query only after the game has
                            // been entered once.
                            queryInventoryAsync(false);
                        }

                    }
                });


                // Action broadcast by the Play Store app when purchases change.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                mActivity.registerReceiver(myBroadcastReceiver, broadcastFilter);

                // Price lookup runs only after setup, since it calls mHelper.queryInventory.
                if (openCurrencyListener == 1) {
                    callBackCurrency(context);//获取商品价格单位
                }

                // Registered only after a successful setup; the first entry queries pending
                // purchases, later entries just refresh extraData.
                CKUser.getInstance().setEnterGameListener(new CKUser.EnterGameListener() {
                    @Override
                    public void enterGame(UserExtraData extraData) {
                        if (iap_is_ok) {
                            GooglePlaySDK.this.extraData = extraData;
                            if (!entergame) {
                                entergame = true;
                                queryInventoryAsync(true);
                            } else {
                                LogUtil.iT(TAG, "非第一次进有游戏");

                            }
                        } else {
                            LogUtil.iT(TAG, "进入游戏，gp初始化失败");

                        }
                    }
                });
            }
        });
        // Reported right away, before the asynchronous setup finishes, so a successful init does
        // not mean billing is ready; pay() checks iap_is_ok instead.
        CKSDK.getInstance().onInitResult(new InitResult());
    }

    //业务逻辑
    private void onPointSuc() {
        // Point purchases skip onPaySuccess and notify the obtain-point listener instead, if one
        // is set.
        LogUtil.iT(TAG, "节分兑换完成 onPointSuc");
        if (CKPay.getInstance().getObtainPointListener() != null) {
            CKPay.getInstance().getObtainPointListener().obtainPoint();
        }

    }

    // 获取货币方式，失败时重试一次
    protected void callBackCurrency(final Context context) {
        // The currency listener must be set before init, otherwise the prices are never fetched.
        if (CKPay.getInstance().getCurrencyListener() == null) {
            LogUtil.iT(TAG, "CurrencyListener is null ,please setCurrencyListener");
            return;
        }

        RequestBean requestBean = new RequestBean();
        requestBean.addParam("idfa", CKSDK.getInstance().getAID());
        // The same payType value pay() passes when building the order request.
        requestBean.addParam("payType", 141);
        requestBean.addParam("isPayCode", 1);
        requestBean.setApiUrl(BASE_URL + "/online/app/init");
        // 取出想要的sku信息，转化成json 传递给cp
        LogUtil.iT(TAG, "开始获取初始化参数，url=" + requestBean.getApiUrl());
        // Runs off the calling thread because both the HTTP post and queryInventory block.
        new Thread() {
            @Override
            public void run() {
                JSONObject result = HttpPostUtil.doHttpPostReturnJsonObject(context, requestBean);
                // Success requires result.code == 0; a null response, a missing "result" or any
                // other code takes the retry branch.
                if (result != null && result.optJSONObject("result") != null && result.optJSONObject("result").optInt("code", -1) == 0) {
                    time = 0;
                    payCodeArray = result.optJSONArray("payCode");
                    List<String> payCodeList = new ArrayList<>();
                    List<String> payCodeSubsList = new ArrayList<>();
                    if (null != payCodeArray && payCodeArray.length() > 0) {
                        for (int i = 0; i < payCodeArray.length(); i++) {
                            // Entries with isSub 1 are queried as subscriptions, all others as
                            // one-time products.
                            int isSub = payCodeArray.optJSONObject(i).optInt("isSub", 0);
                            if (isSub == 1) {
                                payCodeSubsList.add(payCodeArray.optJSONObject(i).optString("payCode"));
                            } else {
                                payCodeList.add(payCodeArray.optJSONObject(i).optString("payCode"));
                            }

                        }
                    } else {
                        LogUtil.iT(TAG, "解析payCode 异常");
                        return;
                    }

                    try {
                        // Blocking query that also returns SKU details for both lists.
                        Inventory inventory = mHelper.queryInventory(true, payCodeList, payCodeSubsList);
                        if (inventory == null) {
                            LogUtil.iT(TAG, "Inventory 为空");
                            return;
                        } else {
                            Map<String, SkuDetails> map = inventory.getmSkuMap();
                            if (map.size() > 0) {
                                JSONObject responeJson = new JSONObject();
                                String code = null;
                                for (int i = 0; i < payCodeArray.length(); i++) {
                                    String payCode = payCodeArray.optJSONObject(i).optString("payCode");
                                    String produceId = payCodeArray.optJSONObject(i).optString("productid");
                                    if (map.get(payCode) != null) {
                                        SkuDetails details = map.get(payCode);
                                        // Prices arrive in micros, e.g. 1990000 becomes 1.99 and
                                        // is formatted "1.99"; Locale.ENGLISH keeps a dot as the
                                        // decimal separator.
                                        double price = details.getPriceAmountMicros() / 1000000D;
                                        String unitPrice = String.format(Locale.ENGLISH, "%.2f", price);
                                        if (!TextUtils.isEmpty(unitPrice)) {
                                            // Keyed by the backend productid, not by the Play pay
                                            // code.
                                            responeJson.put(produceId, String.format(Locale.ENGLISH, "%.2f", price));
                                            // The currency code ends up as that of the last priced
                                            // SKU.
                                            code = map.get(payCode).getPriceCurrencyCode();
                                        } else {
                                            LogUtil.iT(TAG, "本地化金额获取失败produceId=" + produceId);
                                        }
                                    }
                                }
                                // Sent only when every pay code got a price: with 3 pay codes and
                                // 2 priced, names() has length 2, so only the incomplete result is
                                // logged.
                                if (code != null && responeJson.names() != null && responeJson.names().length() == payCodeArray.length()) {
                                    CurrencyHashMap currencyHashMap = new CurrencyHashMap();
                                    // A symbol found in CurrencyHashMap replaces the currency
                                    // code; otherwise the raw code is sent.
                                    String currencySymbol = currencyHashMap.get(code);
                                    if (currencySymbol != null) {
                                        responeJson.put("code", currencySymbol);
                                    } else {
                                        responeJson.put("code", code);
                                    }
                                    LogUtil.iT(TAG, "货币单位查询响应to cp：" + responeJson.toString());
                                    CKPay.getInstance().onCurrencySuccess(responeJson);
                                } else {
                                    LogUtil.iT(TAG, "货币单位查询  不完整：responeJson = " + responeJson.toString());
                                    LogUtil.iT(TAG, "payCodeArray.length()= " + payCodeArray.length());
                                    if (responeJson.names() != null) {
                                        LogUtil.iT(TAG, "responeJson.names().length()=" + responeJson.names().length());
                                    }
                                }
                            } else {
                                LogUtil.iT(TAG, "SkuDetails map 对象为空 ");
                            }
                        }
                    } catch (IabException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    LogUtil.iT(TAG, "获取初始化参数失败");

                    // First failure: time goes 0 to 1 and the request reruns on a new thread; a
                    // second failure resets time to 0 and stops.
                    if (time < 1) {
                        time++;
                        callBackCurrency(context);
                    } else {
                        time = 0;
                    }
                }
            }

        }.start();
    }

    /**
     * Does nothing when setup failed or the helper is gone; if another async operation is running
     * the query is dropped and only logged.
     */
    private void queryInventoryAsync(boolean isInit) {
        LogUtil.iT(TAG, "查询未消耗 mHelper.queryInventoryAsync 方法");
        try {
            if (iap_is_ok && mHelper != null) {
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            LogUtil.iT(TAG, "Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * Keeps the params in mParam for the whole flow, then requests an order from the backend.
     */
    @Override
    public void pay(PayParams data) {
        LogUtil.iT(TAG, "id=" + data.getProductId() + ";price=" + data.getPrice() + ",currency:" + data.getCurrency());
        mParam = data;
        // Requires a successful setup, an activity and a live helper.
        if (iap_is_ok && mActivity != null && mHelper != null) {
        } else {
            LogUtil.iT(TAG, "初始化失败");
            onPayFail("初始化失败");
            return;
        }
        if (TextUtils.isEmpty(PayCallBackVersion)) {
            LogUtil.iT(TAG, "请配置PayCallBackVersion  ");
            onPayFail("初始化失败请配置PayCallBackVersion ");
            return;
        }
        // Built here rather than in initSDK because the request depends on the PayParams of this
        // purchase.
        RequestBean requesBean = RequestParamUtil.getPayRequesBeanBySdkName(PaySDKName, GetOrderVersion, 141, mParam);//googleplaysdk  依赖于 payparams，所以要放这儿，不能放在 initsdk
        // Rebuilt from the current PayCallBackVersion and added to the order request.
        String notifyUrl = CKSDK.getInstance().getOLHost() + "/netpay/callback/googleplay/" + PayCallBackVersion + "/";
        requesBean.addParam("notifyUrl", notifyUrl);
        String userId = (String) requesBean.getParam("userId");
        // A null user id or the value "un" stops the purchase with a toast and a failure.
        if (null == userId || "un".equals(userId)) {
            LogUtil.iT(TAG, "账号异常，请重新下单或者重启后再下单code100");
            Toast.makeText(mActivity, UniR.getStringId(mActivity, "userid_empty_tip"), Toast.LENGTH_LONG).show();
            onPayFail("账号读取失败");
        } else {
            new GetOrderHttpAsyncTask(mActivity, requesBean).execute(requesBean);
        }
    }

    /**
     * Handles the backend order: records orderId, attaches it to mParam and launches the Play
     * purchase for the returned payCode.
     */
    @Override
    public void parseOrderInfo(RequestBean chargeChannel, HashMap<String, String> result) {
        //正式下单决策

        String payCode = result.get("payCode");
        orderId = result.get("orderId");
        String callBackUrl = result.get("callBackUrl");
        // "1" means subscription, "0" a single purchase.
        String sub = result.get("sub");//1:订阅    0 ：单次购买
        if (mParam != null) {
            mParam.setOrderID(orderId);
        }
        if (TextUtils.isEmpty(payCode)) {
            LogUtil.iT(TAG, "服务端返回payCode 为空，请检查计费点是否配置");
            onPayFail("payCode is null");
            return;
        }
        // Payload is "orderId;callBackUrl", e.g. "A1;cb", which sendPurchaseDataToServer later
        // splits into two parts to choose the server notification.
        payGoogleBilling(payCode, sub, orderId + ";" + callBackUrl);

    }

    /**
     * Codes 3020 and 3021 show an AgeDialog for mParam, 3022 and 3023 an AgeTipDialog with one of
     * two fixed texts, and any other code goes to the adapter's default handling.
     */
    @Override
    protected void getOrderFail(RequestBean requestBean, int resultcode, String errormsg, Context context, ThirdPay.Callback thirdPayCallback) {
        switch (resultcode) {

            case 3020:
            case 3021:
                AgeDialog ageDialog = new AgeDialog(mActivity, mParam);
                ageDialog.show();
                break;
            case 3022:
            case 3023:
                String tipContent = null;
                if (resultcode == 3022) {
                    tipContent = "あなたの課金上限\n16歳未満   月額5000円まで";
                }
                // Reached for 3023, since only 3022 set a text above.
                if (tipContent == null) {
                    tipContent = "あなたの課金上限\n16歳以上20歳未満 月額20000円まで";
                }

                AgeTipDialog ageTipDialog = new AgeTipDialog(mActivity, tipContent);
                ageTipDialog.show();
                break;

            default:
                super.getOrderFail(requestBean, resultcode, errormsg, context, thirdPayCallback);
                break;
        }
    }

    /**
     * Reports a failure for the current mParam through the adapter.
     */
    public void onGooglePayFail(String msg) {
        super.onPayFail(mParam, msg);
    }

    /**
     * The helper uses this code to recognize its own result in handleActivityResult.
     */
    static final int RC_REQUEST = 10001; // arbitrary request code for the purchase dialog
    static final String GGPAY_SUBINTO = "Google_pay_sub_info";

    /**
     * A sub of "1" starts the subscription flow; any other value, including null, starts the
     * one-time purchase flow.
     */
    private void payGoogleBilling(String productId, String sub, String extraData) {
        LogUtil.iT(TAG, "sku" + productId + ",sub:" + sub);
        try {
            if ("1".equals(sub)) {
                mHelper.launchSubscriptionPurchaseFlow(mActivity, productId, RC_REQUEST, mPurchaseFinishedListener, extraData);
            } else {
                mHelper.launchPurchaseFlow(mActivity, productId, RC_REQUEST, mPurchaseFinishedListener, extraData);
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            // Only one helper operation may run at a time, so a purchase started during a query or
            // consume fails here.
            onPayFail("pay fail async operation in progress");
        }
    }

    /**
     * If another operation is running the exception is only printed and the purchase stays
     * unconsumed until a later inventory query sends it again.
     */
    private void consumeAsync(Purchase purchase) {
        LogUtil.iT(TAG, "开始去调用gp消耗方法consumeAsync");
        try {
            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    // Callback for when a consumption is finished
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            LogUtil.iT(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (result.isSuccess()) {
                LogUtil.iT(TAG, "成功消耗,可以发道具啦");
                // Point SKUs notify the point listener; every other SKU reports pay success, and
                // mParam is cleared so a later consume does not report the same order again. The
                // query that follows picks up the next pending purchase.
                if (purchase.getSku().contains(".rew")) {
                    onPointSuc();
                } else {
                    if (mParam != null) {
                        onPaySuccess(mParam);
                        mParam = null;
                    }
                }
                queryInventoryAsync(false);
            } else {
                // A failed consume leaves mParam set and starts no new query.
                onPayFail("消耗失败");
            }
        }
    };

    /**
     * Posts the purchase receipt and signature to the callback URL. A null response or a
     * resultCode of -1 triggers resend(); any other resultCode shuts the retry scheduler down.
     */
    class PayRunnable implements Runnable {
        /**
         * Server URL this runnable posts to: notifyUrl or notifyUrlPoint.
         */
        public String mCallBack;
        public Context mContext;
        HashMap<String, String> mRequestKeyMap;
        /**
         * With time starting at 1: the first failure raises time to 2 and retries after 2 seconds;
         * the second raises it to 3, which reaches this limit and shuts the scheduler down, so at
         * most two posts are made.
         */
        int totalSendTime = 3;
        /**
         * Each runnable owns its own scheduler, used only for retries.
         */
        private ScheduledExecutorService schedule = Executors
                .newScheduledThreadPool(Runtime.getRuntime().availableProcessors());
        private long time = 1;
        private JSONObject returnJson = null;
        Purchase mPurchase;

        public PayRunnable(String callBack, Context context, Purchase purchase) {
            mCallBack = callBack;
            mContext = context;
            mPurchase = purchase;
        }

        @Override
        public void run() {
            try {
                LogUtil.iT(TAG, "mCallBack " + mCallBack);

                JSONObject jsonObject = new JSONObject();
                // Saved user id; an empty value leaves point requests without the data block.
                String userId = SPUtil.getString(CKSDK.getInstance().getContext(), "USER_ID", "");
                // Point purchases with known enter-game data and a user id also send app, channel,
                // user, device and role details.
                if (mPurchase.getSku().contains(".rew") && extraData != null && !TextUtils.isEmpty(userId)) {
                    JSONObject data = new JSONObject();
                    data.put("ckAppId", CKSDK.getInstance().getCKAppID());
                    data.put("childCkAppId", CKSDK.getInstance().getSubCKAppId());
                    data.put("ckChannelId", CKSDK.getInstance().getCurrChannel());
                    data.put("userId", userId);
                    data.put("deviceId", CKSDK.getInstance().getAID());
                    data.put("roleId", extraData.getRoleID());
                    data.put("serverId", extraData.getServerID());
                    data.put("fromArea", extraData.getFromarea());
                    jsonObject.put("data", data);
                }
                // The receipt JSON and its signature are sent for every purchase.
                jsonObject.put("validation", mPurchase.getOriginalJson());
                jsonObject.put("sign", mPurchase.getSignature());

                LogUtil.iT(TAG, "jsonObject.toString() == " + jsonObject.toString());
                returnJson = HttpPostUtil.doHttpPostReturnJsonObjects(mContext, mCallBack, jsonObject.toString());
                LogUtil.iT(TAG, "returnJson：" + returnJson);
                if (returnJson != null) {
                    // A response without an int "resultCode" throws, which the catch below only
                    // prints, with no retry.
                    int resultCode = returnJson.getInt("resultCode");
                    // Any code other than -1 ends retries; only 0 continues the flow, other codes
                    // stop here.
                    if (resultCode != -1) {
                        this.schedule.shutdown();
                    }
                    if (resultCode == -1) {
                        this.resend();
                    } else if (resultCode == 0) {
                        LogUtil.iT(TAG, "通知服务器成功");
                        // Posted to the main looper so the helper calls and success callbacks run
                        // on the UI thread.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // One-time items are consumed and report success in the consume
                                // listener; subscriptions report success here and query for the
                                // next pending purchase.
                                if ("inapp".equals(mPurchase.getItemType())) {
                                    consumeAsync(mPurchase);
                                } else {
                                    if (mParam != null) {
                                        onPaySuccess(mParam);
                                        mParam = null;
                                    }
                                    queryInventoryAsync(false);
                                }
                            }
                        });
                    }
                } else {
                    // No response at all is retried the same way as resultCode -1.
                    this.resend();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reschedules this same runnable with a delay equal to the new time in seconds, until time
         * reaches totalSendTime.
         */
        private void resend() {
            System.out.println("time=" + this.time);
            ++this.time;
            Log.i("test", "间隔" + this.time + "秒在请求");
            if (this.time >= (long) this.totalSendTime) {
                this.schedule.shutdown();
                this.schedule = null;
            } else {
                this.schedule.schedule(this, this.time, TimeUnit.SECONDS);
            }

        }
    }

    /**
     * Routes a purchase: ".rew" SKUs go to the point URL, payloads with exactly two ";" parts go
     * to notifyUrl, and anything else is consumed at once without notifying the server.
     */
    private void sendPurchaseDataToServer(Purchase purchase) {
        Map map = new HashMap();
        boolean isPoint = purchase.getSku().contains(".rew");
        if (isPoint) {
            new Thread(new PayRunnable(this.notifyUrlPoint, mActivity, purchase)).start();
        } else {
            String developerPayload = purchase.getDeveloperPayload();
            String[] split = developerPayload.split(";");
            LogUtil.iT(TAG, "developerPayload " + split);
            // "A1;cb" splits into 2 parts and is posted; an empty payload splits into 1 part and
            // goes straight to consumeAsync.
            if (split.length == 2) {
                LogUtil.iT(TAG, "new PayRunnable ");
                new Thread(new PayRunnable(this.notifyUrl, mActivity, purchase)).start();
            } else {
                consumeAsync(purchase);
            }

        }
    }

    /**
     * Registers lifecycle hooks on CKSDK so purchase results reach the helper and the helper and
     * receiver are released on destroy.
     */
    private void setActivityCallback() {
        CKSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

                if (mHelper == null) {
                    return;
                }
                // Pass on the activity result to the helper for handling
                if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    // Results the helper did not claim fall through to the adapter's default
                    // handling.
                    super.onActivityResult(requestCode, resultCode, data);
                }

            }

            @Override
            public void onResume() {
                LogUtil.iT(TAG, "onResume");
            }

            @Override
            public void onPause() {
                LogUtil.iT(TAG, "onPause");
            }

            @Override
            public void onDestroy() {
                // Disposes only after a successful setup; resetting entergame lets the next init
                // query again on the first game entry.
                if (mHelper != null && iap_is_ok) {
                    try {
                        mHelper.dispose();
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                    mHelper = null;
                    entergame = false;
                }

                // The receiver exists only if setup succeeded, so it is unregistered only when it
                // was created.
                if (myBroadcastReceiver != null && mActivity != null) {
                    LogUtil.iT(TAG, "unregisterReceiver  myBroadcastReceiver");

                    mActivity.unregisterReceiver(myBroadcastReceiver);
                    myBroadcastReceiver = null;
                }

            }
        });
    }
}
