/*
 * Checks the SDK's dialogs in a Robolectric activity. It covers the tip dialog, the web popup
 * opened by showForum, the app-market dialog, the clause and permission dialogs, and the
 * operating-activity page. Views are found by resource name through UniR. Web pages are read from
 * the last URL the shadow WebView loaded. Server calls are counted by path in the stub backend's
 * request log. The SDK is started before each test, and several checks wait with idleUntil because
 * a dialog opens only after its background request returns.
 */
package com.ck.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ck.sdk.interfaces.IDialogListener;
import com.ck.sdk.plugin.CKUser;
import com.ck.sdk.utils.ApiUtil;
import com.ck.sdk.utils.CommonUtil;
import com.ck.sdk.utils.UniR;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.sdk.widget.CkAgreeClauseDialog;
import com.ck.sdk.widget.OperatingDialog;
import com.ck.sdk.widget.PermissionDialog;
import com.ck.sdk.widget.WebPopupDialog;
import com.ck.stub.server.CKBackendServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DialogsTest extends SdkTestBase {

    /**
     * Listener callbacks in the order they fired; a test compares the whole list at its end.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        startSdk();
    }

    /**
     * Looks a view up by its resource name; the type parameter lets callers take it as the view
     * class they need without an explicit cast.
     */
    private <T extends View> T find(Dialog d, String name) {
        return d.findViewById(UniR.getViewID(name));
    }

    private String text(Dialog d, String name) {
        return this.<TextView>find(d, name).getText().toString();
    }

    /**
     * The URL last loaded into the dialog's web_operation WebView, as recorded by Robolectric's
     * shadow.
     */
    private String loadedUrl(Dialog d) {
        return shadowOf((WebView) find(d, "web_operation")).getLastLoadedUrl();
    }

    private long posts(String path) {
        return CKBackendServer.requests().stream().filter(r -> r[0].equals(path)).count();
    }

    /** showForum, waiting for the server's answer; the dialog it opened or null. */
    private Dialog forum() {
        // Remembering the newest dialog before the call lets an unchanged newest dialog mean that
        // showForum opened nothing.
        Dialog before = ShadowDialog.getLatestDialog();
        long sent = posts("/popup/getZ");
        CommonUtil.showForum();
        // The wait ends once a new /popup/getZ request is logged; idle then runs the UI work
        // posted for the answer.
        idleUntil(() -> posts("/popup/getZ") > sent);
        idle();
        return ShadowDialog.getLatestDialog() == before ? null : ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the app-market dialog, clicks the named button and returns the intent that click
     * started, or null when it started none.
     */
    private Intent market(String button) {
        CommonUtil.goToAppMarket();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        find(d, button).performClick();
        // Every button closes the dialog, whatever else it does.
        assertFalse(d.isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showTipShowsTheTextAndReachesTheListener() {
        IDialogListener listener = new IDialogListener() {
            public void clickCancel() { calls.add("cancel"); }

            public void clickConfirm() { calls.add("confirm"); }
        };
        // With true the cancel button and its divider are hidden, so only confirm remains.
        Dialog d = CommonUtil.showTip(activity, "hello", listener, true);
        assertEquals("hello", text(d, "tv_tips_content"));
        assertEquals(View.GONE, find(d, "bt_tips_cancel").getVisibility());
        assertEquals(View.GONE, find(d, "v_tips_line").getVisibility());
        find(d, "bt_tips_confirm").performClick();
        assertFalse(d.isShowing());
        // With false the cancel button is shown and reports cancel to the listener.
        d = CommonUtil.showTip(activity, "again", listener, false);
        find(d, "bt_tips_cancel").performClick();
        assertEquals(Arrays.asList("confirm", "cancel"), calls);
    }

    @Test
    public void showForumOpensThePopupPageUntilTheDayIsClosed() {
        Dialog d = forum();
        assertTrue(d instanceof WebPopupDialog);
        // The popup URL carries the app id, child app id, channel and language set up for the run.
        assertEquals("http://127.0.0.1:18088/popup/page?AppId=1001&AppChildId=1&channelId=10&langu=en-US", loadedUrl(d));
        find(d, "iv_operation_close").performClick();
        assertFalse(d.isShowing());
        d = forum(); // closed without "not again today": shown again
        // Ticking iv_close_allday before closing stores 1 under today's yyyyMMdd key, and
        // showForum then opens nothing for the rest of that day.
        this.<CheckBox>find(d, "iv_close_allday").setChecked(true);
        find(d, "iv_operation_close").performClick();
        assertEquals(1, SPUtil.getInt(activity, new SimpleDateFormat("yyyyMMdd").format(new Date()), 0));
        assertNull(forum());
    }

    @Test
    public void showForumShowsNothingWhenTheServerHasNoPopup() throws Exception {
        // With sub app id 2 the server answers with no popup, so no dialog opens.
        param("SDK_SUB_APPID", "2");
        assertNull(forum());
    }

    @Test
    public void goToAppMarketPrefersHuaWeiThenOnestoreThenGooglePlay() throws Exception {
        // With both ids set, the ok button goes to the com.huawei.appmarket package. Clearing
        // HuaWeiAppId falls back to the onestorePid link, and clearing that falls back to the
        // store page for the package.
        param("HuaWeiAppId", "77");
        param("onestorePid", "P1");
        assertEquals("com.huawei.appmarket", market("bt_gotoStore_ok").getPackage());
        param("HuaWeiAppId", "");
        assertEquals("https://onesto.re/P1", market("bt_gotoStore_feedback").getDataString());
        param("onestorePid", "");
        assertEquals("http://play.google.com/store/apps/details?id=com.ck.sdk", market("bt_gotoStore_ok").getDataString());
        // The cancel button only closes the dialog and starts no activity.
        assertNull(market("bt_gotostore_cancel"));
        List<Integer> events = new ArrayList<>();
        // The last four stored events are the three market visits, each recorded as 504, and the
        // cancel, recorded as 505.
        org.json.JSONArray stored = com.ck.sdk.database.CkEventTool.queryEvents(1000);
        for (int i = 0; i < stored.length(); i++) events.add(stored.optJSONObject(i).optInt("eventId"));
        assertEquals(Arrays.asList(504, 504, 504, 505), events.subList(events.size() - 4, events.size()));
    }

    @Test
    public void agreeClauseShowsOneOrBothTermsAndAgreeCallsTheListener() {
        // Both terms are shown by default; agree ticks cbCKAgreeTwo, closes the dialog and calls
        // the listener once.
        CkAgreeClauseDialog d = new CkAgreeClauseDialog(activity);
        d.setOnAgreeClickListener(dialog -> calls.add("agree"));
        d.show();
        assertTrue(text(d, "tvCkAgreeOne").startsWith("Terms of Service"));
        assertTrue(text(d, "tvCkAgreeTwo").startsWith("Privacy Policy"));
        find(d, "btnCkAgree").performClick();
        assertTrue(this.<CheckBox>find(d, "cbCKAgreeTwo").isChecked());
        assertFalse(d.isShowing());
        assertEquals(Arrays.asList("agree"), calls);

        Resources res = activity.getResources();
        // This Resources returns an empty stream for terms2_content, so the dialog finds no text
        // for the second term.
        Resources noSecondTerms = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return id == UniR.getRawId("terms2_content") ? new ByteArrayInputStream(new byte[0]) : super.openRawResource(id);
            }
        };
        // The ContextWrapper gives the dialog that Resources; with an empty second text the
        // ll_ck_caluse2 block is hidden.
        Context context = new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return noSecondTerms;
            }
        };
        d = new CkAgreeClauseDialog(context);
        d.show();
        assertEquals(View.GONE, find(d, "ll_ck_caluse2").getVisibility());
    }

    @Test
    public void permissionDialogButtonsCloseItAndReachTheirCallbacks() {
        // Each button gets a fresh dialog, so calls ends as agree followed by cancel.
        for (String button : new String[]{"btnCkOk", "btnCkCancel"}) {
            PermissionDialog d = new PermissionDialog(activity);
            d.setOnAgreeClickListener(new PermissionDialog.OnAgreeClickListener() {
                public void onAgree(Dialog dialog) { calls.add("agree"); }

                public void onCancel(Dialog dialog) { calls.add("cancel"); }
            });
            d.show();
            d.setPermissionTitle("Title");
            assertEquals("Title", text(d, "tv_permission_title"));
            find(d, button).performClick();
            assertFalse(d.isShowing());
        }
        assertEquals(Arrays.asList("agree", "cancel"), calls);
    }

    @Test
    public void activitiesListReplacesTheStoredListAndOpensTheNamedActivity() {
        // Waits for the list the SDK stored during init: the ids, each followed by a colon.
        idleUntil(() -> "101:102:".equals(SPUtil.getString(activity, SPUtil.OPERATIONALACTIVITIES, ""))); // from init
        CKUser.getInstance().setOpenActListener(new OperatingDialog.OpenActListener() {
            public void onOpenAct() { calls.add("open"); }

            public void onCloseAct() { calls.add("close"); }
        });
        // After opening activity 102 the stored list reads 102:, so the earlier list is replaced
        // rather than merged.
        ApiUtil.initActivitiesList(activity, false, "102", "role7", "s3", "");
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof OperatingDialog);
        assertEquals("102:", SPUtil.getString(activity, SPUtil.OPERATIONALACTIVITIES, ""));
        assertEquals("", SPUtil.getString(activity, "101", ""));
        String url = loadedUrl(ShadowDialog.getLatestDialog());
        // The page URL is /activity/<id>, with app, sub app, channel, user, role, server, area,
        // language and device id as query parameters.
        assertTrue(url, url.startsWith("http://127.0.0.1:18088/activity/102?appId=1001&subAppId=1&channelId=10&userId="));
        assertTrue(url, url.contains("&roleId=role7&serverId=s3&fromArea=&language=en-US&deviceid="));
        // Back on the operating dialog closes it, so the listener hears open and then close.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertEquals(Arrays.asList("open", "close"), calls);

        // An id the server does not offer shows a toast and leaves the stored list empty.
        ApiUtil.initActivitiesList(activity, false, "999", "role7", "s3", "");
        idleUntil(() -> "This event is not available right now.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", SPUtil.getString(activity, SPUtil.OPERATIONALACTIVITIES, "x"));
        assertEquals("", SPUtil.getString(activity, "102", ""));
    }
}
