/*
 * Lets a signed-in user change their password. The confirm button checks the three fields in order
 * and checks the network. Then changePassword sends MD5 hashes of the old and new passwords with
 * the stored token. On a 2000 result the username and new password are written to preferences and
 * the saved account list is rebuilt. getUserList parses the stored string into the parallel users
 * and passwords lists, and saveUser writes it back with this user's password replaced or a new
 * entry added in front. getUserList must run before saveUser, because saveUser only sees what the
 * lists hold.
 */
package com.ck.sdk.account.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ck.sdk.account.bean.ResponseResult;
import com.ck.sdk.account.callback.GsonCallback;
import com.ck.sdk.account.http.ApiClient;
import com.ck.sdk.account.utils.AppUtil;
import com.ck.sdk.account.utils.MD5;
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.account.utils.SPAccountUtil;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class ModifyPasswordActivity extends BaseActivity {
    protected final static String TAG = ModifyPasswordActivity.class.getSimpleName();

    /**
     * Parallel lists: index i of passwords belongs to index i of users. getUserList fills both and
     * saveUser reads them.
     */
    private List<String> users = new ArrayList<String>();
    private List<String> passwords = new ArrayList<String>();

    /**
     * Declared here, this field hides BaseActivity's ProgressDialog, so the request callbacks
     * below show and dismiss a CustomDialog instead.
     */
    private CustomDialog progressDialog;
    private ImageView layoutBack;
    private TextView tvCkAccountUsername;
    private EditText etCkAccountPasswordOld;
    private EditText etCkAccountPasswordNew;
    private EditText et_change_determin_newpassword;
    private Button btnCkAccountConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getLayoutId(this, "activity_ck_account_change_password"));

        progressDialog = new CustomDialog(this);

        layoutBack = ((ImageView) findViewById(ResourceUtils.getId(this, "ivCkAccountClose")));
        tvCkAccountUsername = (TextView) findViewById(ResourceUtils.getId(this, "et_change_account"));
        etCkAccountPasswordOld = (EditText) findViewById(ResourceUtils.getId(this, "et_change_old_password"));
        etCkAccountPasswordNew = (EditText) findViewById(ResourceUtils.getId(this, "et_change_new_password"));
        et_change_determin_newpassword = (EditText) findViewById(ResourceUtils.getId(this, "et_change_determin_newpassword"));
        btnCkAccountConfirm = (Button) findViewById(ResourceUtils.getId(this, "bt_change_confirm"));

        etCkAccountPasswordNew.setTypeface(Typeface.SANS_SERIF);
        et_change_determin_newpassword.setTypeface(Typeface.SANS_SERIF);
        etCkAccountPasswordOld.setTypeface(Typeface.SANS_SERIF);

        tvCkAccountUsername.setText(SPAccountUtil.getUsername(this));

        layoutBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnCkAccountConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String oldPassword = etCkAccountPasswordOld.getText().toString();
                final String newPassword = etCkAccountPasswordNew.getText().toString();
                final String confirmPassword = et_change_determin_newpassword.getText().toString();
                // The checks run in this order and stop at the first failure: old empty, new
                // empty, confirm empty, new format, old equal to new, new different from confirm,
                // then network. An empty new password and an empty confirmation share one message.
                if (TextUtils.isEmpty(oldPassword)) {
                    int empty = ResourceUtils.getStringId(ModifyPasswordActivity.this, "ck_account_login_password_hint");
                    Toast.makeText(ModifyPasswordActivity.this, getString(empty), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(newPassword)) {
                    int empty = ResourceUtils.getStringId(ModifyPasswordActivity.this, "ck_account_modify_password_hint");
                    Toast.makeText(ModifyPasswordActivity.this, getString(empty), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(confirmPassword)) {
                    int empty = ResourceUtils.getStringId(ModifyPasswordActivity.this, "ck_account_modify_password_hint");
                    Toast.makeText(ModifyPasswordActivity.this, getString(empty), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only the new password is checked with AppUtil.checkPassword; the old one is sent
                // as typed.
                if (!AppUtil.checkPassword(newPassword)) {
                    int passwordForamtIncorrect = ResourceUtils.getStringId(ModifyPasswordActivity.this, "ck_account_modify_password_format_incorrect");
                    Toast.makeText(ModifyPasswordActivity.this, getString(passwordForamtIncorrect), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (oldPassword.equals(newPassword)) {
                    int same = ResourceUtils.getStringId(ModifyPasswordActivity.this, "ck_account_modify_password_old_new_same");
                    Toast.makeText(ModifyPasswordActivity.this, getString(same), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!newPassword.equals(confirmPassword)) {
                    String sameNewPasswords = getString(ResourceUtils.getStringId(ModifyPasswordActivity.this, "ck_account_same_new_passwords"));
                    Toast.makeText(ModifyPasswordActivity.this, sameNewPasswords, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (netWorkErrToast()){
                    return;
                }

                changePassword();
            }
        });
    }

    /**
     * 修改密码
     */
    private void changePassword() {
        // changePassword runs directly from the click handler, so reading the fields again gets
        // the values just checked.
        final String username = SPAccountUtil.getString(this, SPAccountUtil.getLoginUid(this), "");
        final String oldPassword = etCkAccountPasswordOld.getText().toString();
        final String newPassword = etCkAccountPasswordNew.getText().toString();

        String token = SPAccountUtil.getToken(this);
        // The old and new passwords are sent as MD5 hashes; the local copies saved below keep the
        // typed new password.
        ApiClient.changePassword(username, MD5.md5(oldPassword), MD5.md5(newPassword), token, new GsonCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.iT(TAG, "onError:" + e.toString());
                // A failed request only shows the network toast; nothing is stored.
                showNetWorkErrToast();
            }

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
            public void onResponse(ResponseResult response, int id) {
                // 2000 is the success code here, as in the bind-email screen. Any other code shows
                // ApiClient's message and keeps the screen open for another try.
                int code = response.result.code;
                if (code == 2000) {
                    int success = ResourceUtils.getStringId(ModifyPasswordActivity.this, "ck_account_center_modify_password_title_success");
                    LogUtil.iT(TAG, "username:" + username);

                    Toast.makeText(ModifyPasswordActivity.this, getString(success), Toast.LENGTH_SHORT).show();
                    // Without this load, saveUser would see empty lists and overwrite the stored
                    // list with only this account.
                    getUserList();
                    SPAccountUtil.setUsername(ModifyPasswordActivity.this, username);
                    SPAccountUtil.setPassword(ModifyPasswordActivity.this, newPassword);
                    saveUser(username, newPassword);
                    finish();
                } else {
                    String errorMsg = ApiClient.getErrorMsg(ModifyPasswordActivity.this, code);
                    Toast.makeText(ModifyPasswordActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取账号列表
     */
    private void getUserList() {
        // Entries look like "u1:p1;u2:p2;". Splitting on ";" drops the trailing empty piece, and
        // an empty preference gives one empty element that the colon check skips.
        String spTmp = SPAccountUtil.getString(this, "ckaccount_user_list", "");
        String[] usernameAndPasswords = spTmp.split(";");
        int length = usernameAndPasswords.length;
        LogUtil.iT(TAG, "length:" + length);
        for (int i = 0; i < length; i++) {
            if (usernameAndPasswords[i].contains(":")) {
                // The entry is split at the first colon, so a password may contain ':' but a
                // username may not; for example "u1:a:b" gives the name u1 and the password a:b.
                int colonIndex = usernameAndPasswords[i].indexOf(":");
                String uName = usernameAndPasswords[i].substring(0, colonIndex);
                String pWord = usernameAndPasswords[i].substring(colonIndex + 1, usernameAndPasswords[i].length());

                // If a name occurs twice, the first entry's password wins and later ones are
                // ignored. Names already in users from an earlier call are also not added again.
                boolean isSome = false;
                for (int j = 0; j < users.size(); j++) {
                    if (uName.equals(users.get(j))) {
                        isSome = true;
                        break;
                    }
                }
                if (!isSome) {
                    users.add(uName);
                    passwords.add(pWord);
                }
            }
        }
    }

    /**
     * 保存账号列表
     */
    private void saveUser(String username, String password) {
        // Rebuilds the stored string from the lists, keeping their order.
        boolean isUserExist = false;
        StringBuilder sb = new StringBuilder();
        if (!users.isEmpty()) {
            for (int i = 0; i < users.size(); i++) {
                // A matching name gets the new password in place; for example, users u1 and u2
                // with u2 saved as n gives "u1:p1;u2:n;".
                if (users.get(i).equals(username)) {
                    sb.append(users.get(i) + ":" + password + ";");
                    isUserExist = true;
                } else {
                    sb.append(users.get(i) + ":" + passwords.get(i) + ";");
                }
            }

            // An unknown user is put in front: saving u3 with z over u1 and u2 gives
            // "u3:z;u1:p1;u2:p2;".
            if (!isUserExist) {
                String spString = username + ":" + password + ";";
                SPAccountUtil.setString(this, "ckaccount_user_list", spString + sb.toString());
            } else {
                SPAccountUtil.setString(this, "ckaccount_user_list", sb.toString());
            }
        } else {
            // With no stored accounts, the list becomes just this one entry.
            String spString = username + ":" + password + ";";
            SPAccountUtil.setString(this, "ckaccount_user_list", spString);
        }
    }
}
