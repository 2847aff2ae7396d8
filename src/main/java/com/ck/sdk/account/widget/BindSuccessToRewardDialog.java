/*
 * Shows the dialog_ck_account_bind_reward layout with one button that only dismisses it; it reads
 * and writes no stored state.
 */
package com.ck.sdk.account.widget;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.ck.sdk.account.utils.ResourceUtils;

/**
 * 首次绑定成功，告知绑定奖励
 */
public class BindSuccessToRewardDialog extends BaseDialog {
    private Button bt_reward_ok;

    public BindSuccessToRewardDialog(Activity context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(mContext, "dialog_ck_account_bind_reward");
    }

    @Override
    protected void initView() {
        bt_reward_ok = (Button) rootView.findViewById(ResourceUtils.getId(mContext, "bt_reward_ok"));
        // OK only closes the dialog; it sends no request and changes no stored value.
        bt_reward_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
