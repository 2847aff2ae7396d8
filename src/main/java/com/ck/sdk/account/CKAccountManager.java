/*
 * Handles account actions after login on one shared instance: logout, switching account, binding
 * and bind gifts. Logout branches on the locally stored bind state. A bound account is switched
 * out at once, while an unbound one first asks the server whether binding is forced and then shows
 * a tips dialog. Switching writes local flags that CKAccountCenter.login reads on its next run,
 * and it reports a code 3 result through CKAccountCenter's shared instance.
 */
package com.ck.sdk.account;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.ck.sdk.account.bean.ResponseResult;
import com.ck.sdk.account.callback.GsonCallback;
import com.ck.sdk.account.callback.UserResult;
import com.ck.sdk.account.http.ApiClient;
import com.ck.sdk.account.http.okhttp.callback.Callback;
import com.ck.sdk.account.thirdlogin.FBLoginSDKV2;
import com.ck.sdk.account.thirdlogin.GoogleLoginV2;
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.account.utils.SPAccountUtil;
import com.ck.sdk.account.widget.BindAccountDialog;
import com.ck.sdk.account.widget.BindAccountTipsDialog;
import com.ck.sdk.account.widget.SwitchAccountTipsDialog;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 功能：管理账号，主要用于登出、切换账号、绑定账号、绑定礼包
 *
 */
public class CKAccountManager {

    private static final String TAG = CKAccountManager.class.getSimpleName();
    private static CKAccountManager instance;
    /**
     * Holds the last server answer about forced binding. It starts true and is rewritten on each
     * reply that arrives.
     */
    private boolean isForcedBind = true;


    private CKAccountManager() {

    }

    public static CKAccountManager getInstance() {

        if (instance == null) {

            instance = new CKAccountManager();
        }

        return instance;
    }



    /**
     * 登出
     *
     * @param context
     */
    public void logout(Activity context) {

        // A bind state above 0 counts as bound; zero or a negative value takes the server query
        // path.
        if (SPAccountUtil.getBindState(context) > 0) {

            //切换帐号

            LogUtil.iT(TAG, "已绑定账号，切换账号");

            switchAccount(context);

        } else {

            //未绑定帐号登出，先查询是否强制绑定，再弹出提示
            isFordedBind(context);
        }
    }


    /**
     * 是否为强制绑定
     *
     * @param context
     */
    private void isFordedBind(Activity context) {

        String loginUid = SPAccountUtil.getLoginUid(context);

        ApiClient.isForcedBind(loginUid, new GsonCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network failure only a toast appears; no tips dialog is shown and the
                // logout goes no further.
                Toast.makeText(context, context.getString(ResourceUtils.getStringId(context, "ck_account_network_anomaly")), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(ResponseResult response, int id) {
                // A result value of 0 means binding is not forced; any other value, error codes
                // included, is treated as forced.
                if (response.result.a == 0) {

                    isForcedBind = false;

                } else {

                    isForcedBind = true;
                }
                SwitchAccountTipsDialog switchAccountTipsDialog = new SwitchAccountTipsDialog(context, isForcedBind);
                switchAccountTipsDialog.show();
            }


        });


    }

    /**
     * 切换帐号
     *
     * @param context
     */
    private void switchAccount(Activity context) {

        // Makes the next CKAccountCenter.login open the login dialog instead of reusing saved
        // credentials.
        SPUtil.setBoolean(context, "isLogoutSucc", true);
        /*退出第三方登录*/
        LogUtil.iT(TAG, "SPAccountUtil.getLoginType(context):" + SPAccountUtil.getLoginType(context));
        // Third-party logout failures are caught, so the bind state is still cleared and the
        // switch is still reported.
        try {
            GoogleLoginV2.getInstance(context).logout();
            FBLoginSDKV2.getInstance(context).logout();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.iT(TAG, "e：" + e.getMessage());

        }
        /*清空绑定状态*/
        SPAccountUtil.setBindState(context, 0);
        // Reads the uid-to-name entry that sendDataTocp writes; when it is empty, the stored token
        // is cleared after the callback.
        String username = SPAccountUtil.getString(context, SPAccountUtil.getLoginUid(context), "");
        String token = SPAccountUtil.getToken(context);
        LogUtil.iT(TAG, "token:" + (TextUtils.isEmpty(token) ? "" : "***"));

        final UserResult userResult = new UserResult();
        userResult.code = 3;//切换账号
        // Code 3 makes senduserCallback tell CKSDK of a logout and then an account switch.
        CKAccountCenter.getInstance().senduserCallback(userResult);

        if (TextUtils.isEmpty(username)) {
            SPAccountUtil.setToken(context, "");
            return;
        }
    }


    /**
     * 绑定账号
     */
    public void bindAccount(Activity context) {
        // isShowBindTips is one-shot: the tips dialog appears once and the flag is reset, so the
        // next call opens the bind dialog.
        if (SPUtil.getBoolean(context, "isShowBindTips", false)) {
            BindAccountTipsDialog bindAccountTipsDialog = new BindAccountTipsDialog(context);
            bindAccountTipsDialog.show();
            SPUtil.setBoolean(context, "isShowBindTips", false);
        } else {
            BindAccountDialog bindAccountDialog = new BindAccountDialog(context);
            bindAccountDialog.show();

            SubmitExtraDataUtil.submitOrSaveData(530);
        }


    }


    /**
     * 绑定礼包
     *
     * @param activity
     */
    public void bindGift(Activity activity) {

        //已绑定账号时才请求绑定礼包
        LogUtil.iT(TAG, "bindGift");
        // Unbound accounts send no request at all.
        if (SPAccountUtil.getBindState(activity) > 0) {
            ApiClient.bindGift(SPAccountUtil.getLoginUid(activity), new Callback<JSONObject>() {
                @Override
                public JSONObject parseNetworkResponse(Response response, int id) throws
                        Exception {
                    // The body is read once here and parsed as JSON, and a body that isn't JSON
                    // makes the JSONObject constructor throw.
                    String string = response.body().string();
                    LogUtil.iT(TAG, "string:" + string);
                    return new JSONObject(string);
                }

                // Errors are ignored and the reply is only logged, so nothing reaches the user
                // either way.
                @Override
                public void onError(Call call, Exception e, int id) {

                }

                @Override
                public void onResponse(JSONObject response, int id) {
                    LogUtil.iT(TAG, "response:" + response);


                }

            });
        }

    }

}
