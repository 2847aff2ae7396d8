package com.ck.sdk.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ck.sdk.account.bean.ResponseResult;
import com.ck.sdk.account.callback.UserResult;
import com.ck.sdk.account.utils.AccountUtils;
import com.ck.sdk.account.utils.AccountVersion;
import com.ck.sdk.account.utils.MD5;
import com.ck.sdk.account.utils.SPAccountUtil;
import com.ck.sdk.account.widget.BindAccountTipsDialog;
import com.ck.sdk.account.widget.LoginDialog;
import com.ck.sdk.account.widget.LoginFailTipsDialog;
import com.ck.sdk.account.widget.TermsDialog;
import com.ck.sdk.plugin.CKUser;
import com.ck.sdk.utils.GameState;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.stub.analytics.RecordingAppEvents;

import java.util.Arrays;
import java.util.LinkedHashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountLoginTest extends AccountTestBase {

    @Test
    public void firstLoginShowsTermsAndAgreeingAutoRegisters() {
        start();
        // Starting the SDK records the account module's version in GameState before any login.
        assertEquals(AccountVersion.SDK_VERSION, GameState.sdkVersionAccount);
        login();
        TermsDialog terms = shown(TermsDialog.class);
        assertTrue(terms.isShowing());
        // Taken just before the agree click, so pathsSince sees only what agreeing sends: one
        // autoRegister and no other account request.
        int mark = mark();
        click(terms, "bt_terms_agree");
        // Registration is asynchronous, so this waits until the callback has delivered exactly one
        // result.
        idleUntil(() -> results.size() == 1);
        UserResult user = results.get(0);
        assertEquals(0, user.code);
        assertTrue(listener.calls.contains("onLoginResult:" + user.username));
        assertEquals(Arrays.asList("/account/autoRegister"), pathsSince(mark));
        assertEquals(user.username, CKUser.getCKUserId());
        // The new uid also reaches the analytics plugin as a register event.
        assertTrue(RecordingAppEvents.events.contains("register:" + user.username));
        // The agreement is kept under isAgree, the same flag guest() sets to skip this dialog.
        assertTrue(SPUtil.getBoolean(activity, "isAgree", false));
    }

    @Test
    public void savedUidAndTokenLogInAndAFailedTokenOffersRetryOrLoginDialog() {
        start();
        UserResult first = guest();
        int mark = mark();
        assertEquals(first.username, loginAndWait().username);
        assertEquals(Arrays.asList("/account/loginToken"), pathsSince(mark));

        SPAccountUtil.setLoginToken(activity, "expired");
        login();
        idleUntil(() -> count(LoginFailTipsDialog.class) == 1);
        click(shown(LoginFailTipsDialog.class), "bt_login_fail_again");
        // Retrying sends the same stale token, so it fails again and a second tips dialog is
        // shown.
        idleUntil(() -> count(LoginFailTipsDialog.class) == 2);
        click(shown(LoginFailTipsDialog.class), "bt_login_fail_back");
        assertTrue(shown(LoginDialog.class).isShowing());
        // Only guest() and the first token login reached the callback; the failed attempts and
        // opening the login dialog add no result.
        assertEquals(2, results.size());
    }

    @Test
    public void savedNameAndPasswordLogInWithMd5() throws Exception {
        start();
        String name = unique("own");
        ownAccount(name, "secret1");
        int mark = mark();
        // With no uid the token path can't be used, so login falls back to the saved name and
        // password.
        SPAccountUtil.setLoginUid(activity, "");
        UserResult user = loginAndWait();
        assertEquals(0, user.code);
        // Each entry of since(mark) is {path, body}; the first is the switchAccount request.
        JSONObject body = new JSONObject(since(mark).get(0)[1]);
        assertEquals("/account/switchAccount", since(mark).get(0)[0]);
        assertEquals(name, body.getString("account"));
        assertEquals(1, body.getInt("type"));
        assertEquals(MD5.md5("secret1"), body.getString("password"));
        // Bind state 1 is the own-account bit that bindAccount set on the server.
        assertEquals(1, SPAccountUtil.getBindState(activity));
        assertEquals("secret1", SPAccountUtil.getPassword(activity));
    }

    @Test
    public void loginDialogLogsInWithARememberedAccount() throws Exception {
        start();
        String name = unique("dlg");
        UserResult own = ownAccount(name, "secret2");
        // Two remembered accounts; the one saved last carries a wrong password.
        AccountUtils.saveUsers(activity, "someone", "pw");
        AccountUtils.saveUsers(activity, name, "wrong9");
        // With the logout flag set, login opens the dialog instead of using the saved session.
        SPUtil.setBoolean(activity, "isLogoutSucc", true);
        login();
        LoginDialog dialog = shown(LoginDialog.class);
        // The dialog opens with the password of the account saved last.
        assertEquals("wrong9", ((TextView) view(dialog, "et_login_password")).getText().toString());
        click(dialog, "iv_login_more");
        ListView list = view(dialog, "lv_login_accounts");
        assertEquals(View.VISIBLE, list.getVisibility());
        // Row 0 is the first remembered account, so the list keeps save order.
        list.performItemClick(null, 0, 0);
        assertEquals("someone", ((TextView) view(dialog, "et_login_username")).getText().toString());
        type(dialog, "et_login_username", name);
        click(dialog, "bt_login");
        // The wrong password makes the server answer 2001; it shows as a toast and the dialog
        // stays open for another try.
        idleUntil(() -> str("ck_account_error_2001").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        type(dialog, "et_login_password", "secret2");
        click(dialog, "bt_login");
        // guest(), ownAccount's login and this one make three results; the failed attempt added
        // none.
        idleUntil(() -> results.size() == 3);
        assertEquals(own.username, results.get(2).username);
        assertFalse(dialog.isShowing());
        // A successful dialog login clears the logout flag and stores the password that worked
        // both in the remembered list and as the saved password.
        assertFalse(SPUtil.getBoolean(activity, "isLogoutSucc", true));
        assertEquals("secret2", AccountUtils.getPassWord(activity, name));
        assertEquals("secret2", SPAccountUtil.getPassword(activity));
    }

    @Test
    public void loginBranchOrder() {
        start();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored below; while there is no active network, login only
        // shows a toast.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SPUtil.setBoolean(activity, "isLogoutSucc", true);
        int mark = mark();
        login();
        assertEquals(str("ck_account_network_anomaly"), ShadowToast.getTextOfLatestToast());
        // The network check comes before the logout flag: even with the flag set, no dialog opens
        // while offline.
        assertNull(shown(LoginDialog.class));
        shadowOf(cm).setActiveNetworkInfo(online);

        // everything saved: a logout wins and asks the player
        SPAccountUtil.setLoginUid(activity, "1");
        SPAccountUtil.setLoginToken(activity, "t");
        SPUtil.setString(activity, "ravelletLoginId", "m1");
        SPAccountUtil.setUsername(activity, "n");
        SPAccountUtil.setPassword(activity, "p");
        login();
        idle();
        assertTrue(shown(LoginDialog.class).isShowing());
        // The logout branch asks the player and sends nothing to the server.
        assertTrue(since(mark).isEmpty());
        SPUtil.setBoolean(activity, "isLogoutSucc", false);
        // Each step below clears one saved value, so the first request reveals the next branch in
        // order: token, then the ravelletLoginId id (type 5), then name and password (type 1).
        assertEquals("/account/loginToken", firstRequest()[0]);
        SPAccountUtil.setLoginToken(activity, "");
        assertTrue(firstRequest()[1].contains("\"type\":5"));
        SPUtil.setString(activity, "ravelletLoginId", "");
        assertTrue(firstRequest()[1].contains("\"type\":1"));
        SPAccountUtil.setPassword(activity, "");
        // Without this, the earlier dialog would still be showing and the next check would pass
        // even if this login opened none.
        center.loginDailog.dismiss();
        login();
        assertTrue(shown(LoginDialog.class).isShowing());
        SPAccountUtil.setUsername(activity, "");
        // isAgree lets autoRegister go out without the terms dialog waiting for a click.
        SPUtil.setBoolean(activity, "isAgree", true);
        assertEquals("/account/autoRegister", firstRequest()[0]);
    }

    /**
     * Logs in and returns the first account request that login sends; the extra idle lets the rest
     * of that login run before the caller's next mark is taken.
     */
    private String[] firstRequest() {
        int mark = mark();
        login();
        idleUntil(() -> !since(mark).isEmpty());
        idle();
        return since(mark).get(0);
    }

    @Test
    public void bindTipsComeForAnUnboundAccountAtItsLoginCountWithinTheDates() {
        start();
        UserResult user = guest();
        loginAndWait();
        assertEquals(0, count(BindAccountTipsDialog.class));
        login();
        idleUntil(() -> count(BindAccountTipsDialog.class) == 1);
        idle();
        // The third login's result is held back while the tips dialog is open; closing the dialog
        // delivers it.
        assertEquals(2, results.size());
        click(shown(BindAccountTipsDialog.class), "iv_bindtips_close");
        assertEquals(3, results.size());

        // Responses are fed to sendDataTocp directly, without the server; a date range that has
        // already ended shows no tips.
        ResponseResult r = response(user.username, 0, "2000-01-01~2000-01-02");
        center.sendDataTocp(r);
        // The range now includes today but the bind state is 1, so there are still no tips; each
        // response still delivers a result, giving 4 and 5.
        center.sendDataTocp(response(user.username, 1, r.user.r.replace("2000-01-02", "2999-01-01")));
        assertEquals(1, count(BindAccountTipsDialog.class));
        assertEquals(5, results.size());
    }

    /**
     * Builds a minimal response: a user holding the given uid, bind state and date string with q
     * set to 1, plus an empty session.
     */
    private static ResponseResult response(String uid, long bindState, String dates) {
        ResponseResult r = new ResponseResult();
        r.user = new ResponseResult.User();
        r.session = new ResponseResult.Session();
        r.user.n = uid;
        r.user.o = bindState;
        r.user.q = 1;
        r.user.r = dates;
        return r;
    }

    @Test
    public void accountUtilsKeepsOnePasswordPerNameInOrder() {
        start();
        AccountUtils.saveUsers(activity, "a", "p1");
        AccountUtils.saveUsers(activity, "b", "p2");
        // Saving a again replaces its password but keeps its first position.
        AccountUtils.saveUsers(activity, "a", "p3");
        // Appends a raw entry with an empty password to the stored list; getSpData leaves it out,
        // as the key list shows.
        SPAccountUtil.setString(activity, "ckaccount_user_list", SPAccountUtil.getString(activity, "ckaccount_user_list", "") + "c:;");
        LinkedHashMap<String, String> saved = AccountUtils.getSpData(activity);
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(saved.keySet().toArray()));
        assertEquals("p3", saved.get("a"));
        assertEquals("p2", AccountUtils.getPassWord(activity, "b"));
        // An unknown name gives an empty string, not null.
        assertEquals("", AccountUtils.getPassWord(activity, "x"));
    }
}
