package com.ck.sdk.utils.net;

import com.ck.sdk.CKSDK;
import com.ck.sdk.PayParams;
import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.plugin.CKUser;
import com.ck.sdk.utils.files.SPUtil;

/**
 * Builds the requests the pay plugins send to the CK backend.
 */
public class RequestParamUtil {

    /**
     * Saved under "<CK user id>_payAge" once the player has chosen an age in AgeDialog:
     * 1 under 16, 2 from 16 to 19, 3 from 20.
     */
    public static final String PAY_AGE = "payAge";

    /**
     * The order request: <OL host>/netpay/order/<sdkName>/<version>/ with the player, the app and
     * the product. The chosen age goes along once the player has given one.
     */
    public static RequestBean getPayRequesBeanBySdkName(String sdkName, String version, int payType, PayParams data) {
        RequestBean requestBean = new RequestBean();
        requestBean.setApiUrl(CKSDK.getInstance().getOLHost() + "/netpay/order/" + sdkName + "/" + version + "/");
        String userId = CKUser.getCKUserId();
        requestBean.addParam("userId", userId);
        requestBean.addParam("ckAppId", CKSDK.getInstance().getCKAppID());
        requestBean.addParam("childCkAppId", CKSDK.getInstance().getSubCKAppId());
        requestBean.addParam("ckChannelId", CKSDK.getInstance().getCurrChannel());
        requestBean.addParam("deviceId", CKSDK.getInstance().getAID());
        requestBean.addParam("productId", data.getProductId());
        requestBean.addParam("productName", data.getProductName());
        requestBean.addParam("price", data.getPrice());
        requestBean.addParam("currency", data.getCurrency());
        requestBean.addParam("extension", data.getExtension());
        requestBean.addParam("payType", payType);
        requestBean.addParam("sdkName", sdkName);
        requestBean.addParam("version", version);
        int age = SPUtil.getInt(CKSDK.getInstance().getApplication(), userId + "_" + PAY_AGE, 0);
        if (age > 0) {
            requestBean.addParam("age", age);
        }
        return requestBean;
    }
}
