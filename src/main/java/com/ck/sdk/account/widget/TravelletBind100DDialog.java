/*
 * Binds a 100D member number and password to the logged-in account. Back hides this dialog and
 * shows BindAccountDialog.INSTANCE again; close hides both and calls IBindCallback.onFinish.
 * Confirm requires both fields to be filled and the network check to pass, then posts the uid, the
 * token, the member number and the MD5 of the password through ApiClient, with a progress dialog
 * shown during the request. Result 2000 saves the returned user value as the bind state, saves the
 * member number, and notifies CKSDK and the BindAccountCallBack; any other result, or a network
 * error, reports bindFail.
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
import com.ck.sdk.account.callback.IBindCallback;
import com.ck.sdk.account.http.ApiClient;
import com.ck.sdk.account.thirdlogin.interfaces.BindAccountCallBack;
import com.ck.sdk.account.utils.MD5;
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.account.utils.SPAccountUtil;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.files.SPUtil;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 绑定100D账号：会员号和密码。返回回到绑定框，关闭结束整个绑定流程
 */
public class TravelletBind100DDialog extends BaseDialog implements View.OnClickListener {
    protected static final String TAG = TravelletBind100DDialog.class.getSimpleName();
    private EditText et_100d_member_no, et_100d_password;
    private Button bt_100d_confirm;
    private ImageView iv_100d_back, iv_100d_close;
    /**
     * Given in the constructor. Only the close button uses it, to end the whole bind flow.
     */
    private IBindCallback iBindCallback;
    /**
     * Optional, set with setBindAccountCallBack. It hears the success or failure of the request,
     * but not back or close.
     */
    private BindAccountCallBack bindAccountCallBack;

    public TravelletBind100DDialog(Activity context, IBindCallback iBindCallback) {
        super(context);
        this.iBindCallback = iBindCallback;
    }

    public void setBindAccountCallBack(BindAccountCallBack bindAccountCallBack) {
        this.bindAccountCallBack = bindAccountCallBack;
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(mContext, "dialog_ck_account_bind_100d");
    }

    @Override
    protected void initView() {
        et_100d_member_no = (EditText) rootView.findViewById(ResourceUtils.getId(mContext, "et_100d_member_no"));
        et_100d_password = (EditText) rootView.findViewById(ResourceUtils.getId(mContext, "et_100d_password"));
        bt_100d_confirm = (Button) rootView.findViewById(ResourceUtils.getId(mContext, "bt_100d_confirm"));
        iv_100d_back = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "iv_100d_back"));
        iv_100d_close = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "iv_100d_close"));
        bt_100d_confirm.setOnClickListener(this);
        iv_100d_back.setOnClickListener(this);
        iv_100d_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (viewID == ResourceUtils.getId(mContext, "iv_100d_back")) {
            dismiss();
            // BindAccountDialog.INSTANCE is a static reference that may be null, so both back and
            // close check it before use.
            if (BindAccountDialog.INSTANCE != null) {
                BindAccountDialog.INSTANCE.show();
            }
        } else if (viewID == ResourceUtils.getId(mContext, "iv_100d_close")) {
            dismiss();
            if (BindAccountDialog.INSTANCE != null) {
                BindAccountDialog.INSTANCE.dismiss();
            }
            if (iBindCallback != null) {
                iBindCallback.onFinish();
            }
        } else if (viewID == ResourceUtils.getId(mContext, "bt_100d_confirm")) {
            // Both fields are trimmed, so input made only of spaces counts as empty: it shows
            // ck_account_info_empty and sends no request.
            String memberNo = et_100d_member_no.getText().toString().trim();
            String password = et_100d_password.getText().toString().trim();
            if (TextUtils.isEmpty(memberNo) || TextUtils.isEmpty(password)) {
                Toast.makeText(mContext, mContext.getString(ResourceUtils.getStringId(mContext, "ck_account_info_empty")), Toast.LENGTH_SHORT).show();
                return;
            }
            // When netWorkErrToast returns true, the click ends here without a request.
            if (netWorkErrToast()) {
                return;
            }
            bind(memberNo, password);
        }
    }

    private void bind(final String memberNo, String password) {
        // Read before the request, so bindSuccess can be told whether the stored bind state was 0
        // before this bind.
        final long oldBindState = SPAccountUtil.getBindState(mContext);
        ApiClient.bind100DAccount(SPAccountUtil.getLoginUid(mContext), SPAccountUtil.getLoginToken(mContext),
                memberNo, MD5.md5(password), new GsonCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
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
                        // A failed call shows the network toast and reports bindFail, and the
                        // dialog stays open for another try.
                        showNetWorkErrToast();
                        bindFail();
                    }

                    @Override
                    public void onResponse(ResponseResult response, int id) {
                        int code = response.result.a;
                        // Only result code 2000 counts as success, and only then is this dialog
                        // dismissed.
                        if (code == 2000) {
                            SPAccountUtil.setBindState(mContext, response.user.o);
                            // 登录时用会员号登录
                            SPUtil.setString(mContext, "ravelletLoginId", memberNo);
                            CKSDK.getInstance().onBindResult(response.user.o);
                            dismiss();
                            if (bindAccountCallBack != null) {
                                // The second argument is true when the bind state read before the
                                // request was 0, and false for any other earlier value.
                                bindAccountCallBack.bindSuccess(response.user.o, oldBindState == 0);
                            }
                        } else {
                            // Any other code shows ApiClient's message for that code and leaves
                            // the dialog open so the player can correct the input.
                            Toast.makeText(mContext, ApiClient.getErrorMsg(mContext, code), Toast.LENGTH_SHORT).show();
                            bindFail();
                        }
                    }
                });
    }

    /**
     * Shared by network errors and refused binds. Does nothing if no BindAccountCallBack was set.
     */
    private void bindFail() {
        if (bindAccountCallBack != null) {
            bindAccountCallBack.bindFail();
        }
    }
}
