/*
 * Drives the SDK login flow: login picks one sign-in path from values saved in shared preferences
 * and sends the matching ApiClient request. The paths are a logout flag, a saved uid/token pair, a
 * saved member id, a saved username and password, or agreement to the terms for auto-registration.
 * Two GsonCallback fields receive the replies and show the progress dialog around each request. On
 * success both go through sendDataTocp, which saves the session, may show a bind prompt, and then
 * reports through senduserCallback to CKSDK and the caller's UserCallback. Failures go to
 * loginFailTips, which offers a token retry or the login dialog. init must run before login,
 * because the activity and progress dialog it sets are used everywhere.
 */
package com.ck.sdk.account;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.ck.sdk.CKSDK;
import com.ck.sdk.LoginResult;
import com.ck.sdk.account.bean.InitParam;
import com.ck.sdk.account.bean.ResponseResult;
import com.ck.sdk.account.callback.GsonCallback;
import com.ck.sdk.account.callback.IBindCallback;
import com.ck.sdk.account.callback.UserCallback;
import com.ck.sdk.account.callback.UserResult;
import com.ck.sdk.account.http.ApiClient;
import com.ck.sdk.account.thirdlogin.TwitterLoginSDK;
import com.ck.sdk.account.thirdlogin.interfaces.ThirdPlatFromType;
import com.ck.sdk.account.utils.AccountVersion;
import com.ck.sdk.account.utils.AppUtil;
import com.ck.sdk.account.utils.MD5;
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.account.utils.SPAccountUtil;
import com.ck.sdk.account.widget.AccountCenterDialog;
import com.ck.sdk.account.widget.BindAccountTipsDialog;
import com.ck.sdk.account.widget.LoginDialog;
import com.ck.sdk.account.widget.LoginFailTipsDialog;
import com.ck.sdk.account.widget.TermsDialog;
import com.ck.sdk.plugin.CKAppEvents;
import com.ck.sdk.utils.DeviceUtil;
import com.ck.sdk.utils.GameState;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.UniR;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;
import com.ck.sdk.widget.CustomDialog;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Used through getInstance as one shared object, so the pending callback and the login flags stay
 * on it between a request and its reply.
 */
public class CKAccountCenter {

    protected static final String TAG = CKAccountCenter.class.getSimpleName();

    private static CKAccountCenter instance;
    private Activity mActivity;
    private UserCallback userCallback;
    private InitParam initParam;
    public LoginDialog loginDailog;
    private String currentUsername;
    private String currentPassword;
    private CustomDialog progressDialog;
    /**
     * Set when the current request is a saved uid/token login. loginFailTips reads it to decide
     * whether to offer a retry, and only a successful gsonCallback reply clears it.
     */
    private boolean isUidTokenLogin = false;

    private CKAccountCenter() {

    }

    /**
     * Marks that the pending gsonCallback reply comes from auto-registration, so the register
     * event fires once on success and the flag is then cleared.
     */
    private boolean isregister = false;


    /**
     * Sets only initParam; mActivity, progressDialog and the callback stay unset, and the shared
     * instance is not touched.
     */
    public CKAccountCenter(InitParam param) {
        this.initParam = param;
    }

    /**
     * Lazily creates the shared instance with the private constructor, so initParam stays null
     * until init runs or getInitParam builds it from the SDK params.
     */
    public static CKAccountCenter getInstance() {
        if (instance == null) {
            instance = new CKAccountCenter();
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param activity
     * @param param
     */
    public void init(final Activity activity, InitParam param) {
        this.mActivity = activity;
        this.initParam = param;
        // The Twitter SDK is set up only when the flag equals 1; any other value skips it.
        if (param.getOpenTwitterLogin() == 1) {
            TwitterLoginSDK.getInstance(CKSDK.getInstance().getApplication());
        }

        //设置sdk账号版本号
        GameState.sdkVersionAccount = AccountVersion.SDK_VERSION;

        // The callbacks check progressDialog for null, so a request sent before init runs without
        // a spinner.
        progressDialog = new CustomDialog(mActivity, UniR.getStyleId("CustomDialog"));
    }

    /**
     * 登录
     *
     * @param userCallback
     */
    public void login(UserCallback userCallback) {
        // Stored before any check, so senduserCallback can report to it later, even from dialogs
        // opened here.
        this.userCallback = userCallback;

        LogUtil.iT(TAG, "login");
        boolean network = DeviceUtil.isNetWorkAvailable(mActivity);
        // Without a network nothing is sent and the callback is never invoked; the user only sees
        // a toast.
        if (!network) {
            String networkAnomaly = mActivity.getString(ResourceUtils.getStringId(mActivity, "ck_account_network_anomaly"));
            Toast.makeText(mActivity, networkAnomaly, Toast.LENGTH_SHORT).show();
            return;
        }

        LogUtil.iT(TAG, "login：" + SPUtil.getBoolean(mActivity, "isLogoutSucc", false));
        /*登出清除数据，用户需要再点击登录*/
        if (SPUtil.getBoolean(mActivity, "isLogoutSucc", false)) {
            LogUtil.iT(TAG, "登出：");
            showLoginDialog();

        } else {
            LogUtil.iT(TAG, "登录");
            String loginUid = SPAccountUtil.getLoginUid(mActivity);
            String loginToken = SPAccountUtil.getLoginToken(mActivity);
            // The automatic paths are tried in priority order: saved uid/token first, then a saved
            // member id, then the saved username and password, then auto-registration.
            if (!TextUtils.isEmpty(loginUid) && !TextUtils.isEmpty(loginToken)) {//有保存用户身份对于的loginUid和loginToken，直接登录

                LogUtil.iT(TAG, "loginUid：" + loginUid);
                LogUtil.iT(TAG, "loginToken：***");
                // Set before the request so that a failed reply sees it in loginFailTips.
                isUidTokenLogin = true;
                SubmitExtraDataUtil.submitOrSaveData(111);
                ApiClient.loginWithToken(loginUid, loginToken, gsonCallback);

            } else {
                String memberNo = SPUtil.getString(mActivity, "ravelletLoginId", "");
                LogUtil.iT(TAG, "memberNo:" + memberNo);
                if (!TextUtils.isEmpty(memberNo)) {
                    // The member id is sent as a VI100D third-party account with empty token and
                    // password fields.
                    ApiClient.switchAccount(memberNo, ThirdPlatFromType.VI100D.index,
                            "", "", gsonCallback);

                } else {

                    String name = SPAccountUtil.getUsername(mActivity);
                    String password = SPAccountUtil.getPassword(mActivity);
                    LogUtil.iT(TAG, "name:" + name);
                    LogUtil.iT(TAG, "password:" + (TextUtils.isEmpty(password) ? "" : "***"));
                    if (!TextUtils.isEmpty(name)) {
                        if (!TextUtils.isEmpty(password)) {
                            // Kept so that sendDataTocp can store the plain password again after a
                            // successful login on this path.
                            currentUsername = name;
                            currentPassword = password;
                            String passwordMD5 = MD5.md5(password);
                            SubmitExtraDataUtil.submitOrSaveData(210);
                            // The server receives the MD5 of the stored password. This path uses
                            // ckGsonCallback, whose tracking event codes differ from those of
                            // gsonCallback.
                            ApiClient.switchAccount(name, ThirdPlatFromType.CK.index, "", passwordMD5, ckGsonCallback);

                        } else {
                            // A username with no saved password can't sign in automatically, so
                            // the login dialog opens.
                            showLoginDialog();
                        }
                    } else {
                        // isAgree records an earlier acceptance of the terms dialog. Once it is
                        // true, later launches auto-register without showing the terms again.
                        boolean isAgree = SPUtil.getBoolean(mActivity, "isAgree", false);
                        if (isAgree) {
                            LogUtil.iT(TAG, "同意了条款，但没有loginUid和loginToken " +
                                    "，isAgree:" + isAgree);
                            isregister = true;
                            SubmitExtraDataUtil.submitOrSaveData(111);
                            ApiClient.autoRegisterLogin(gsonCallback);

                        } else {
                            // If the terms dialog closes without agreement, no request is sent and
                            // the login callback is not called from here.
                            TermsDialog termsDialog = new TermsDialog(mActivity);
                            termsDialog.show();
                            termsDialog.setOnAgreeClickListener(new TermsDialog.OnAgreeClickListener() {
                                @Override
                                public void onAgree(Dialog dialog) {
                                    // Saved before the request, so a failed auto-register does not
                                    // show the terms again next time.
                                    SPUtil.setBoolean(mActivity, "isAgree", true);
                                    isregister = true;
                                    LogUtil.iT(TAG, "第一次进，同意条款，拿loginUid和loginToken");
                                    SubmitExtraDataUtil.submitOrSaveData(1121);
                                    SubmitExtraDataUtil.submitOrSaveData(111);
                                    ApiClient.autoRegisterLogin(gsonCallback);
                                }
                            });
                        }
                    }
                }
            }

        }
    }

    /**
     * Handles replies to the saved username/password login. Errors and non-2000 result codes are
     * reported and then passed to loginFailTips.
     */
    GsonCallback ckGsonCallback = new GsonCallback() {

        @Override
        public void onError(Call call, Exception e, int id) {
            SubmitExtraDataUtil.submitOrSaveData(null, 214, null, null, "网络异常", null);
            loginFailTips();
        }

        @Override
        public void onResponse(ResponseResult response, int id) {
            int resultCode = response.result.a;
            // Only result code 2000 takes the success path. Every other code is turned into a
            // message by ApiClient.getErrorMsg.
            if (resultCode == 2000) {
                LogUtil.iT(TAG, "ckGsonCallback,response.user.a:" + response.user.a +
                        ",user.b:" + response.user.b + ",session.d：***" + "user.n:" + response.user.n
                        + ",user.o:" + response.user.o);
                SubmitExtraDataUtil.submitOrSaveData(212);
                /*登录成功，发送数据*/
                sendDataTocp(response);

            } else {
                String error = ApiClient.getErrorMsg(mActivity, resultCode);
                LogUtil.iT(TAG, "登陆错误信息：" + error);
                SubmitExtraDataUtil.submitOrSaveData(null, 214, null, "" + resultCode, error, null);
                loginFailTips();
            }
        }

        // This show/dismiss pair wraps every request that uses this callback.
        @Override
        public void onBefore(Request request, int id) {
            super.onBefore(request, id);
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Shared reply handler for token login, member-id login, auto-registration and the retry in
     * loginFailTips.
     */
    GsonCallback gsonCallback = new GsonCallback() {
        @Override
        public void onResponse(ResponseResult response, int id) {
            int resultCode = response.result.a;
            if (resultCode == 2000) {
                // Cleared on success, so a later failure on a different path doesn't offer a token
                // retry.
                isUidTokenLogin = false;

                /*当user.o)状态大于0，并且本地bindState为0，说明是第一次注册绑定账号*/
                if (response.user.o > 0 && SPAccountUtil.getBindState(mActivity) == 0) {
                    CKAppEvents.getInstance().setEvent("First_BindAccount");
                }
                LogUtil.iT(TAG, "gsonCallback,response.user.a:" + response.user.a +
                        ",user.b:" + response.user.b + ",session.d：***" + "user.n:" + response.user.n
                        + ",user.o:" + response.user.o);
                // Consumed here, so the register event is sent only for the first success after an
                // auto-register request.
                if (isregister) {
                    isregister = false;
                    CKAppEvents.getInstance().register(response.user.n);
                }
                /*登录成功，发送数据*/
                SubmitExtraDataUtil.submitOrSaveData(113);
                sendDataTocp(response);


            } else {
                String error = ApiClient.getErrorMsg(mActivity, resultCode);
                LogUtil.iT(TAG, "登陆错误信息：" + error);
                SubmitExtraDataUtil.submitOrSaveData(null, 115, null, "" + resultCode, error, null);
                loginFailTips();
            }
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            LogUtil.iT(TAG, "onError()=" + e.toString());
            SubmitExtraDataUtil.submitOrSaveData(null, 115, null, "", "网络异常", null);
            loginFailTips();
        }

        @Override
        public void onBefore(Request request, int id) {
            super.onBefore(request, id);
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * 登出
     */
    public void logout() {
        CKAccountManager.getInstance().logout(mActivity);
    }

    /**
     * 绑定账号
     */
    public void bindAccount() {
        CKAccountManager.getInstance().bindAccount(mActivity);
    }

    /**
     * Persists the session and reports the login. It saves state first, then builds the result and
     * counts the login, and last either shows the bind prompt or reports at once.
     */
    public void sendDataTocp(ResponseResult response) {

        // user.n is the login uid used for later token logins, and it is also the username
        // reported to CKSDK.
        SPAccountUtil.setLoginUid(mActivity, response.user.n);
        SPAccountUtil.setLoginToken(mActivity, response.session.d);
        SPAccountUtil.setBindState(mActivity, response.user.o);
        // The bind state is written to both stores; the code in this class reads it back through
        // SPAccountUtil.
        SPUtil.setLong(mActivity, "bindstate", response.user.o);

        String username = response.user.a;
        // The username and password are stored only for accounts that AppUtil.isBindCK accepts.
        // The password is whatever currentPassword held from the last saved-credential login.
        if (!TextUtils.isEmpty(username) && AppUtil.isBindCK(response.user.o)) {
            SPAccountUtil.setUsername(mActivity, username);
            SPAccountUtil.setPassword(mActivity, currentPassword);
            // Maps the login uid to the account name. CKAccountManager.switchAccount reads this
            // entry to decide whether to clear the token.
            SPAccountUtil.setString(mActivity, response.user.n, response.user.a);
        }

        SPAccountUtil.setEmail(mActivity, response.user.d);
        SPAccountUtil.setToken(mActivity, response.session.a);
        final UserResult userResult = new UserResult();
        userResult.code = 0;
        userResult.username = response.user.n;
        userResult.token = response.session.a;
        userResult.number = response.user.q;
        userResult.time = response.user.r;
        LogUtil.iT(TAG, "userResult.username:" + userResult.username);
        CKAppEvents.getInstance().login(userResult.username);

        /*登录成功后，次数累加*/
        if (SPAccountUtil.getBindState(mActivity) <= 0) {
            int loginCount = SPAccountUtil.getInt(mActivity, SPAccountUtil.getLoginUid(mActivity) + "_" + userResult.username, 0);
            SPAccountUtil.setInt(mActivity, SPAccountUtil.getLoginUid(mActivity) + "_" + userResult.username, ++loginCount);
        }

        /*达到登录次数，并且在需要绑定的日期范围内*/
        long bindState = SPAccountUtil.getBindState(mActivity);
        // The prompt shows only when the account is unbound, the count is at least the server's
        // number, and today lies within the server's time range. With number 3, the third unbound
        // login shows the prompt.
        if (bindState <= 0 &&
                SPAccountUtil.getInt(mActivity, SPAccountUtil.getLoginUid(mActivity) + "_" + userResult.username, 0) >= userResult.number &&
                AppUtil.isTodayInRange(userResult.time)) {
            // The result is reported only when the bind dialog finishes, and the return below
            // keeps it from being reported twice.
            BindAccountTipsDialog bindAccountTipsDialog = new BindAccountTipsDialog(mActivity, new IBindCallback() {
                @Override
                public void onFinish() {
                    LogUtil.iT(TAG, "绑定结束");
                    senduserCallback(userResult);
                }
            });
            bindAccountTipsDialog.show();
            return;
        }

        senduserCallback(userResult);
    }

    /**
     * Code 0 reports a login to CKSDK, and code 3 reports a logout followed by an account switch.
     * Any other code reaches only userCallback.
     */
    public void senduserCallback(UserResult userResult) {
        if (userResult.code == 0) {
            CKSDK.getInstance().onLoginResult(new LoginResult(0, userResult.username, userResult.token));
        } else if (userResult.code == 3) {
            CKSDK.getInstance().onLogout();
            CKSDK.getInstance().onSwitchAccount();
        }
        // Without a callback the login dialog also stays open, because it is dismissed only here.
        if (userCallback != null) {
            dismissLoginDialog();
            userCallback.onFinish(userResult);
        } else {
            LogUtil.iT(TAG, "userCallback 登陆回调为空");
        }
    }


    /**
     * 获取初始化参数
     *
     * @return
     */
    public InitParam getInitParam() {
        // Built from the SDK params only when init never supplied a value; once built, it is
        // cached and reused.
        if (initParam == null) {
            initParam = new InitParam();
            initParam.setCkAppId(String.valueOf(CKSDK.getInstance().getCKAppID()));
            initParam.setCkChannel(String.valueOf(CKSDK.getInstance().getCurrChannel()));
            initParam.setCkSubAppId(CKSDK.getInstance().getSubCKAppId() + "");
            initParam.setOpenFBLogin(CKSDK.getInstance().getSDKParams().getInt("openFBLogin"));
            initParam.setOpenGoogleLogin(CKSDK.getInstance().getSDKParams().getInt("openGoogleLogin"));
            initParam.setOpenTwitterLogin(CKSDK.getInstance().getSDKParams().getInt("openTwitterLogin"));
            initParam.setOpenNaver(CKSDK.getInstance().getSDKParams().getInt("openNaver"));
            initParam.setArea(CKSDK.getInstance().getSDKParams().getInt("LoginArea"));
//           打开悬浮球
            initParam.openFloatView = CKSDK.getInstance().getSDKParams().getInt("openFloatView");
//           自由注册入口开关
            initParam.closeRegisterOwnAccount = CKSDK.getInstance().getSDKParams().getInt("closeRegisterOwnAccount");
//            开启100D方式
            initParam.open100DAccount = CKSDK.getInstance().getSDKParams().getInt("open100DAccount");
//            打开Vk登录方式
            initParam.openVkAccount = CKSDK.getInstance().getSDKParams().getInt("openVkAccount");
//            打开绑定奖励领取
            initParam.openBindReward = CKSDK.getInstance().getSDKParams().getInt("openBindReward");
        }
        return initParam;
    }

    public void showAccountCenter() {
        LogUtil.iT(TAG, "CKAccountCentershowAccountCenter called");
        AccountCenterDialog accountCenterDialog = new AccountCenterDialog(mActivity);
        accountCenterDialog.show();
    }

    private void loginFailTips() {

        // The retry dialog appears only after a failed saved uid/token login of an unbound
        // account. Bound accounts and the other paths go straight to the login dialog.
        if (isUidTokenLogin && SPAccountUtil.getBindState(mActivity) <= 0) {
            LoginFailTipsDialog loginFailTipsDialog = new LoginFailTipsDialog(mActivity);
            loginFailTipsDialog.show();
            loginFailTipsDialog.setiLoginFailed(new LoginFailTipsDialog.ILoginFailed() {
                @Override
                public void loginTryAgain() {
                    // Reads the stored uid and token again at retry time. isUidTokenLogin is still
                    // true, so another failure brings this dialog back.
                    String loginUid = SPAccountUtil.getLoginUid(mActivity);
                    String loginToken = SPAccountUtil.getLoginToken(mActivity);
                    SubmitExtraDataUtil.submitOrSaveData(111);
                    ApiClient.loginWithToken(loginUid, loginToken, gsonCallback);
                }

                @Override
                public void backLogin() {
                    showLoginDialog();
                }
            });

        } else {
            showLoginDialog();
        }

    }


    public void bindGift() {
        LogUtil.iT(TAG, "bindGift");
        CKAccountManager.getInstance().bindGift(mActivity);
    }


    private void showLoginDialog() {
        // Reuses one dialog while it exists, and a dialog already showing isn't shown again.
        if (loginDailog == null) {
            loginDailog = new LoginDialog(mActivity);
            loginDailog.show();
        } else if (!loginDailog.isShowing()) {
            loginDailog.show();
        }
    }

    private void dismissLoginDialog() {
        if (loginDailog != null) {
            loginDailog.dismiss();
            // Nulling the field makes the next showLoginDialog build a fresh dialog.
            loginDailog = null;
        }
    }
}
