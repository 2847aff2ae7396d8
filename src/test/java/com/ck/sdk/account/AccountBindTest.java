/*
 * Robolectric tests for the account-binding screens: binding an own account, third-party sign-ins
 * fed back through onActivityResult, the bind gift request and reward dialog, and how the tips and
 * bind dialogs report closing. Each test starts the SDK and usually logs in as a guest, opens
 * dialogs, clicks views by resource name and waits with idleUntil for server replies. Outcomes are
 * read from the saved bind state, toasts, analytics event codes drained by takeEvents and request
 * paths recorded since a mark. The bind state is a bit set, so later binds add to earlier ones.
 */
package com.ck.sdk.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ck.sdk.CKSDK;
import com.ck.sdk.account.callback.IBindCallback;
import com.ck.sdk.account.thirdlogin.TwitterLoginSDK;
import com.ck.sdk.account.thirdlogin.VKLoginSDK;
import com.ck.sdk.account.thirdlogin.interfaces.AuthCallBack;
import com.ck.sdk.account.thirdlogin.interfaces.BindAccountCallBack;
import com.ck.sdk.account.utils.AccountUtils;
import com.ck.sdk.account.utils.SPAccountUtil;
import com.ck.sdk.account.widget.BindAccountDialog;
import com.ck.sdk.account.widget.BindAccountTipsDialog;
import com.ck.sdk.account.widget.BindCKAccountDialog;
import com.ck.sdk.account.widget.BindSuccessToRewardDialog;
import com.ck.sdk.account.widget.TravelletBind100DDialog;
import com.ck.sdk.bean.UserExtraData;
import com.ck.sdk.plugin.CKUser;
import com.ck.sdk.utils.files.SPUtil;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AccountBindTest extends AccountTestBase {

    /**
     * Asks the account center to bind and returns the BindAccountDialog instance that is showing.
     */
    private BindAccountDialog openBind() {
        center.bindAccount();
        return shown(BindAccountDialog.class);
    }

    /**
     * A null roleId clears the user's extra data; otherwise a role with just that ID is set.
     */
    private static void role(String roleId) {
        UserExtraData role = new UserExtraData();
        role.setRoleID(roleId);
        CKUser.getInstance().setExtraData(roleId == null ? null : role);
    }

    @Test
    public void bindingAnOwnAccountUpdatesTheStateAsksTheGiftAndShowsTheReward() throws Exception {
        start();
        String taken = unique("taken");
        // taken is registered here first, so binding under that name is refused with the
        // ck_account_error_2003 toast and the dialog stays open.
        ownAccount(taken, "secret1");
        guest();
        role("r1");
        // Draining events first means only those sent by opening the dialog are compared next.
        takeEvents();
        BindAccountDialog dialog = openBind();
        assertEquals(Arrays.asList(530), takeEvents());
        click(dialog, "ll_bind_ckaccount");
        BindCKAccountDialog own = shown(BindCKAccountDialog.class);
        type(own, "et_bindck_username", taken);
        type(own, "et_bindck_password", "secret2");
        click(own, "bt_bindck_confirm");
        idleUntil(() -> str("ck_account_error_2003").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(own.isShowing());

        String name = unique("mine");
        type(own, "et_bindck_username", name);
        // The mark limits the path check to requests made after this confirm click.
        int mark = mark();
        click(own, "bt_bindck_confirm");
        idleUntil(() -> count(BindSuccessToRewardDialog.class) == 1 && pathsSince(mark).contains("/account/bindGift"));
        assertEquals(1, SPAccountUtil.getBindState(activity));
        assertTrue(listener.calls.contains("onBindResult:1"));
        assertFalse(own.isShowing() || dialog.isShowing());
        // The password is saved under the newly bound name.
        assertEquals("secret2", AccountUtils.getPassWord(activity, name));

        // Reopened, the own-account row is disabled and labelled as bound.
        BindAccountDialog again = openBind();
        assertFalse(view(again, "ll_bind_ckaccount").isEnabled());
        assertEquals(str("ck_account_bound_ck"), ((TextView) view(again, "tv_bind_ckaccount")).getText().toString());
    }

    @Test
    public void thirdPartyRowsBindThroughTheirSignInAndSubmitTheirPlatformsEvents() throws Exception {
        start();
        guest();
        BindAccountDialog dialog = openBind();
        click(dialog, "ll_bind_fblogin");
        // The click starts an activity for result; this request code is fed back through
        // onActivityResult below.
        assertEquals(64206, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        takeEvents();
        // A cancelled result sends its event and leaves the bind dialog open.
        CKSDK.getInstance().onActivityResult(64206, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(533), takeEvents());
        assertTrue(dialog.isShowing());
        click(dialog, "ll_bind_fblogin");
        // An OK result carrying a user_id and token binds, setting the bind state to 2.
        CKSDK.getInstance().onActivityResult(64206, Activity.RESULT_OK, new Intent().putExtra("user_id", unique("fb")).putExtra("access_token", "t"));
        idleUntil(() -> SPAccountUtil.getBindState(activity) == 2);
        idle();
        assertEquals(Arrays.asList(534), takeEvents());
        assertFalse(dialog.isShowing());

        // each platform's failure: Google, Twitter (its refusal 138 too), VK (no bind event)
        Object[][] fails = {{"ll_bind_gglogin", 9001, null, Arrays.asList(535)},
                {"bt_bind_twlogin", 140, null, Arrays.asList(138, 537)},
                {"ll_bind_vklogin", 282, new Intent(), Collections.emptyList()}};
        // Each row gives the view to click, the request code, the result intent and the expected
        // events.
        dialog = openBind();
        for (Object[] f : fails) {
            click(dialog, (String) f[0]);
            takeEvents();
            CKSDK.getInstance().onActivityResult((Integer) f[1], Activity.RESULT_CANCELED, (Intent) f[2]);
            List<Integer> events = takeEvents();
            // Sorting the drained events makes the check independent of the order they were
            // recorded in.
            Collections.sort(events);
            assertEquals(f[0].toString(), f[3], events);
        }

        click(dialog, "ll_bind_100d_account");
        TravelletBind100DDialog travellet = shown(TravelletBind100DDialog.class);
        String memberNo = unique("m");
        type(travellet, "et_100d_member_no", memberNo);
        type(travellet, "et_100d_password", "pw");
        click(travellet, "bt_100d_confirm");
        // Bind state bits are OR'd together: the Facebook bind left 2, the 100D bind adds 16,
        // giving 18.
        idleUntil(() -> SPAccountUtil.getBindState(activity) == (2 | 16));
        // The member number is saved under the key "ravelletLoginId".
        assertEquals(memberNo, SPUtil.getString(activity, "ravelletLoginId", ""));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bindSuccessAsksTheGiftOnlyWithARoleAndShowsTheRewardOnlyOnAFirstBind() throws Exception {
        start();
        guest();
        // Marks an own account as already bound before each case.
        SPAccountUtil.setBindState(activity, 1);
        // openBindReward, role, first bind -> gift requests, reward dialogs
        Object[][] cases = {{1, "r1", false, 1, 0}, {1, null, true, 0, 1}, {1, "r1", true, 1, 1}, {0, "r1", true, 0, 0}};
        for (Object[] c : cases) {
            center.getInitParam().openBindReward = (Integer) c[0];
            role((String) c[1]);
            BindAccountDialog dialog = openBind();
            // The private callback is read by field name and invoked directly, skipping any
            // sign-in.
            BindAccountCallBack callBack = get(dialog, "bindAccountCallBack");
            int mark = mark();
            int rewards = count(BindSuccessToRewardDialog.class);
            callBack.bindSuccess(1, (Boolean) c[2]);
            idle();
            assertEquals(Arrays.toString(c), c[3], Collections.frequency(pathsSince(mark), "/account/bindGift"));
            // The count before the call is subtracted, because reward dialogs from earlier rows
            // are still counted.
            assertEquals(Arrays.toString(c), c[4], count(BindSuccessToRewardDialog.class) - rewards);
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void tipsAndBindDialogsSendOnFinishOnceHoweverTheyClose() {
        start();
        guest();
        // With this flag set, bindAccount shows the tips dialog instead of the bind dialog.
        SPUtil.setBoolean(activity, "isShowBindTips", true);
        center.bindAccount();
        assertTrue(shown(BindAccountTipsDialog.class).isShowing());
        assertNull(shown(BindAccountDialog.class));
        // A second bindAccount call opens the bind dialog itself, which is closed at once.
        click(openBind(), "iv_bind_close");

        int[] finished = {0};
        // The counter lives in an array so the lambda can change it.
        IBindCallback callback = () -> finished[0]++;
        // Each way is a click or back sequence ending in a close; every one must raise the finish
        // count by exactly one.
        String[][] ways = {{"iv_bindtips_close"}, {"bt_bindtips_no"}, {"back"}, {"bt_bindtips_ok", "iv_bind_close"},
                {"bt_bindtips_ok", "back"}, {"bt_bindtips_ok", "ll_bind_100d_account", "iv_100d_close"}};
        for (int i = 0; i < ways.length; i++) {
            BindAccountTipsDialog tips = new BindAccountTipsDialog(activity, callback);
            tips.show();
            android.app.Dialog current = tips;
            for (String step : ways[i]) {
                if (step.equals("back")) {
                    current.onBackPressed();
                } else {
                    click(current, step);
                }
                // After the tips OK the bind dialog becomes the current one, and after the 100D
                // row the 100D dialog; other steps keep the current dialog.
                current = step.equals("bt_bindtips_ok") ? shown(BindAccountDialog.class)
                        : step.startsWith("ll_bind_100d") ? shown(TravelletBind100DDialog.class) : current;
            }
            idle();
            assertEquals(Arrays.toString(ways[i]), i + 1, finished[0]);
            // BindAccountDialog.INSTANCE must be closed as well, whichever dialog was closed last.
            assertFalse(current.isShowing() || BindAccountDialog.INSTANCE.isShowing());
        }
    }

    @Test
    public void twitterAndVkLoginsReachAuthCallBackThroughTheirSignIn() throws Exception {
        start();
        List<String> auth = new ArrayList<>();
        AuthCallBack callBack = new AuthCallBack() {
            public void authSuccess(JSONObject object, int type) {
                auth.add(type + ":" + object.optString("thirdId") + ":" + object.optString("thirdToken"));
            }

            public void authFailed() {
                auth.add("failed");
            }
        };
        // The callback is attached to a real TwitterLoginButton, so clicking it starts the sign-in
        // for request code 140.
        TwitterLoginButton button = new TwitterLoginButton(activity);
        TwitterLoginSDK.getInstance(activity).initTwitterCallBack(button, callBack);
        button.performClick();
        assertEquals(140, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        takeEvents();
        // An OK result passes user_id and tk through as thirdId and thirdToken with type 4; the
        // cancelled one reports authFailed.
        CKSDK.getInstance().onActivityResult(140, Activity.RESULT_OK, new Intent().putExtra("user_id", 42L).putExtra("tk", "tw1"));
        CKSDK.getInstance().onActivityResult(140, Activity.RESULT_CANCELED, null);

        VKLoginSDK.getInstance(activity).login(callBack);
        assertEquals(282, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // VK reports type 6; a cancelled result with an empty intent also fails.
        CKSDK.getInstance().onActivityResult(282, Activity.RESULT_OK, new Intent().putExtra("user_id", 7).putExtra("access_token", "vk1"));
        CKSDK.getInstance().onActivityResult(282, Activity.RESULT_CANCELED, new Intent());
        assertEquals(Arrays.asList("4:42:tw1", "failed", "6:7:vk1", "failed"), auth);
        // Only the two Twitter results record events here.
        assertEquals(Arrays.asList(137, 138), takeEvents());
    }
}
