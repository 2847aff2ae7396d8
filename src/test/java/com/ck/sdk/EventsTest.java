/*
 * Follows analytics events from creation to upload. SubmitExtraDataUtil stores an event in the
 * local CkEventTool table. The upload timer then sends stored events to the stub backend and
 * deletes them once they are sent, while a failed upload keeps them for a later turn. It also
 * checks that the crash handler records a crash event and passes the throwable on, and that
 * CKAppEvents calls reach the recording analytics plugin. A subscription order is reported only
 * when its order id changes. Time moves forward by advancing the main looper clock one upload
 * interval at a time.
 */
package com.ck.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ck.sdk.database.CkEventTool;
import com.ck.sdk.plugin.CKAppEvents;
import com.ck.sdk.plugin.CKCrash;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;
import com.ck.stub.analytics.RecordingAppEvents;
import com.ck.stub.server.CKBackendServer;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class EventsTest extends SdkTestBase {

    /**
     * Reads the events the server received while holding the list's lock, since the server may add
     * to the list while this runs.
     */
    private boolean uploaded(int eventId) {
        synchronized (CKBackendServer.events) {
            for (JSONObject event : CKBackendServer.events) {
                if (event.optInt("eventId") == eventId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first stored event with this id among up to 100 queued events, or null.
     */
    private static JSONObject stored(int eventId) throws Exception {
        JSONArray events = CkEventTool.queryEvents(100);
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getInt("eventId") == eventId) {
                return events.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Moves the main looper clock on by one upload interval, so the next scheduled upload runs.
     */
    private void nextUpload() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(CKSDK.getInstance().getEventUploadInterval()));
    }

    @Test
    public void storedEventsAreUploadedThenDeleted() throws Exception {
        startSdk();
        // The user id in the event is read from the SID preference, so the stored event carries
        // u1.
        SPUtil.setString(app, SPUtil.SID, "u1");
        SubmitExtraDataUtil.submitOrSaveData(null, 777, "v", "0", "m", null);
        JSONObject stored = stored(777);
        assertEquals(1001, stored.getInt("appId"));
        assertEquals(10, stored.getInt("channelId"));
        assertEquals("u1", stored.getString("userId"));
        assertEquals(Version.SDK_VERSION, stored.getString("sdkVersion"));
        assertTrue(stored.getLong("time") > 0);
        nextUpload();
        // The upload completes asynchronously, so this waits until the server has event 777 and
        // the local table is empty.
        idleUntil(() -> uploaded(777) && CkEventTool.queryEvents(100).length() == 0);

        // release stores an exit event whose eventValue is "0".
        CKSDK.getInstance().release();
        assertEquals("0", stored(CkEventTool.EVENT_EXIT).getString("eventValue"));
    }

    @Test
    public void eventsStayWhenTheUploadFails() throws Exception {
        startSdk();
        // With the server down the upload fails; the sleep gives the background attempt time to
        // finish before the table is checked for the kept event.
        CKBackendServer.stop();
        try {
            SubmitExtraDataUtil.submitOrSaveData(778);
            nextUpload();
            idle();
            Thread.sleep(500);
            idle();
            assertTrue(CkEventTool.queryEvents(100).length() > 0);
        } finally {
            // Restarting the server in finally keeps it up for later tests even when an assertion
            // fails.
            CKBackendServer.start(CKBackendServer.DEFAULT_PORT);
        }
        nextUpload();
        idleUntil(() -> uploaded(778) && CkEventTool.queryEvents(100).length() == 0);
    }

    @Test
    public void crashIsRecordedAndHandedOn() throws Exception {
        final Throwable[] handedOn = new Throwable[1];
        // The handler set before startSdk is the one the SDK's crash handler must pass each
        // throwable to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn[0] = e);
        startSdk();
        RuntimeException crash = new RuntimeException("boom");
        // Calling the installed default handler directly stands in for an uncaught exception on
        // this thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, handedOn[0]);
        assertTrue(stored(CKCrash.EVENT_CRASH).getString("msg").contains("boom"));
    }

    @Test
    public void appEventsReachTheAnalyticsPlugin() {
        startSdk();
        CKAppEvents.getInstance().login("acc1");
        CKAppEvents.getInstance().setEvent("First_BindAccount");
        assertTrue(RecordingAppEvents.events.contains("login:acc1"));
        assertTrue(RecordingAppEvents.events.contains("event:First_BindAccount"));
    }

    @Test
    public void subscriptionOrdersReportOnlyAChangedOrder() throws Exception {
        startSdk();
        SPUtil.setString(app, SPUtil.SID, "u9");
        // Clearing first removes any order left over, so the next getSubInfo answer holds only
        // this one.
        CKBackendServer.subOrders.clear();
        CKBackendServer.subOrders.add(new JSONObject().put("userId", "u9").put("productId", "sub1").put("orderId", "o1").put("price", 300));
        CKAppEvents.getInstance().getSubInfo(activity);
        // The first answer saves o1 under "u9_sub1" without a paySucess report; a second answer
        // with the same id reports nothing either.
        idleUntil(() -> "o1".equals(SPUtil.getString(app, "u9_sub1", "")));
        CKAppEvents.getInstance().getSubInfo(activity);
        idle();
        assertFalse(RecordingAppEvents.events.toString().contains("paySucess"));
        // A new order id for the same product is reported as paySucess with 300 CNY, and the new
        // id replaces the saved one.
        CKBackendServer.subOrders.get(0).put("orderId", "o2");
        CKAppEvents.getInstance().getSubInfo(activity);
        idleUntil(() -> RecordingAppEvents.events.contains("paySucess:null/300CNY"));
        assertEquals("o2", SPUtil.getString(app, "u9_sub1", ""));
        CKBackendServer.subOrders.clear();
    }
}
