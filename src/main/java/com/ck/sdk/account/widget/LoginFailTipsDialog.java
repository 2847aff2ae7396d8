/*
 * Offers two choices after a guest token login fails. Each button first dismisses the dialog, then
 * calls loginTryAgain or backLogin on the listener set with setiLoginFailed. With no listener set,
 * both buttons only close the dialog.
 */
package com.ck.sdk.account.widget;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.ck.sdk.account.utils.ResourceUtils;

/**
 * 游客token登录失败：重试或回到登录框
 */
public class LoginFailTipsDialog extends BaseDialog {
    private Button bt_login_fail_again, bt_login_fail_back;
    /**
     * Null until setiLoginFailed is called, so both click handlers check it before use.
     */
    private ILoginFailed iLoginFailed;

    /**
     * Implemented by the caller. Exactly one method runs per button press, and only after the
     * dialog has been dismissed.
     */
    public interface ILoginFailed {
        void loginTryAgain();

        void backLogin();
    }

    public LoginFailTipsDialog(Activity context) {
        super(context);
    }

    public void setiLoginFailed(ILoginFailed iLoginFailed) {
        this.iLoginFailed = iLoginFailed;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(mContext, "dialog_ck_account_login_fail_tips");
    }

    @Override
    protected void initView() {
        bt_login_fail_again = (Button) rootView.findViewById(ResourceUtils.getId(mContext, "bt_login_fail_again"));
        bt_login_fail_back = (Button) rootView.findViewById(ResourceUtils.getId(mContext, "bt_login_fail_back"));
        bt_login_fail_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the listener runs, so anything the listener opens
                // appears once this dialog is gone.
                dismiss();
                if (iLoginFailed != null) {
                    iLoginFailed.loginTryAgain();
                }
            }
        });
        bt_login_fail_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (iLoginFailed != null) {
                    iLoginFailed.backLogin();
                }
            }
        });
    }
}
