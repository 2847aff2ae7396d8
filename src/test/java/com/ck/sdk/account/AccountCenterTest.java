/*
 * Robolectric tests for the account center: logout with its forced-bind question and switch
 * prompt, the center dialog's entries, bind gift requests, and the bind-email and change-password
 * activities. Each test starts the SDK, logs in as a guest or makes its own account, and drives
 * views by resource name. The server is steered through the OL_HOST param and AccountStore's
 * static data. Outcomes are checked through request paths recorded since a mark, the results list,
 * listener calls and toasts.
 */
package com.ck.sdk.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ck.sdk.account.activity.BindEmailActivity;
import com.ck.sdk.account.activity.ModifyPasswordActivity;
import com.ck.sdk.account.callback.UserResult;
import com.ck.sdk.account.utils.AccountUtils;
import com.ck.sdk.account.utils.MD5;
import com.ck.sdk.account.utils.SPAccountUtil;
import com.ck.sdk.account.widget.AccountCenterDialog;
import com.ck.sdk.account.widget.BindAccountDialog;
import com.ck.sdk.account.widget.SwitchAccountTipsDialog;
import com.ck.sdk.bean.UserExtraData;
import com.ck.sdk.plugin.CKUser;
import com.ck.sdk.utils.UniR;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.stub.server.AccountStore;
import com.ck.stub.server.CKBackendServer;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountCenterTest extends AccountTestBase {

    @Test
    public void logoutOfAnUnboundAccountAsksForcedBindAndOfABoundOneSwitches() throws Exception {
        start();
        guest();
        // The forced-bind question fails: the player is told, and stays logged in.
        param("OL_HOST", "http://127.0.0.1:" + CKBackendServer.DEFAULT_PORT + "/down");
        center.logout();
        idleUntil(() -> str("ck_account_network_anomaly").equals(ShadowToast.getTextOfLatestToast()));
        // A failed question shows no switch prompt.
        assertEquals(0, count(SwitchAccountTipsDialog.class));
        param("OL_HOST", "http://127.0.0.1:" + CKBackendServer.DEFAULT_PORT);

        // Extra data is set so that its clearing by the switch can be checked.
        CKUser.getInstance().setExtraData(new UserExtraData());
        listener.calls.clear();
        int mark = mark();
        center.logout();
        idleUntil(() -> count(SwitchAccountTipsDialog.class) == 1);
        // The unbound logout sends only the forced-bind question.
        assertEquals(Arrays.asList("/account/isForcedBind"), pathsSince(mark));
        click(shown(SwitchAccountTipsDialog.class), "bt_switch_confirm");
        // The confirm adds a second result, with code 3.
        assertEquals(3, results.get(1).code);
        assertEquals(Arrays.asList("onLogout", "onSwitchAccount"), listener.calls);
        assertNull(CKUser.getInstance().getExtraData());
        assertTrue(SPUtil.getBoolean(activity, "isLogoutSucc", false));

        // Listing app 1001 as forced-bind hides the confirm button, leaving only the bind choice;
        // the set is cleared at once.
        AccountStore.forcedBindApps.add("1001");
        center.logout();
        idleUntil(() -> count(SwitchAccountTipsDialog.class) == 2);
        AccountStore.forcedBindApps.clear();
        SwitchAccountTipsDialog forced = shown(SwitchAccountTipsDialog.class);
        assertEquals(View.GONE, view(forced, "bt_switch_confirm").getVisibility());
        click(forced, "bt_switch_bind");
        assertTrue(shown(BindAccountDialog.class).isShowing());

        // An account with bind state 2 logs out at once: code 3 is reported synchronously, the
        // bind state resets to 0 and no request is sent.
        SPAccountUtil.setBindState(activity, 2);
        CKUser.getInstance().setExtraData(new UserExtraData());
        listener.calls.clear();
        mark = mark();
        center.logout();
        assertEquals(3, results.get(2).code);
        assertEquals(Arrays.asList("onLogout", "onSwitchAccount"), listener.calls);
        assertNull(CKUser.getInstance().getExtraData());
        assertEquals(0, SPAccountUtil.getBindState(activity));
        idle();
        assertTrue(since(mark).isEmpty());
        // A fresh guest login after the switch reaches the listener again.
        guest();
        assertTrue(listener.calls.get(listener.calls.size() - 1).startsWith("onLoginResult:"));
    }

    @Test
    public void accountCenterEntriesOpenTheirScreens() throws Exception {
        start();
        guest();
        center.showAccountCenter();
        AccountCenterDialog guestCenter = shown(AccountCenterDialog.class);
        // Guests get no change-password entry.
        assertEquals(View.GONE, view(guestCenter, "tv_center_modify_password").getVisibility());
        click(guestCenter, "iv_center_close");

        UserResult own = ownAccount(unique("ctr"), "secret3");
        center.showAccountCenter();
        AccountCenterDialog dialog = shown(AccountCenterDialog.class);
        assertTrue(((TextView) view(dialog, "tv_center_uid")).getText().toString().contains(own.username));
        click(dialog, "tv_center_modify_password");
        assertEquals(ModifyPasswordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(dialog, "tv_center_bind_email");
        assertEquals(BindEmailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Storage permission and a mounted state let the screenshot be written to DCIM.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        click(dialog, "tv_center_screenshot");
        String[] saved = dcim.list();
        // Exactly one file, named with the jk_login_ prefix, is saved.
        assertTrue(saved != null && saved.length == 1 && saved[0].startsWith("jk_login_"));

        // The bind entry closes the center before the bind dialog opens.
        click(dialog, "tv_center_bind");
        assertFalse(dialog.isShowing());
        assertTrue(shown(BindAccountDialog.class).isShowing());

        center.showAccountCenter();
        click(shown(AccountCenterDialog.class), "tv_center_switch");
        assertEquals(3, results.get(results.size() - 1).code);
    }

    @Test
    public void bindGiftIsAskedForBoundAccountsOnly() throws Exception {
        start();
        guest();
        int mark = mark();
        // A guest account asks for no gift.
        center.bindGift();
        idle();
        assertTrue(since(mark).isEmpty());
        UserResult own = ownAccount(unique("gift"), "secret4");
        int asked = mark();
        center.bindGift();
        idleUntil(() -> !since(asked).isEmpty());
        // Each recorded request is a path and body pair; the body names the account.
        assertEquals("/account/bindGift", since(asked).get(0)[0]);
        assertTrue(since(asked).get(0)[1].contains(own.username));
    }

    private TextView text(Activity a, String id) {
        return a.findViewById(UniR.getViewID(a, id));
    }

    @Test
    public void bindEmailChecksTheInputSendsACodeCountsDownAndBinds() throws Exception {
        start();
        ownAccount(unique("mail"), "secret5");
        BindEmailActivity a = Robolectric.buildActivity(BindEmailActivity.class).setup().get();
        TextView send = text(a, "btnCkAccountSendEmail");
        // A malformed address is refused before any code is sent.
        text(a, "etCkAccountEmail").setText("not-an-address");
        send.performClick();
        assertEquals(str("ck_account_center_emial_format_incorrect"), ShadowToast.getTextOfLatestToast());
        text(a, "etCkAccountEmail").setText("player@example.com");
        // Confirming with no code shows the empty-input toast.
        text(a, "btnCkAccountConfirm").performClick();
        assertEquals(str("ck_account_info_empty"), ShadowToast.getTextOfLatestToast());

        send.performClick();
        // After sending, the button counts down from 59 and stays disabled until the remaining 59
        // seconds have run.
        idleUntil(() -> send.getText().toString().startsWith("59"));
        assertFalse(send.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(str("ck_account_get_Verification_code"), send.getText().toString());
        assertTrue(send.isEnabled());

        // AccountStore hands back the code it issued for this address.
        text(a, "etCkAccountEmailCode").setText(AccountStore.emailCode("player@example.com"));
        text(a, "btnCkAccountConfirm").performClick();
        idleUntil(a::isFinishing);
        assertEquals("player@example.com", SPAccountUtil.getEmail(activity));
        assertEquals(str("ck_account_center_bind_emial_success"), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fills old, new and repeated passwords, confirms, and returns the activity so callers can
     * check isFinishing.
     */
    private ModifyPasswordActivity changePassword(String old, String newPassword, String repeatedPassword) {
        ModifyPasswordActivity a = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        text(a, "et_change_old_password").setText(old);
        text(a, "et_change_new_password").setText(newPassword);
        text(a, "et_change_determin_newpassword").setText(repeatedPassword);
        text(a, "bt_change_confirm").performClick();
        return a;
    }

    @Test
    public void modifyPasswordChangesItOnTheServerAndInTheSavedList() throws Exception {
        start();
        String name = unique("pwd");
        ownAccount(name, "secret6");
        ModifyPasswordActivity a = changePassword("secret6", "newpass7", "newpass7");
        idleUntil(a::isFinishing);
        assertEquals(str("ck_account_center_modify_password_title_success"), ShadowToast.getTextOfLatestToast());
        // Both the current saved password and the saved account list change.
        assertEquals("newpass7", SPAccountUtil.getPassword(activity));
        assertEquals("newpass7", AccountUtils.getPassWord(activity, name));
        // The server takes the new password: a switchAccount login with its MD5 returns a = 2000.
        assertEquals(2000, post("/account/switchAccount", "{\"type\":1,\"account\":\"" + name
                + "\",\"password\":\"" + MD5.md5("newpass7") + "\"}").getJSONObject("result").getInt("a"));
    }

    @Test
    public void modifyPasswordRejectsEachBadInputWithItsMessage() throws Exception {
        start();
        ownAccount(unique("chk"), "secret8");
        // Rows are old, new, repeated and the expected string name; "short" fails the format rule,
        // and newpass1 against newpass2 passes every check but the match.
        String[][] cases = {
                {"", "newpass1", "newpass1", "ck_account_login_password_hint"},
                {"secret8", "", "newpass1", "ck_account_modify_password_hint"},
                {"secret8", "newpass1", "", "ck_account_modify_password_hint"},
                {"secret8", "short", "short", "ck_account_modify_password_format_incorrect"},
                {"secret8", "secret8", "secret8", "ck_account_modify_password_old_new_same"},
                {"secret8", "newpass1", "newpass2", "ck_account_same_new_passwords"},
        };
        int mark = mark();
        for (String[] c : cases) {
            assertFalse(changePassword(c[0], c[1], c[2]).isFinishing());
            assertEquals(c[3], str(c[3]), ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected inputs reaches the server.
        assertTrue(since(mark).isEmpty());
        // A wrong old password passes the local checks and is refused by the server with the
        // ck_account_error_2005 toast.
        ModifyPasswordActivity a = changePassword("wrongold", "newpass1", "newpass1");
        idleUntil(() -> str("ck_account_error_2005").equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
    }
}
