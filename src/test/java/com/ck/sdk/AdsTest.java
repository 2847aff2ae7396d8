/*
 * Drives the ad plugin CKACD through loading, readiness and showing against the stub backend, and
 * records each listener callback in order as "kind:type:place". The type is a bit set: 1 selects
 * common video, 2 selects reward video and 3 selects both. The recorded order shows that reward
 * places are loaded before common ones. A place is ready only while it is recorded in
 * loadSussesMap and has not been shown. A config fetch from the backend stops after three failed
 * requests.
 */
package com.ck.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ck.sdk.interfaces.ACdCKSDKListener;
import com.ck.sdk.plugin.CKACD;
import com.ck.sdk.utils.DeviceInfo;
import com.ck.stub.server.CKBackendServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AdsTest extends SdkTestBase {
    private final List<String> ad = new ArrayList<>();
    private CKACD acd;

    /**
     * Starts the SDK and records every ad callback in ad, so each check can compare the exact
     * sequence.
     */
    private void start() {
        startSdk();
        acd = CKACD.getInstance();
        acd.setaCdSDKListener(new ACdCKSDKListener() {
            public void onAcdLoaded(int type, String placeId) { ad.add("loaded:" + type + ":" + placeId); }

            public void onAcdFailed(int type, String placeId, String msg) { ad.add("failed:" + type + ":" + placeId); }

            public void onAcdShow(int type, String placeId) { ad.add("show:" + type + ":" + placeId); }

            public void onAcdReward(int type, String placeId) { ad.add("reward:" + type + ":" + placeId); }

            public void onAcdClose(int type, String placeId) { ad.add("close:" + type + ":" + placeId); }
        });
    }

    /**
     * Counts the requests the stub backend logged whose path, held in r[0], equals path.
     */
    private long configRequests(String path) {
        return CKBackendServer.requests().stream().filter(r -> r[0].equals(path)).count();
    }

    @Test
    public void loadShowAndReadiness() throws Exception {
        start();
        // Type 3 sets both bits, so both lists load; reward_none ends in a failed callback and is
        // not ready.
        acd.load(activity, 3, Arrays.asList("common_main"), Arrays.asList("reward_main", "reward_none"));
        assertEquals(Arrays.asList("loaded:2:reward_main", "failed:2:reward_none", "loaded:1:common_main"), ad);
        assertTrue(acd.isADReady(activity, CKACD.ACDType.REWARD_VEDIO, "reward_main"));
        assertFalse(acd.isADReady(activity, CKACD.ACDType.REWARD_VEDIO, "reward_none"));

        ad.clear();
        // A reward show gives show, reward and close; a common show gives only show and close.
        acd.showVideo(activity, CKACD.ACDType.REWARD_VEDIO, "reward_main");
        acd.showVideo(activity, CKACD.ACDType.COMMON_VEDIO, "common_main");
        assertEquals(Arrays.asList("show:2:reward_main", "reward:2:reward_main", "close:2:reward_main",
                "show:1:common_main", "close:1:common_main"), ad);

        // Without the local switch the places come from the backend, for this app version.
        ad.clear();
        param("LoadLocalAcdConfig", "0");
        // The place name is built from the device version code so that it matches the place the
        // backend config offers for this version.
        String place = "reward_v" + DeviceInfo.getVersion_code();
        acd.load(activity, CKACD.ACDType.REWARD_VEDIO, null, Arrays.asList(place));
        // The backend answer comes back asynchronously, so this waits for the first callback
        // instead of reading ad at once.
        idleUntil(() -> !ad.isEmpty());
        assertEquals(Arrays.asList("loaded:2:" + place), ad);
        assertTrue(acd.isADReady(activity, CKACD.ACDType.REWARD_VEDIO, place));
    }

    @Test
    public void configRequestsStopAfterThreeFailures() throws Exception {
        start();
        param("LoadLocalAcdConfig", "0");
        // OL_HOST points at a /down prefix, so every adFrontEnd config request goes to that path
        // and none loads a place.
        param("OL_HOST", "http://127.0.0.1:" + CKBackendServer.DEFAULT_PORT + "/down");
        acd.load(activity, CKACD.ACDType.REWARD_VEDIO, null, Arrays.asList("reward_main"));
        // Retries come 5 s apart; the clock is moved on until the third request, then well past.
        idleUntil(() -> {
            // Each turn moves the main looper clock on by one second, which lets the 5 s retry
            // delays pass until the third request.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return configRequests("/down/adConfig/adFrontEnd") == 3;
        });
        idle();
        // Twenty more seconds would cover four more retry delays, so a count still at 3 shows that
        // the retries stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        idle();
        assertEquals(3, configRequests("/down/adConfig/adFrontEnd"));
        assertTrue(ad.isEmpty());
    }

    @Test
    public void typeBitsChooseWrappers() {
        start();
        // INTERSTIAL selects neither the common wrapper nor the reward wrapper, so nothing loads
        // and nothing is heard.
        acd.load(activity, CKACD.ACDType.INTERSTIAL, Arrays.asList("common_main"), Arrays.asList("reward_main"));
        assertTrue(ad.isEmpty());
        // The reward bit alone loads reward_main only; common_main is skipped.
        acd.load(activity, CKACD.ACDType.REWARD_VEDIO, Arrays.asList("common_main"), Arrays.asList("reward_main"));
        assertEquals(Arrays.asList("loaded:2:reward_main"), ad);
        // A combined type is no single wrapper's.
        assertFalse(acd.isADReady(activity, 3, "reward_main"));
        // Showing with type 3 reaches no wrapper, so ad keeps only its single loaded entry.
        acd.showVideo(activity, 3, "reward_main");
        assertEquals(1, ad.size());
    }

    @Test
    public void readyNeedsRecordedLoadAndUnshownAd() {
        start();
        acd.load(activity, 3, Arrays.asList("common_main"), Arrays.asList("reward_main"));
        // Removing the recorded success makes common_main not ready, even though its wrapper
        // loaded it.
        acd.loadSussesMap.get("1").remove("common_main");
        assertFalse(acd.isADReady(activity, CKACD.ACDType.COMMON_VEDIO, "common_main"));
        acd.showVideo(activity, CKACD.ACDType.REWARD_VEDIO, "reward_main");
        // The show leaves reward_main in loadSussesMap, yet it is no longer ready, so readiness
        // depends on more than the map.
        assertTrue(acd.loadSussesMap.get("2").contains("reward_main"));
        assertFalse(acd.isADReady(activity, CKACD.ACDType.REWARD_VEDIO, "reward_main"));
    }
}
