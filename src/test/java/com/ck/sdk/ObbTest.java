/*
 * Drives ObbDownLoad through the expansion-file check, the storage permission request and the
 * download dialog. mainObb creates a main OBB of a chosen size at the path the expansion
 * downloader's Helpers derive from the version code, and initDownObb passes a callback that sets
 * exist when that file is accepted. answerPermission returns a result through CKSDK. dialog()
 * caches the dialog's bar, button and percent views so later assertions can read them. The tests
 * then push states and progress straight into ObbDownLoad and check the views, the messages sent
 * to the service and the game restart.
 */
package com.ck.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ck.sdk.utils.DeviceUtil;
import com.ck.sdk.utils.UniR;
import com.ck.sdk.utils.obbtool.ObbDownLoad;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ObbTest extends SdkTestBase {
    /**
     * The exact size that counts as a present file; the last test shows that one byte less counts
     * as missing.
     */
    private static final long OBB_SIZE = 196101467L;
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Set only by the callback handed to initDownObb, and never cleared by it.
     */
    private boolean exist;
    private ProgressBar bar;
    private Button button;
    private TextView percent;

    @Before
    public void mountStorage() {
        // The obb folder lives on external storage, which Robolectric starts without.
        ShadowEnvironment.addExternalDir("storage");
    }

    private File mainObb(long size) throws Exception {
        File file = new File(app.getObbDir(), Helpers.getExpansionAPKFileName(app, true, DeviceUtil.getVersionCode(app)));
        file.getParentFile().mkdirs();
        // setLength sizes the file without writing content, so a file this large costs nothing to
        // create.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    private void initDownObb() {
        ObbDownLoad.getInstance().initDownObb(() -> exist = true, activity);
    }

    private void answerPermission(int result) {
        // Confirms the request used ObbDownLoad's own code before answering with that same code.
        assertEquals(ObbDownLoad.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestCode);
        CKSDK.getInstance().onRequestPermissionsResult(ObbDownLoad.WRITE_EXTERNAL_STORAGE, STORAGE, new int[]{result});
        idle();
    }

    private Dialog dialog() {
        // Overwrites the cached view fields on each call, so they always refer to the latest
        // dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        bar = dialog.findViewById(UniR.getViewID(activity, "download_pb"));
        button = dialog.findViewById(UniR.getViewID(activity, "download_pause_btn"));
        percent = dialog.findViewById(UniR.getViewID(activity, "download_progressAsPercentage_tv"));
        return dialog;
    }

    @Test
    public void presentObbStartsGameElseDownloadDialog() throws Exception {
        startSdk();
        File obb = mainObb(OBB_SIZE);
        initDownObb();
        // A file of the right size triggers the callback at once and shows no dialog.
        assertTrue(exist);
        assertNull(ShadowDialog.getLatestDialog());

        assertTrue(obb.delete());
        // Reset by hand because the callback only ever sets it.
        exist = false;
        initDownObb();
        // Storage is not granted beforehand in this test, so a request is made and must be
        // answered.
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertFalse(exist);
        assertTrue(dialog().isShowing());
        // The licence service refuses: shown as a stop, so the button offers to resume.
        assertEquals("Resume", button.getText().toString());
        assertFalse(bar.isIndeterminate());
        // The click shows Pause at once; after idling, the service's refusal turns it back to
        // Resume.
        button.performClick();
        assertEquals("Pause", button.getText().toString());
        idle();
        assertEquals("Resume", button.getText().toString());

        // Sizes are scaled down by 256: 200000000 / 256 = 781250 for the maximum and 99999999 /
        // 256 = 390624.99, truncated to 390624. The percentage 99999999 × 100 / 200000000 = 49.99
        // is also truncated, giving 49%.
        ObbDownLoad.getInstance().onDownloadProgress(new DownloadProgressInfo(200000000L, 99999999L));
        assertEquals(781250, bar.getMax());
        assertEquals(390624, bar.getProgress());
        assertEquals("49%", percent.getText().toString());

        // Paused, the client hears nothing from the service; resumed, it hears the state again.
        CKSDK.getInstance().onPause();
        // While the SDK is paused the click's Pause stays, because no state arrives to undo it.
        button.performClick();
        idle();
        assertEquals("Pause", button.getText().toString());
        // On resume the client hears the refusal again and the button returns to Resume.
        CKSDK.getInstance().onResume();
        idle();
        assertEquals("Resume", button.getText().toString());
    }

    @Test
    public void statesSetBarAndButton() {
        startSdk();
        // Granting up front lets initDownObb go straight to the dialog without a permission
        // request.
        shadowOf(app).grantPermissions(STORAGE);
        initDownObb();
        idle();
        Dialog dialog = dialog();
        // state, indeterminate, paused
        int[][] cases = {{1, 1, 0}, {4, 0, 0}, {7, 0, 1}, {15, 0, 1}, {6, 1, 1}, {8, 0, 1}, {9, 0, 1}};
        for (int[] c : cases) {
            // Each state is applied in turn, and both views are read right after it.
            ObbDownLoad.getInstance().onDownloadStateChanged(c[0]);
            assertEquals("state " + c[0], c[1] == 1, bar.isIndeterminate());
            assertEquals("state " + c[0], c[2] == 1 ? "Resume" : "Pause", button.getText().toString());
        }
        // Paused for mobile data, resuming allows it (flags 1) before asking to continue; the
        // service hears what = 3 client update, 4 flags, 2 continue.
        List<String> asked = new ArrayList<>();
        // The fake service records each message as what:arg1 on the main looper, so it fills only
        // when the looper runs.
        ObbDownLoad.getInstance().onServiceConnected(new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) { asked.add(m.what + ":" + m.arg1); }
        }));
        // The first click, in the last state of the table, sends the flags message and then
        // continue; the later click after state 7 sends only continue.
        button.performClick();
        ObbDownLoad.getInstance().onDownloadStateChanged(7);
        button.performClick();
        // Messenger delivery goes through the handler, so the list fills only after idling.
        idle();
        assertEquals(Arrays.asList("3:0", "4:1", "2:0", "2:0"), asked);
        // Completion closes the dialog and restarts the game once.
        ObbDownLoad.getInstance().onDownloadStateChanged(5);
        // Sent twice, yet only one restart may follow.
        ObbDownLoad.getInstance().onDownloadStateChanged(5);
        idle();
        assertFalse(dialog.isShowing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getClass().getName(), restart.getComponent().getClassName());
        // CLEAR_TASK makes the restarted activity replace the whole task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void obbOfOtherSizeCountsAsMissing() throws Exception {
        startSdk();
        File obb = mainObb(OBB_SIZE - 1);
        initDownObb();
        assertFalse(exist);
        // A wrong-sized file is not accepted, but it is not deleted either.
        assertTrue(obb.exists());
        // The player refuses storage: told so, and no download starts.
        answerPermission(PackageManager.PERMISSION_DENIED);
        // The toast text comes from the SDK's string resource, not from a literal.
        assertEquals(activity.getString(UniR.getStringId(activity, "obb_permission_refused")), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        obb.delete();
    }
}
