/*
 * Warns a player who switches away from an unbound account. In forced-bind mode the tip text
 * changes and the confirm button is hidden, leaving only bind and close. Otherwise, confirming
 * sets SPUtil's LOGOUTSUC flag and sends a UserResult with code 3 through CKAccountCenter. Every
 * click dismisses the dialog first, and the close icon does nothing more than that.
 */
package com.ck.sdk.account.widget;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ck.sdk.account.CKAccountCenter;
import com.ck.sdk.account.callback.UserResult;
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.utils.files.SPUtil;

/**
 * 未绑定账号切换时的提示：强制绑定时只能去绑定，否则也可直接切换(游客账号会丢失)
 */
public class SwitchAccountTipsDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Fixed at construction. initView reads it to pick the tip string and to decide whether the
     * confirm button is shown.
     */
    private boolean isForcedBind;
    private TextView tv_switch_tips;
    private Button bt_switch_bind, bt_switch_confirm;
    private ImageView iv_switch_close;

    public SwitchAccountTipsDialog(Activity context, boolean isForcedBind) {
        super(context);
        this.isForcedBind = isForcedBind;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(mContext, "dialog_ck_account_switch_tips");
    }

    @Override
    protected void initView() {
        tv_switch_tips = (TextView) rootView.findViewById(ResourceUtils.getId(mContext, "tv_switch_tips"));
        bt_switch_bind = (Button) rootView.findViewById(ResourceUtils.getId(mContext, "bt_switch_bind"));
        bt_switch_confirm = (Button) rootView.findViewById(ResourceUtils.getId(mContext, "bt_switch_confirm"));
        iv_switch_close = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "iv_switch_close"));
        tv_switch_tips.setText(ResourceUtils.getStringId(mContext,
                isForcedBind ? "ck_account_switch_forced_bind_tips" : "ck_account_switch_tips"));
        // Hiding confirm in forced-bind mode means the code-3 switch branch in onClick cannot be
        // reached from this dialog.
        bt_switch_confirm.setVisibility(isForcedBind ? View.GONE : View.VISIBLE);
        bt_switch_bind.setOnClickListener(this);
        bt_switch_confirm.setOnClickListener(this);
        iv_switch_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are matched against ResourceUtils lookups by name, the same way initView found the
        // views. A click on anything other than bind or confirm, such as the close icon, only
        // dismisses.
        int viewID = v.getId();
        dismiss();
        if (viewID == ResourceUtils.getId(mContext, "bt_switch_bind")) {
            CKAccountCenter.getInstance().bindAccount();
        } else if (viewID == ResourceUtils.getId(mContext, "bt_switch_confirm")) {
            //切换账号
            SPUtil.setBoolean(mContext, SPUtil.LOGOUTSUC, true);
            // The LOGOUTSUC flag is written before this result is built, so it is already stored
            // when senduserCallback runs.
            UserResult userResult = new UserResult();
            userResult.code = 3;
            CKAccountCenter.getInstance().senduserCallback(userResult);
        }
    }
}
