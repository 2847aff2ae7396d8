/*
 * Shows a prompt offering to bind the account. Cancel, the close icon and back call
 * iBindCallback.onFinish when it is set, then dismiss. OK instead dismisses without onFinish,
 * submits 530 and opens BindAccountDialog with the same callback, and that dialog calls onFinish
 * when it closes.
 */
package com.ck.sdk.account.widget;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ck.sdk.account.callback.IBindCallback;
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;

/**
 * 绑定提示弹窗
 */
public class BindAccountTipsDialog extends BaseDialog {
    private Button bt_bindtips_no,bt_bindtips_ok;
    private ImageView iv_bindtips_close;
    /**
     * Null when the one-argument constructor is used; dialogDismiss then only dismisses.
     */
    private IBindCallback iBindCallback;

    public BindAccountTipsDialog(Activity context) {
        super(context);
    }

    public BindAccountTipsDialog(Activity context, IBindCallback iBindCallback) {
        super(context);
        this.iBindCallback = iBindCallback;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(mContext, "dialog_ck_account_bind_account_tips");
    }

    @Override
    protected void initView() {
        bt_bindtips_no = (Button)rootView.findViewById(ResourceUtils.getId(mContext, "bt_bindtips_no"));
        bt_bindtips_ok = (Button)rootView.findViewById(ResourceUtils.getId(mContext, "bt_bindtips_ok"));
        iv_bindtips_close = (ImageView)rootView.findViewById(ResourceUtils.getId(mContext, "iv_bindtips_close"));

        bt_bindtips_no.setOnClickListener(new View.OnClickListener() {//取消
            @Override
            public void onClick(View v) {
                dialogDismiss();
            }
        });
        iv_bindtips_close.setOnClickListener(new View.OnClickListener() {//取消
            @Override
            public void onClick(View v) {
                dialogDismiss();
            }
        });
        bt_bindtips_ok.setOnClickListener(new View.OnClickListener() {//绑定账号
            @Override
            public void onClick(View v) {
                // onFinish is not called here because the callback passes to BindAccountDialog,
                // which calls it when that dialog closes.
                BindAccountTipsDialog.this.dismiss();
                SubmitExtraDataUtil.submitOrSaveData(530);//点击绑定
                BindAccountDialog bindAccountDialog = new BindAccountDialog(mContext, iBindCallback);
                bindAccountDialog.show();
            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back also fires onFinish, like the cancel and close buttons.
        dialogDismiss();
    }

    private void dialogDismiss() {
        if (iBindCallback!=null){
            iBindCallback.onFinish();
        }
        BindAccountTipsDialog.this.dismiss();
    }
}
