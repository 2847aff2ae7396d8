package com.ck.sdk;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ck.sdk.bean.InitDataBean;
import com.ck.sdk.bean.ShareParams;
import com.ck.sdk.database.CkEventTool;
import com.ck.sdk.plugin.CKShare;
import com.ck.sdk.utils.UniR;
import com.ck.stub.server.CKBackendServer;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends SdkTestBase {

    private final List<String> results = new ArrayList<>();
    /**
     * One callback serves every share in a test, so results holds the outcomes of all of them in
     * call order.
     */
    private final CKShare.ShareCallback callback = new CKShare.ShareCallback() {
        public void onShareSuccess() { results.add("ok"); }

        public void onShareFail() { results.add("fail"); }
    };

    @Before
    public void setUp() throws Exception {
        Field cache = ShareAllSDK.class.getDeclaredField("shareMap");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear(); // static: it would keep an earlier test's activity
        CKBackendServer.events.clear();
        startSdk();
    }

    private void share(String type, int contentType) {
        ShareParams p = new ShareParams();
        p.setTitle("title");
        // The '&' here and the '?' and '=' in the URL are what the tweet-URL assertion checks for
        // percent-encoding.
        p.setContent("a&b");
        p.setContentUrl("http://x.y/?q=1");
        p.setContentType(contentType);
        p.setShareType(type);
        // The image path lies in the cache directory, where the Twitter test writes the real file.
        p.setImgLocalFullPath(app.getCacheDir() + "/shot.png");
        p.setImageByte(new byte[]{1, 2, 3});
        CKShare.getInstance().share(p, callback);
        // Idling lets the popup, dialogs and started activities appear before the test reads them.
        idle();
    }

    private PopupWindow picker() {
        return shadowOf(app).getLatestPopupWindow();
    }

    private View view(String name) {
        // Views are looked up by resource name inside the popup's content view.
        return picker().getContentView().findViewById(UniR.getViewID(name));
    }

    private Intent started() {
        // Each call pops the next started activity, so every share's intent must be read exactly
        // once and in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    private String chooserPackage() {
        // A chooser wraps the real intent in EXTRA_INTENT; the inner intent's package shows which
        // platform was chosen.
        return started().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getPackage();
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Registers the package so the SDK sees that app as installed.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void twitterResolves() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.twitter.android";
        info.activityInfo.name = "com.twitter.composer.ComposerActivity";
        // Makes ACTION_SEND for images resolve to the Twitter composer, which the direct Twitter
        // share starts.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), info);
    }

    /**
     * An event may still be stored locally or may already have been uploaded, so both places are
     * searched.
     */
    private boolean event(int id) {
        JSONArray stored = CkEventTool.queryEvents(1000);
        for (int i = 0; i < stored.length(); i++) {
            if (stored.optJSONObject(i).optInt("eventId") == id) return true;
        }
        // Iterates over a copy, so entries added during the loop do not affect it.
        for (JSONObject e : new ArrayList<>(CKBackendServer.events)) {
            if (e.optInt("eventId") == id) return true;
        }
        return false;
    }

    @Test
    public void shareUsesThePickerOrGoesStraightToThePlatform() throws Exception {
        // Gson reads the unquoted keys leniently; a switch of 1 shows a row and 0 hides it.
        CKSDK.getInstance().setInitDataBean(new Gson().fromJson(
                "{data:{share:{facebookSwitch:1,lineSwitch:0,instagramSwitch:1,twitterSwitch:0}}}", InitDataBean.class));
        // Only Instagram is installed, so only that row can succeed from the picker.
        install("com.instagram.android");
        share(null, 0);
        assertEquals(View.VISIBLE, view("ll_share_fb").getVisibility());
        assertEquals(View.GONE, view("ll_share_line").getVisibility());
        assertEquals(View.VISIBLE, view("ll_share_ins").getVisibility());
        assertEquals(View.GONE, view("ll_share_twitter").getVisibility());
        PopupWindow picker = picker();
        view("iv_share_fb").performClick(); // not installed: toast and failure, picker stays
        idle();
        assertEquals("Facebook is not installed", ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());
        // Picking Instagram closes the picker and starts a chooser aimed at Instagram.
        view("iv_share_ins").performClick();
        assertFalse(picker.isShowing());
        assertEquals("com.instagram.android", chooserPackage());
        share(null, 0);
        // Cancelling the second picker reports a failure.
        view("tv_share_cancel").performClick();
        // In order: Facebook not installed, Instagram chosen, picker cancelled.
        assertEquals(Arrays.asList("fail", "ok", "fail"), results);
        assertTrue(event(502) && event(523) && event(5262) && event(501));

        results.clear();
        // With a type given there is no picker; LINE and Facebook are not installed, yet each
        // still starts a chooser and reports ok.
        share("TYPE_LINE", 0);
        assertEquals("jp.naver.line.android", chooserPackage());
        share("TYPE_INS", 0);
        assertEquals("com.instagram.android", chooserPackage());
        share("SHARE_FB", 0);
        assertEquals("com.facebook.katana", chooserPackage());
        // Granting storage beforehand skips the explanation dialog seen in the last test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        twitterResolves();
        File shot = new File(app.getCacheDir(), "shot.png");
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        share("TYPE_TWITTER", 0);
        Intent tweet = started();
        assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
        // The picture is attached as a file URI of the path set in ShareParams.
        assertEquals(Uri.fromFile(shot), tweet.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        assertEquals(Arrays.asList("ok", "ok", "ok", "ok"), results);
        share("TYPE_TWITTER", 2);
        // Content type 2 opens the web intent instead: "a&b" becomes a%26b, and the URL's ':',
        // '/', '?' and '=' become %3A, %2F, %3F and %3D.
        assertEquals("https://twitter.com/intent/tweet?text=a%26b&url=http%3A%2F%2Fx.y%2F%3Fq%3D1", started().getDataString());
        // The web share adds one more result, an ok, as the next assertion shows.
        assertEquals(5, results.size());
        share("TYPE_OTHER", 0);
        // An unknown type shows this toast and reports a failure.
        assertEquals("This share type is not supported", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("ok", "ok", "ok", "ok", "ok", "fail"), results);
        assertTrue(event(5242) && event(522) && event(5252));
    }

    @Test
    public void pickerClosedWithoutAChoiceFailsEvenAfterAnEarlierChoice() {
        install("com.instagram.android");
        share(null, 0);
        view("iv_share_ins").performClick();
        share(null, 0);
        picker().dismiss(); // back key or outside touch
        // A choice made in an earlier picker does not carry over, so dismissing the second picker
        // without a choice still fails.
        assertEquals(Arrays.asList("ok", "fail"), results);
    }

    @Test
    public void twitterAsksForWritePermissionAndFollowsTheResult() {
        twitterResolves();
        share("TYPE_TWITTER", 0);
        // Without storage permission, an explanation dialog comes before any system request.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(UniR.getViewID("tv_permission_content"));
        assertEquals("CK SDK needs storage access to share the picture to Twitter.", content.getText().toString());
        dialog.findViewById(UniR.getViewID("btnCkOk")).performClick();
        // Confirming the dialog makes the system request with code 178.
        assertEquals(178, shadowOf(activity).getLastRequestedPermission().requestCode);
        share("TYPE_TWITTER", 0); // the cached plugin: still one permission callback
        // Cancelling the second explanation dialog gives the first failure.
        ShadowDialog.getLatestDialog().findViewById(UniR.getViewID("btnCkCancel")).performClick();
        String[] write = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        CKSDK sdk = CKSDK.getInstance();
        // An empty result array and a foreign request code are both ignored; only the denied and
        // granted answers count.
        sdk.onRequestPermissionsResult(178, write, new int[0]);
        sdk.onRequestPermissionsResult(7, write, new int[]{PERMISSION_GRANTED});
        sdk.onRequestPermissionsResult(178, write, new int[]{PERMISSION_DENIED});
        sdk.onRequestPermissionsResult(178, write, new int[]{PERMISSION_GRANTED});
        // Denial fails once and the grant succeeds once, although two Twitter shares were started.
        assertEquals(Arrays.asList("fail", "fail", "ok"), results);
        // The grant goes on to start the Twitter composer.
        assertEquals("com.twitter.android", started().getComponent().getPackageName());
    }
}
