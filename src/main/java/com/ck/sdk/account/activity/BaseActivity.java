/*
 * Gives the account screens a title-less window and a shared progress dialog. It also offers a
 * network check that shows a localized toast and tells callers to stop when no network is
 * available.
 */
package com.ck.sdk.account.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.utils.DeviceUtil;

public class BaseActivity extends Activity {
    protected ProgressDialog progressDialog;
    private String errorMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        progressDialog = new ProgressDialog(this);
    }

    /**
     * 网络错误提示
     */
    protected boolean netWorkErrToast() {
        // Returns true when offline so callers can return before starting a request.
        if (!DeviceUtil.isNetWorkAvailable(this)) {
            showNetWorkErrToast();
            return true;
        }
        return false;
    }

    protected void showNetWorkErrToast() {
        // The message is looked up once by resource name and cached for later toasts.
        if (errorMsg == null) {
            errorMsg = getString(ResourceUtils.getStringId(this, "ck_account_network_anomaly"));
        }
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }
}
