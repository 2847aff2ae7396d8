/*
 * Builds the account-center dialog from the dialog_ck_account_center layout. initView looks up
 * each view by name, shows the stored login uid and wires every button to onClick. onClick
 * compares the clicked id with ids resolved by name and then hands off to CKAccountCenter, starts
 * an activity, calls requestPermissionWrite for the screenshot, or closes. The bind and switch
 * actions dismiss this dialog before handing off, while the password and email actions leave it
 * open beneath the started activity.
 */
package com.ck.sdk.account.widget;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ck.sdk.account.CKAccountCenter;
import com.ck.sdk.account.activity.BindEmailActivity;
import com.ck.sdk.account.activity.ModifyPasswordActivity;
import com.ck.sdk.account.utils.AppUtil;
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.account.utils.SPAccountUtil;

/**
 * 账号中心：绑定账号、修改密码、绑定邮箱(自有账号)、切换账号、保存账号截图
 */
public class AccountCenterDialog extends BaseDialog implements View.OnClickListener {
    private TextView tv_center_uid, tv_center_bind, tv_center_modify_password, tv_center_bind_email,
            tv_center_switch, tv_center_screenshot;
    private ImageView iv_center_close;

    public AccountCenterDialog(Activity context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(mContext, "dialog_ck_account_center");
    }

    @Override
    protected void initView() {
        tv_center_uid = (TextView) rootView.findViewById(ResourceUtils.getId(mContext, "tv_center_uid"));
        tv_center_bind = (TextView) rootView.findViewById(ResourceUtils.getId(mContext, "tv_center_bind"));
        tv_center_modify_password = (TextView) rootView.findViewById(ResourceUtils.getId(mContext, "tv_center_modify_password"));
        tv_center_bind_email = (TextView) rootView.findViewById(ResourceUtils.getId(mContext, "tv_center_bind_email"));
        tv_center_switch = (TextView) rootView.findViewById(ResourceUtils.getId(mContext, "tv_center_switch"));
        tv_center_screenshot = (TextView) rootView.findViewById(ResourceUtils.getId(mContext, "tv_center_screenshot"));
        iv_center_close = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "iv_center_close"));

        // getLoginUid returns an empty string when no uid is stored, which shows as just "ID: ".
        tv_center_uid.setText("ID: " + SPAccountUtil.getLoginUid(mContext));
        // 修改密码和绑定邮箱只对自有账号
        int ckVisibility = AppUtil.isBindCK(SPAccountUtil.getBindState(mContext)) ? View.VISIBLE : View.GONE;
        // CK is bit 0, so a bind state of 2 (Facebook only) hides both items, while 3 shows them.
        tv_center_modify_password.setVisibility(ckVisibility);
        tv_center_bind_email.setVisibility(ckVisibility);

        tv_center_bind.setOnClickListener(this);
        tv_center_modify_password.setOnClickListener(this);
        tv_center_bind_email.setOnClickListener(this);
        tv_center_switch.setOnClickListener(this);
        tv_center_screenshot.setOnClickListener(this);
        iv_center_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        // Ids are looked up by name on each click, matching the names used in initView, so
        // renaming a view means changing both places.
        if (viewID == ResourceUtils.getId(mContext, "tv_center_bind")) {
            dismiss();
            CKAccountCenter.getInstance().bindAccount();
        } else if (viewID == ResourceUtils.getId(mContext, "tv_center_modify_password")) {
            mContext.startActivity(new Intent(mContext, ModifyPasswordActivity.class));
        } else if (viewID == ResourceUtils.getId(mContext, "tv_center_bind_email")) {
            mContext.startActivity(new Intent(mContext, BindEmailActivity.class));
        } else if (viewID == ResourceUtils.getId(mContext, "tv_center_switch")) {
            dismiss();
            // Switching account is done by logging out through CKAccountCenter; this dialog opens
            // no login screen itself.
            CKAccountCenter.getInstance().logout();
        } else if (viewID == ResourceUtils.getId(mContext, "tv_center_screenshot")) {
            // onClick takes no screenshot itself; it only calls the inherited
            // requestPermissionWrite.
            requestPermissionWrite();
        } else if (viewID == ResourceUtils.getId(mContext, "iv_center_close")) {
            dismiss();
        }
    }
}
