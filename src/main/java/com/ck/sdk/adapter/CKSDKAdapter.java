package com.ck.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ck.sdk.CKSDK;
import com.ck.sdk.PayParams;
import com.ck.sdk.PayResult;
import com.ck.sdk.SDKParams;
import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.interfaces.ThirdPay;
import com.ck.sdk.plugin.CKAppEvents;
import com.ck.sdk.plugin.CKPay;
import com.ck.sdk.plugin.CKUser;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.UniR;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.sdk.utils.net.HttpAsyncTask;
import com.ck.sdk.utils.net.RequestParamUtil;
import com.ck.sdk.widget.SdkBaseDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Base of the pay plugins. A plugin builds the order request in pay(); GetOrderHttpAsyncTask
 * posts it and hands the server's order to parseOrderInfo, or its refusal to getOrderFail. The
 * plugin ends every pay with onPaySuccess or onPayFail, which report to the game.
 */
public abstract class CKSDKAdapter {

    private static final String TAG = CKSDKAdapter.class.getSimpleName();

    public void initSDK(Activity context, SDKParams params) {
    }

    public void pay(PayParams data) {
    }

    /**
     * The server placed the order. result holds payCode, orderId, callBackUrl and sub.
     */
    public void parseOrderInfo(RequestBean requestBean, HashMap<String, String> result) {
    }

    /**
     * The server refused the order: the player is shown its message and the pay fails.
     */
    protected void getOrderFail(RequestBean requestBean, int resultcode, String errormsg, Context context, ThirdPay.Callback thirdPayCallback) {
        LogUtil.iT(TAG, "getOrderFail code=" + resultcode + ",msg=" + errormsg);
        if (context != null) {
            Toast.makeText(context, errormsg, Toast.LENGTH_SHORT).show();
        }
        onPayFail(errormsg);
    }

    /**
     * Fails the pay the game started through CKPay.
     */
    public void onPayFail(String msg) {
        onPayFail(CKPay.getInstance().getPayParams(), msg);
    }

    public void onPayFail(PayParams data, String msg) {
        LogUtil.iT(TAG, "onPayFail " + msg);
        CKAppEvents.getInstance().payFail(data);
        // data is null when a purchase left over from an earlier session fails.
        CKSDK.getInstance().onPayResult(new PayResult(-1, msg, data == null ? null : data.getProductId(), data == null ? null : data.getOrderID()));
    }

    public void onPaySuccess(PayParams data) {
        LogUtil.iT(TAG, "onPaySuccess " + data.getProductId());
        CKAppEvents.getInstance().paySucess(data);
        CKSDK.getInstance().onPayResult(new PayResult(0, "pay success", data.getProductId(), data.getOrderID()));
    }

    /**
     * Posts the order request. The server answers {"resultCode":0,"data":{payCode, orderId,
     * callBackUrl, sub}}, or another resultCode with its errMsg.
     */
    public class GetOrderHttpAsyncTask extends HttpAsyncTask<JSONObject> {

        private RequestBean requestBean;

        public GetOrderHttpAsyncTask(Context context, RequestBean requestBean) {
            super(context);
            this.requestBean = requestBean;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            LogUtil.iT(TAG, "getOrder result:" + result);
            if (result == null) {
                getOrderFail(requestBean, -1, mContext.getString(UniR.getStringId(mContext, "ck_pay_net_err")), mContext, null);
                return;
            }
            int code = result.optInt("resultCode", -1);
            JSONObject data = result.optJSONObject("data");
            if (code != 0 || data == null) {
                getOrderFail(requestBean, code, result.optString("errMsg"), mContext, null);
                return;
            }
            HashMap<String, String> order = new HashMap<String, String>();
            order.put("payCode", data.optString("payCode"));
            order.put("orderId", data.optString("orderId"));
            order.put("callBackUrl", data.optString("callBackUrl"));
            order.put("sub", data.optString("sub"));
            parseOrderInfo(requestBean, order);
        }
    }

    /**
     * Asks the player's age (server codes 3020, 3021), saves it and places the order again.
     * Closing it fails the pay.
     */
    public class AgeDialog extends SdkBaseDialog {

        private PayParams payParams;

        public AgeDialog(Activity context, PayParams payParams) {
            super(context);
            this.payParams = payParams;
        }

        @Override
        protected int getLayoutId() {
            return UniR.getLayoutId(mContext, "ck_pay_age_dialog");
        }

        @Override
        protected void initView() {
            bindAge("bt_pay_age_under16", 1);
            bindAge("bt_pay_age_16to19", 2);
            bindAge("bt_pay_age_over20", 3);
            rootView.findViewById(UniR.getViewID(mContext, "bt_pay_age_close")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    onPayFail(payParams, "age not chosen");
                }
            });
        }

        private void bindAge(String viewName, final int age) {
            rootView.findViewById(UniR.getViewID(mContext, viewName)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    SPUtil.setInt(mContext, CKUser.getCKUserId() + "_" + RequestParamUtil.PAY_AGE, age);
                    pay(payParams);
                }
            });
        }
    }

    /**
     * Shows the player's spending limit (server codes 3022, 3023); the order was refused, so
     * closing it fails the pay.
     */
    public class AgeTipDialog extends SdkBaseDialog {

        private String tip;

        public AgeTipDialog(Activity context, String tip) {
            super(context);
            this.tip = tip;
        }

        @Override
        protected int getLayoutId() {
            return UniR.getLayoutId(mContext, "ck_pay_age_tip_dialog");
        }

        @Override
        protected void initView() {
            ((TextView) rootView.findViewById(UniR.getViewID(mContext, "tv_pay_age_tip"))).setText(tip);
            rootView.findViewById(UniR.getViewID(mContext, "bt_pay_age_tip_ok")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    onPayFail(tip);
                }
            });
        }
    }

    /**
     * ISO currency code -> the label players see, for the codes it holds.
     */
    public static class CurrencyHashMap extends HashMap<String, String> {

        public CurrencyHashMap() {
            put("JPY", "円");
            put("USD", "$");
            put("KRW", "원");
            put("TWD", "NT$");
        }
    }
}
