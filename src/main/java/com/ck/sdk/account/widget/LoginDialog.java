/*
 * Logs in with an own-platform username and password. initView fills a hidden drop-down with the
 * usernames saved by AccountUtils, then prefills the fields with the last username stored in
 * SPAccountUtil and its saved password. On login the MD5 of the password goes to
 * ApiClient.switchAccount with type CK. On result 2000 the LOGOUTSUC flag is cleared, the
 * credentials are saved in both stores and the response is passed to CKAccountCenter.sendDataTocp.
 * Progress is reported through SubmitExtraDataUtil: 210 before the request, 212 on success and 214
 * on failure.
 */
package com.ck.sdk.account.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.ck.sdk.account.CKAccountCenter;
import com.ck.sdk.account.bean.ResponseResult;
import com.ck.sdk.account.callback.GsonCallback;
import com.ck.sdk.account.http.ApiClient;
import com.ck.sdk.account.thirdlogin.interfaces.ThirdPlatFromType;
import com.ck.sdk.account.utils.AccountUtils;
import com.ck.sdk.account.utils.MD5;
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.account.utils.SPAccountUtil;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 自有账号登录：账号、密码，可从保存过的账号里选
 */
public class LoginDialog extends BaseDialog implements View.OnClickListener {
    protected static final String TAG = LoginDialog.class.getSimpleName();
    private EditText et_login_username, et_login_password;
    private ImageView iv_login_more;
    private ListView lv_login_accounts;
    private Button bt_login;
    /**
     * Filled once in initView and shared by the adapter and the item-click handler, so a clicked
     * position indexes it directly.
     */
    private List<String> usernames = new ArrayList<String>();

    public LoginDialog(Activity context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtils.getLayoutId(mContext, "dialog_ck_account_login");
    }

    @Override
    protected void initView() {
        et_login_username = (EditText) rootView.findViewById(ResourceUtils.getId(mContext, "et_login_username"));
        et_login_password = (EditText) rootView.findViewById(ResourceUtils.getId(mContext, "et_login_password"));
        iv_login_more = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "iv_login_more"));
        lv_login_accounts = (ListView) rootView.findViewById(ResourceUtils.getId(mContext, "lv_login_accounts"));
        bt_login = (Button) rootView.findViewById(ResourceUtils.getId(mContext, "bt_login"));
        iv_login_more.setOnClickListener(this);
        bt_login.setOnClickListener(this);

        usernames.addAll(AccountUtils.getSpData(mContext).keySet());
        lv_login_accounts.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, usernames));
        lv_login_accounts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setAccount(usernames.get(position));
                lv_login_accounts.setVisibility(View.GONE);
            }
        });
        // The toggle is hidden when nothing is saved, because the list would be empty.
        iv_login_more.setVisibility(usernames.isEmpty() ? View.GONE : View.VISIBLE);
        // Prefills from the username stored on the last successful login, which also loads its
        // saved password through setAccount.
        setAccount(SPAccountUtil.getUsername(mContext));
    }

    private void setAccount(String username) {
        et_login_username.setText(username);
        // An empty username clears the password field instead of looking one up.
        et_login_password.setText(TextUtils.isEmpty(username) ? "" : AccountUtils.getPassWord(mContext, username));
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (viewID == ResourceUtils.getId(mContext, "iv_login_more")) {
            // Toggles the saved-account list; choosing an entry hides it again.
            lv_login_accounts.setVisibility(lv_login_accounts.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (viewID == ResourceUtils.getId(mContext, "bt_login")) {
            final String username = et_login_username.getText().toString().trim();
            final String password = et_login_password.getText().toString().trim();
            // Both fields are trimmed first, so whitespace-only input is rejected before any event
            // is reported or request is sent.
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
                Toast.makeText(mContext, mContext.getString(ResourceUtils.getStringId(mContext, "ck_account_info_empty")), Toast.LENGTH_SHORT).show();
                return;
            }
            if (netWorkErrToast()) {
                return;
            }
            login(username, password);
        }
    }

    private void login(final String username, final String password) {
        // Reported before the request is sent, so it is counted even when the request later fails.
        SubmitExtraDataUtil.submitOrSaveData(210);
        // The type is ThirdPlatFromType.CK.index, which is 1, and the third argument is an empty
        // string for this password login.
        ApiClient.switchAccount(username, ThirdPlatFromType.CK.index, "", MD5.md5(password), new GsonCallback() {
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
                // A network failure reports 214 with no result code; a server rejection below
                // reports 214 with the code as text.
                SubmitExtraDataUtil.submitOrSaveData(null, 214, null, null, "网络异常", null);
                showNetWorkErrToast();
            }

            @Override
            public void onResponse(ResponseResult response, int id) {
                int resultCode = response.result.a;
                if (resultCode == 2000) {
                    LogUtil.iT(TAG, "登录成功:" + username);
                    SubmitExtraDataUtil.submitOrSaveData(212);
                    SPUtil.setBoolean(mContext, SPUtil.LOGOUTSUC, false);
                    // AccountUtils keeps the list shown in the drop-down, while SPAccountUtil
                    // below keeps only the latest pair, which initView uses to prefill the fields.
                    AccountUtils.saveUsers(mContext, username, password);
                    CKAccountCenter.getInstance().sendDataTocp(response);
                    // 记住账号密码，下次启动直接登录
                    SPAccountUtil.setUsername(mContext, username);
                    SPAccountUtil.setPassword(mContext, password);
                } else {
                    // The same message that is shown to the user is also sent with the 214 report.
                    String error = ApiClient.getErrorMsg(mContext, resultCode);
                    SubmitExtraDataUtil.submitOrSaveData(null, 214, null, "" + resultCode, error, null);
                    Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
