/*
 * Lets a signed-in user bind an email address. The send button checks the address format and the
 * network, asks the server for a code, then starts a countdown that keeps the button disabled. The
 * confirm button checks both fields and submits the email and code with the stored token. The
 * email field is shared by both handlers and re-read on each click. On a 2000 result the email is
 * stored locally, a broadcast announces the binding and the screen closes; other codes show a
 * message from ApiClient.getErrorMsg.
 */
package com.ck.sdk.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.account.utils.SPAccountUtil;
import com.ck.sdk.utils.LogUtil;

import okhttp3.Call;
import okhttp3.Request;

public class BindEmailActivity extends BaseActivity {
    protected final static String TAG = BindEmailActivity.class.getSimpleName();

    private ImageView layoutBack;

    private EditText tvCkAccountUsername;
    private EditText etCkAccountEmail;
    private EditText etCkAccountEmailCode;
    private TextView btnCkAccountSendEmail;
    private Button btnCkAccountConfirm;

    /**
     * Seconds left in the countdown; it is reset to 60 each time the countdown finishes, so the
     * next send starts fresh.
     */
    private int time = 60;
    private Handler handler = new Handler();
    /**
     * Last address read from the input; sendEmail and bindEmail send this value rather than
     * reading the field again.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtils.getLayoutId(this, "activity_ck_account_bind_email"));

        layoutBack = (ImageView) findViewById(ResourceUtils.getId(this, "ck_bindemail_close"));
        tvCkAccountUsername = (EditText) findViewById(ResourceUtils.getId(this, "tvCkAccountUsername"));
        etCkAccountEmail = (EditText) findViewById(ResourceUtils.getId(this, "etCkAccountEmail"));
        etCkAccountEmailCode = (EditText) findViewById(ResourceUtils.getId(this, "etCkAccountEmailCode"));
        btnCkAccountSendEmail = (TextView) findViewById(ResourceUtils.getId(this, "btnCkAccountSendEmail"));
        btnCkAccountConfirm = (Button) findViewById(ResourceUtils.getId(this, "btnCkAccountConfirm"));

        tvCkAccountUsername.setText(SPAccountUtil.getUsername(this));

        layoutBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnCkAccountSendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = etCkAccountEmail.getText().toString();
                if (!AppUtil.checkEmail(email)) {
                    int formatIncorrect = ResourceUtils.getStringId(BindEmailActivity.this, "ck_account_center_emial_format_incorrect");
                    Toast.makeText(BindEmailActivity.this, getString(formatIncorrect), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (netWorkErrToast()) {
                    return;
                }

                sendEmail();
            }
        });

        btnCkAccountConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = etCkAccountEmail.getText().toString();
                String emailCode = etCkAccountEmailCode.getText().toString();
                // The empty checks come first, so a blank email gets the empty-field message, not
                // the format message.
                if (TextUtils.isEmpty(email) || TextUtils.isEmpty(emailCode)) {
                    int infoEmpty = ResourceUtils.getStringId(BindEmailActivity.this, "ck_account_info_empty");
                    Toast.makeText(BindEmailActivity.this, getString(infoEmpty), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!AppUtil.checkEmail(email)) {
                    int formatIncorrect = ResourceUtils.getStringId(BindEmailActivity.this, "ck_account_center_emial_format_incorrect");
                    Toast.makeText(BindEmailActivity.this, getString(formatIncorrect), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (netWorkErrToast()) {
                    return;
                }
                bindEmail(emailCode);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending countdown tick so it cannot update the views of a destroyed activity.
        handler.removeCallbacks(timeRunnable);
    }

    /**
     * Each run takes one second off time. The first run happens at once when sendEmail posts it,
     * so the button shows 59 right away, then 58, 57 and so on once a second. On the tick where
     * time reaches 0 it restores the original label, re-enables the button and stops reposting.
     */
    private Runnable timeRunnable = new Runnable() {

        @Override
        public void run() {
            time--;
            if (time == 0) {
                time = 60;
                int getCode = ResourceUtils.getStringId(BindEmailActivity.this, "ck_account_get_Verification_code");
                btnCkAccountSendEmail.setText(getString(getCode));
                btnCkAccountSendEmail.setEnabled(true);
            } else {
                int getCodeAgain = ResourceUtils.getStringId(BindEmailActivity.this, "ck_account_get_Verification_code_again");
                // The remaining seconds are put in front of the resend label, for example 42
                // followed by the localized text.
                btnCkAccountSendEmail.setText(time + getString(getCodeAgain));
                btnCkAccountSendEmail.setEnabled(false);
                handler.postDelayed(timeRunnable, 1000);
            }
        }
    };

    /**
     * 发送邮件
     */
    private void sendEmail() {
        // Disabled before the request so repeated taps cannot ask for several codes. Every failure
        // path below turns it back on, while success leaves it off for the countdown.
        btnCkAccountSendEmail.setEnabled(false);
        ApiClient.sendEmail(email, new GsonCallback() {
            @Override
            public void onResponse(ResponseResult response, int id) {
                int code = response.result.code;
                if (code == 2000) {
                    // Code 2000 is treated as success; posting starts the countdown through the
                    // activity's handler.
                    handler.post(timeRunnable);
                } else {
                    String errorMsg = ApiClient.getErrorMsg(BindEmailActivity.this, code);
                    btnCkAccountSendEmail.setEnabled(true);
                    Toast.makeText(BindEmailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                btnCkAccountSendEmail.setEnabled(true);
            }
        });
    }

    /**
     * 绑定邮件
     */
    private void bindEmail(String emailCode) {
        // The username is read from preferences using the login uid as the key, with an empty
        // string as the fallback.
        final String username = SPAccountUtil.getString(this, SPAccountUtil.getLoginUid(this), "");
        String token = SPAccountUtil.getToken(this);

        ApiClient.bindEmail(username, token, email, emailCode, new GsonCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.iT(TAG, "onError" + e.toString());
                // Request failures are reported with the shared network message from BaseActivity.
                showNetWorkErrToast();
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The dialog stays up for the length of the request and is dismissed in onAfter.
                progressDialog.show();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(ResponseResult response, int id) {
                int code = response.result.code;
                if (code == 2000) {
                    // Saved only after a 2000 result, so a rejected code leaves the stored email
                    // unchanged.
                    SPAccountUtil.setEmail(BindEmailActivity.this, email);

                    int bindSuccess = ResourceUtils.getStringId(BindEmailActivity.this, "ck_account_center_bind_emial_success");
                    Toast.makeText(BindEmailActivity.this, getString(bindSuccess), Toast.LENGTH_SHORT).show();

                    // 发送广播，通知绑定CK号成功
                    Intent intnet = new Intent("com.ck.android.bindck");
                    sendBroadcast(intnet);

                    finish();
                } else {
                    // Other codes are turned into a user message, and the screen stays open so the
                    // user can try again.
                    String errorMsg = ApiClient.getErrorMsg(BindEmailActivity.this, code);
                    Toast.makeText(BindEmailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
