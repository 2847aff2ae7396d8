/*
 * Drives the example game as a JUnit test under Robolectric. It starts CKBackendServer on its
 * default port, builds ExampleActivity through its setup lifecycle and lets queued main-thread
 * work run. It then prints the init data CKSDK holds, starts one purchase, and runs the main
 * looper again so the result can arrive.
 */
package com.ck.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ck.sdk.CKSDK;
import com.ck.sdk.PayParams;
import com.ck.sdk.plugin.CKPay;
import com.ck.stub.server.CKBackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the example game under Robolectric (the Android host here) against the backend stand-in
 * and prints what the SDK hands back: mvn -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleGame {

    /**
     * Runs the main looper's queued tasks every 20 ms until the time is up, so that work posted
     * from background threads, such as ApiClient's callbacks, gets executed during the test.
     */
    private static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void play() throws Exception {
        CKBackendServer.start(CKBackendServer.DEFAULT_PORT);
        Robolectric.buildActivity(ExampleActivity.class).setup();
        run(3000);
        System.out.println("[example game] init data " + CKSDK.getInstance().getInitDataBean());
        PayParams params = new PayParams();
        params.setProductId("com.ck.example.gems100");
        params.setProductName("100 gems");
        params.setPrice(199);
        params.setCurrency("USD");
        CKPay.getInstance().pay(params);
        run(3000);
    }
}
