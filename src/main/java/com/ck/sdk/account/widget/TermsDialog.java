/*
 * Shows the first-login terms with a single agree button. Pressing it dismisses the dialog and
 * then calls the listener set through setOnAgreeClickListener, passing this dialog.
 */
package com.ck.sdk.account.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.ck.sdk.account.utils.ResourceUtils;

/**
 * 首次登录的用户条款，同意后才注册
 */
public class TermsDialog extends BaseDialog {
    private Button bt_terms_agree;
    private OnAgreeClickListener onAgreeClickListener;

    public interface OnAgreeClickListener {
        /**
         * Receives the dialog that was agreed to, which is already dismissed by the time this
         * runs.
         */
        void onAgree(Dialog dialog);
    }

    public TermsDialog(Activity context) {
        super(context);
    }

    public void setOnAgreeClickListener(OnAgreeClickListener onAgreeClickListener) {
        this.onAgreeClickListener = onAgreeClickListener;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(mContext, "dialog_ck_account_terms");
    }

    @Override
    protected void initView() {
        bt_terms_agree = (Button) rootView.findViewById(ResourceUtils.getId(mContext, "bt_terms_agree"));
        bt_terms_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // With no listener set, agreeing only closes the dialog and nothing else follows.
                if (onAgreeClickListener != null) {
                    onAgreeClickListener.onAgree(TermsDialog.this);
                }
            }
        });
    }
}
