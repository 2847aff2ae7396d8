/*
 * Loads the pay plugin once at init; pay then records the params, logs a pay-start analytics event
 * and hands the payment to the plugin. The obtain-point and currency listeners are held here for
 * the game or plugin to set and read back. Currency results reported through onCurrencySuccess
 * reach the game's listener on the main thread. init must run before pay, otherwise every payment
 * is logged and dropped.
 */
package com.ck.sdk.plugin;

import com.ck.sdk.CKSDK;
import com.ck.sdk.PayParams;
import com.ck.sdk.PluginFactory;
import com.ck.sdk.adapter.CKSDKAdapter;
import com.ck.sdk.utils.LogUtil;

import org.json.JSONObject;

/**
 * Pay facade: hands the game's payments to the pay plugin (type 2) of the host's plugin list.
 */
public class CKPay {

    private static final String TAG = CKPay.class.getSimpleName();
    public static final int PLUGIN_TYPE = 2;
    private static CKPay instance;
    private CKSDKAdapter payPlugin;
    /**
     * Params of the most recent pay call; each pay overwrites it, so code reading it later sees
     * only the latest order.
     */
    private PayParams payParams;
    private ObtainPointListener obtainPointListener;
    private CurrencyListener currencyListener;

    public interface ObtainPointListener {
        void obtainPoint();
    }

    public interface CurrencyListener {
        /**
         * Local prices by product id, plus "code": the currency shown to players.
         */
        void onCurrencySuccess(JSONObject currency);
    }

    public static CKPay getInstance() {
        if (instance == null) {
            instance = new CKPay();
        }
        return instance;
    }

    public void init() {
        // Any result that is not a CKSDKAdapter, including null, leaves payPlugin null.
        Object plugin = PluginFactory.getInstance().initPlugin(PLUGIN_TYPE);
        if (plugin instanceof CKSDKAdapter) {
            payPlugin = (CKSDKAdapter) plugin;
            payPlugin.initSDK(CKSDK.getInstance().getContext(), CKSDK.getInstance().getSDKParams());
        } else {
            LogUtil.iT(TAG, "no pay plugin");
        }
    }

    public void pay(PayParams data) {
        if (payPlugin == null) {
            LogUtil.iT(TAG, "no pay plugin, pay ignored");
            return;
        }
        // Stored before the plugin runs so code calling getPayParams during the payment sees this
        // order; the start event is logged before the plugin call.
        setPayParams(data);
        CKAppEvents.getInstance().payStart(data);
        payPlugin.pay(data);
    }

    public PayParams getPayParams() {
        return payParams;
    }

    public void setPayParams(PayParams payParams) {
        this.payParams = payParams;
    }

    public ObtainPointListener getObtainPointListener() {
        return obtainPointListener;
    }

    public void setObtainPointListener(ObtainPointListener obtainPointListener) {
        this.obtainPointListener = obtainPointListener;
    }

    public CurrencyListener getCurrencyListener() {
        return currencyListener;
    }

    public void setCurrencyListener(CurrencyListener currencyListener) {
        this.currencyListener = currencyListener;
    }

    public void onCurrencySuccess(final JSONObject currency) {
        // The listener is read when the runnable runs on the main thread, so one set in between
        // still gets the call, and a null listener drops it.
        CKSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (currencyListener != null) {
                    currencyListener.onCurrencySuccess(currency);
                }
            }
        });
    }
}
