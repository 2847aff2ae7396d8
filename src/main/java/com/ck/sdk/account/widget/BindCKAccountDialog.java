/*
 * Binds the current login to a new own-platform username and password. onClick validates the typed
 * fields and the network before bind sends the uid, login token, username and MD5 of the password
 * to ApiClient.bindCKAccount. On result code 2000 the returned bind state and credentials are
 * stored, CKSDK is told the new state, the dialog closes and the BindAccountCallBack hears of the
 * success. Any other code, or a network error, shows a message and reports bindFail. The back
 * arrow closes this dialog and reopens BindAccountDialog.INSTANCE when one exists.
 */
package com.ck.sdk.account.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ck.sdk.CKSDK;
import com.ck.sdk.account.bean.ResponseResult;
import com.ck.sdk.account.callback.GsonCallback;
import com.ck.sdk.account.http.ApiClient;
import com.ck.sdk.account.thirdlogin.interfaces.BindAccountCallBack;
import com.ck.sdk.account.utils.AccountUtils;
import com.ck.sdk.account.utils.AppUtil;
import com.ck.sdk.account.utils.MD5;
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.account.utils.SPAccountUtil;
import com.ck.sdk.utils.LogUtil;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 绑定自有账号：设置账号名和密码
 */
public class BindCKAccountDialog extends BaseDialog implements View.OnClickListener {
    protected static final String TAG = BindCKAccountDialog.class.getSimpleName();
    private EditText et_bindck_username, et_bindck_password;
    private Button bt_bindck_confirm;
    private ImageView iv_bindck_back;
    /**
     * Optional; every use is null-checked, so with none set the dialog still binds but notifies no
     * one.
     */
    private BindAccountCallBack bindAccountCallBack;

    public BindCKAccountDialog(Activity context) {
        super(context);
    }

    public void setBindAccountCallBack(BindAccountCallBack bindAccountCallBack) {
        this.bindAccountCallBack = bindAccountCallBack;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(mContext, "dialog_ck_account_bind_ckaccount");
    }

    @Override
    protected void initView() {
        et_bindck_username = (EditText) rootView.findViewById(ResourceUtils.getId(mContext, "et_bindck_username"));
        et_bindck_password = (EditText) rootView.findViewById(ResourceUtils.getId(mContext, "et_bindck_password"));
        bt_bindck_confirm = (Button) rootView.findViewById(ResourceUtils.getId(mContext, "bt_bindck_confirm"));
        iv_bindck_back = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "iv_bindck_back"));
        bt_bindck_confirm.setOnClickListener(this);
        iv_bindck_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (viewID == ResourceUtils.getId(mContext, "iv_bindck_back")) {
            dismiss();
            if (BindAccountDialog.INSTANCE != null) {
                BindAccountDialog.INSTANCE.show();
            }
        } else if (viewID == ResourceUtils.getId(mContext, "bt_bindck_confirm")) {
            String username = et_bindck_username.getText().toString().trim();
            String password = et_bindck_password.getText().toString().trim();
            // Both fields are trimmed first, so input made only of spaces counts as empty.
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                toast(mContext.getString(ResourceUtils.getStringId(mContext, "ck_account_info_empty")));
                return;
            }
            // Format is checked before the network, so a bad password costs no request; only 6 to
            // 20 ASCII letters or digits pass, so "abc12" and "abc_123" are both rejected.
            if (!AppUtil.checkPassword(password)) {
                toast(mContext.getString(ResourceUtils.getStringId(mContext, "ck_account_modify_password_format_incorrect")));
                return;
            }
            if (netWorkErrToast()) {
                return;
            }
            bind(username, password);
        }
    }

    private void bind(final String username, final String password) {
        // Read before the request so that the first-bind flag reflects the state before binding: 0
        // gives true, while a login already bound to Facebook (2) gives false.
        final long oldBindState = SPAccountUtil.getBindState(mContext);
        ApiClient.bindCKAccount(SPAccountUtil.getLoginUid(mContext), SPAccountUtil.getLoginToken(mContext),
                username, MD5.md5(password), new GsonCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // progressDialog is shown in onBefore and dismissed in onAfter, bracketing
                        // the request.
                        progressDialog.show();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogUtil.iT(TAG, "onError:" + e);
                        showNetWorkErrToast();
                        bindFail();
                    }

                    @Override
                    public void onResponse(ResponseResult response, int id) {
                        int code = response.result.a;
                        if (code == 2000) {
                            // response.user.o is taken as the new bind-state mask and saved before
                            // any callback runs, so code reading SPAccountUtil from within those
                            // callbacks sees the new value.
                            SPAccountUtil.setBindState(mContext, response.user.o);
                            SPAccountUtil.setUsername(mContext, username);
                            SPAccountUtil.setPassword(mContext, password);
                            // Records the username in the account file, using the current uid as
                            // the key.
                            SPAccountUtil.setString(mContext, SPAccountUtil.getLoginUid(mContext), username);
                            AccountUtils.saveUsers(mContext, username, password);
                            CKSDK.getInstance().onBindResult(response.user.o);
                            dismiss();
                            if (bindAccountCallBack != null) {
                                bindAccountCallBack.bindSuccess(response.user.o, oldBindState == 0);
                            }
                        } else {
                            // Any code other than 2000 counts as failure; its message comes from
                            // ApiClient.getErrorMsg.
                            toast(ApiClient.getErrorMsg(mContext, code));
                            bindFail();
                        }
                    }
                });
    }

    private void bindFail() {
        if (bindAccountCallBack != null) {
            bindAccountCallBack.bindFail();
        }
    }

    private void toast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
