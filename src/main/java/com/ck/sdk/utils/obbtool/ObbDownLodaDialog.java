package com.ck.sdk.utils.obbtool;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

/**
 * The OBB download dialog: it cannot be cancelled, and subclasses supply the layout and wire its
 * views once contentView is inflated.
 */
public abstract class ObbDownLodaDialog extends Dialog {

    protected View contentView;

    public ObbDownLodaDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        contentView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        setContentView(contentView);
        initView();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();
}
