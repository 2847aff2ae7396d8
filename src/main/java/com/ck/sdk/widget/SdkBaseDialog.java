/*
 * Base dialog: subclasses supply a layout id through getLayoutId and set up views in initView.
 * onCreate inflates the layout into rootView, makes the dialog non-cancelable, sets rootView as
 * content and then calls initView, so rootView is ready inside initView. It also offers a network
 * check that shows a localized toast when offline.
 */
package com.ck.sdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.ck.sdk.utils.DeviceUtil;
import com.ck.sdk.utils.UniR;

public abstract class SdkBaseDialog extends Dialog {

    protected Context mContext;
    /**
     * Loaded on the first toast, then reused for later ones.
     */
    private String errorMsg;

    public SdkBaseDialog(Context context) {
        super(context, UniR.getStyleId(context, "Theme_Dialog_Custom"));
        this.mContext = context;
    }
    protected View rootView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Inflated with no parent, then passed to setContentView as the whole content view.
        rootView = LayoutInflater.from(mContext).inflate(getLayoutId(), null);
        setContentView(rootView);
        initView();
    }

    /**
     * Returns true after showing the toast when no network is available, so callers can stop with
     * a single if check.
     */
    protected boolean netWrokErrToast(){
        if (!DeviceUtil.isNetWorkAvailable(mContext)) {
            showNetWorkErrToast();
            return true;
        }
        return false;
    }

    protected void showNetWorkErrToast(){
        if (errorMsg == null) {
            errorMsg = mContext.getString(UniR.getStringId(mContext, "account_string_network_anomaly"));
        }
        Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

}
