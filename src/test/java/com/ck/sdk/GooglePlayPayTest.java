/*
 * Runs the Play billing pay flow against the fake billing in TestBilling and the stub backend. A
 * pay posts an order to /netpay/order/googleplay/1.1.0/, runs the purchase, then sends the receipt
 * to the path in CB. Each outcome reaches the game as one pay result, recorded as "pay:code:msg".
 * Other cases cover pending purchases consumed on entering the game, the age dialogs behind order
 * refusals, when a refused receipt is resent, and local prices. The After hook resets TestBilling
 * so that a paid state does not carry into the next test.
 */
package com.ck.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.ck.sdk.adapter.CKSDKAdapter;
import com.ck.sdk.bean.UserExtraData;
import com.ck.sdk.plugin.CKPay;
import com.ck.sdk.plugin.CKUser;
import com.ck.sdk.utils.UniR;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.stub.server.CKBackendServer;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.TestBilling;
import com.example.android.trivialdrivesample.util.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GooglePlayPayTest extends SdkTestBase {

    /**
     * Receipt callback path; its version part differs from the 1.1.0 in the order path.
     */
    private static final String CB = "/netpay/callback/googleplay/1.3.0/";

    @Before
    public void payListener() {
        // Replaces the base listener so that pay results are kept as pay:code:msg beside the other
        // recorded calls.
        listener = new RecordingListener() {
            @Override
            public void onPayResult(PayResult r) {
                calls.add("pay:" + r.code + ":" + r.msg);
            }
        };
    }

    @After
    public void unpaid() {
        TestBilling.reset();
    }

    private long pays() {
        return listener.calls.stream().filter(c -> c.startsWith("pay:")).count();
    }

    /**
     * The most recent pay result, or null when there is none yet.
     */
    private String lastPay() {
        return listener.calls.stream().filter(c -> c.startsWith("pay:")).reduce((a, b) -> b).orElse(null);
    }

    /**
     * Price 160 in JPY; only the product id differs between calls.
     */
    private static PayParams product(String productId) {
        PayParams p = new PayParams();
        p.setProductId(productId);
        p.setPrice(160);
        p.setCurrency("JPY");
        return p;
    }

    /** CKPay.pay as the game calls it; waits for the pay result. */
    private String pay(String productId) {
        // Counting before the call lets the wait end on this pay's own result rather than on an
        // earlier one.
        long n = pays();
        CKPay.getInstance().pay(product(productId));
        idleUntil(() -> pays() > n);
        return lastPay();
    }

    /** Requests the backend got on a path starting with path whose body holds mark. */
    private static long posts(String path, String mark) {
        return CKBackendServer.requests().stream().filter(r -> r[0].startsWith(path) && r[1].contains(mark)).count();
    }

    /**
     * True when the fake inventory holds no purchase; a query error fails the check.
     */
    private static boolean nothingOwned() {
        try {
            return GooglePlaySDK.mHelper.queryInventory(false, null, null).getAllPurchases().isEmpty();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String shownTip() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(UniR.getViewID(app, "tv_pay_age_tip"))).getText().toString();
    }

    @Test
    public void payGoesFromOrderThroughPurchaseAndReceiptToTheResult() throws Exception {
        startSdk();
        // Without a user id the pay fails at once with code -1 and shows the userid_empty_tip
        // toast.
        assertEquals("pay:-1:账号读取失败", pay("com.ck.gem60"));
        assertEquals(app.getString(UniR.getStringId(app, "userid_empty_tip")), ShadowToast.getTextOfLatestToast());

        SPUtil.setString(app, "USER_ID", "u17");
        // With a user set but TestBilling unpaid, the order is posted once with that user id and
        // the purchase fails.
        assertEquals("pay:-1:pay fail result.isFailure()", pay("com.ck.gem60"));
        assertEquals(1, posts("/netpay/order/googleplay/1.1.0/", "\"userId\":\"u17\""));

        TestBilling.setPaid(true);
        // A paid purchase sends one receipt for the product and is consumed, so nothing remains
        // owned.
        assertEquals("pay:0:pay success", pay("com.ck.gem60"));
        assertEquals(1, posts(CB, "com.ck.gem60"));
        assertEquals(true, nothingOwned());

        // A purchase left pending is consumed on entering the game; the paid order is not reported again.
        GooglePlaySDK.mHelper.launchPurchaseFlow(activity, "com.ck.old", 1, (r, p) -> { }, "nosplit");
        idle();
        // Setting role data counts as entering the game, which starts consuming the purchase left
        // pending.
        CKUser.getInstance().setExtraData(new UserExtraData());
        idleUntil(GooglePlayPayTest::nothingOwned);
        idle();
        // Still only one success, so consuming the leftover purchase sent no new pay result.
        assertEquals(1, listener.calls.stream().filter(c -> c.startsWith("pay:0")).count());

        // An order answered while another billing call runs fails the pay instead of leaving it waiting.
        GooglePlaySDK.mHelper.queryInventoryAsync((r, inv) -> { });
        HashMap<String, String> order = new HashMap<>();
        order.put("payCode", "com.ck.gem60");
        GooglePlaySDK.getInstance().parseOrderInfo(null, order);
        assertEquals("pay:-1:pay fail async operation in progress", lastPay());
    }

    @Test
    public void payFailsBeforeBillingIsReadyAndWithoutPayCallBackVersion() {
        // Only the attach, listener and init steps run here, not startSdk, so billing is not ready
        // for the first pay.
        CKSDK.getInstance().onAppAttachBaseContext(app, app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CKSDK.getInstance().setSDKListener(listener);
        CKSDK.getInstance().init(activity);
        assertEquals("pay:-1:初始化失败", pay("com.ck.gem60"));
        idleUntil(() -> listener.calls.contains("onInitResult"));
        // initSDK with empty SDKParams readies billing but sets no PayCallBackVersion, so the pay
        // still fails.
        GooglePlaySDK.getInstance().initSDK(activity, new SDKParams());
        assertEquals("pay:-1:初始化失败请配置PayCallBackVersion ", pay("com.ck.gem60"));
    }

    @Test
    public void orderRefusalsAskTheAgeShowTheLimitOrFailThePay() {
        startSdk();
        SPUtil.setString(app, "USER_ID", "u20");
        // The backend answers an order for com.ck.gem.limit by asking for the player's age.
        CKPay.getInstance().pay(product("com.ck.gem.limit"));
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CKSDKAdapter.AgeDialog);
        // Choosing under 16 resends the order with age 1, and the answer shows the under-16 limit
        // tip.
        ShadowDialog.getLatestDialog().findViewById(UniR.getViewID(app, "bt_pay_age_under16")).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CKSDKAdapter.AgeTipDialog);
        assertEquals("あなたの課金上限\n16歳未満   月額5000円まで", shownTip());
        assertEquals(1, posts("/netpay/order/", "\"age\":1"));
        ShadowDialog.getLatestDialog().findViewById(UniR.getViewID(app, "bt_pay_age_tip_ok")).performClick();
        // Confirming the tip ends the pay with -1 and the tip text as its message.
        assertEquals("pay:-1:" + "あなたの課金上限\n16歳未満   月額5000円まで", lastPay());

        // Code 3023 shows the tip for ages 16 to 19; another code, here 500, shows its message as
        // a toast and fails the pay with that message.
        GooglePlaySDK.getInstance().getOrderFail(null, 3023, "", activity, null);
        assertEquals("あなたの課金上限\n16歳以上20歳未満 月額20000円まで", shownTip());
        GooglePlaySDK.getInstance().getOrderFail(null, 500, "busy", activity, null);
        assertEquals("busy", ShadowToast.getTextOfLatestToast());
        assertEquals("pay:-1:busy", lastPay());
    }

    @Test
    public void refusedReceiptIsSentOnceMoreAfterTwoSecondsOnly() throws Exception {
        startSdk();
        // Runs one receipt send for a purchase the backend refuses.
        Purchase p = new Purchase("inapp", "{\"productId\":\"com.ck.resend\",\"purchaseState\":1,\"developerPayload\":\"o;c\"}", "s");
        GooglePlaySDK.getInstance().new PayRunnable(CKSDK.getInstance().getOLHost() + CB, activity, p).run();
        assertEquals(1, posts(CB, "com.ck.resend"));
        // The resend comes after a delay, so this waits for the second post.
        idleUntil(() -> posts(CB, "com.ck.resend") == 2);
        // Sleeping well past another two-second delay shows that there is no third send.
        Thread.sleep(3500);
        assertEquals(2, posts(CB, "com.ck.resend"));
    }

    @Test
    public void pendingPurchasesReachTheServerByPayloadAndPointsByTheirSku() throws Exception {
        startSdk();
        TestBilling.setPaid(true);
        int[] points = {0};
        CKPay.getInstance().setObtainPointListener(() -> points[0]++);
        IabHelper.OnIabPurchaseFinishedListener none = (r, p) -> { };
        // Leaves three purchases pending: com.ck.old with payload nosplit, gem300 with an
        // order;callback payload, and a point product with nosplit.
        GooglePlaySDK.mHelper.launchPurchaseFlow(activity, "com.ck.old", 1, none, "nosplit");
        idle();
        GooglePlaySDK.mHelper.launchPurchaseFlow(activity, "com.ck.gem300", 1, none, "ord9;cb");
        idle();
        GooglePlaySDK.mHelper.launchPurchaseFlow(activity, "com.ck.pt.rew", 1, none, "nosplit");
        idle();
        CKUser.getInstance().setExtraData(new UserExtraData());
        // Entering the game consumes all three, and only the com.ck.pt product adds a point.
        idleUntil(() -> points[0] == 1 && nothingOwned());
        // The nosplit purchase of an ordinary product posts nothing, gem300 goes to CB, and the
        // point product goes to /netpay/gp/callback/def.
        assertEquals(0, posts("/netpay/", "com.ck.old"));
        assertEquals(1, posts(CB, "com.ck.gem300"));
        assertEquals(1, posts("/netpay/gp/callback/def", "com.ck.pt.rew"));
    }

    @Test
    public void localPricesReachTheCurrencyListenerOnlyWhenEveryProductHasOne() {
        List<JSONObject> got = new ArrayList<>();
        CKPay.getInstance().setCurrencyListener(got::add);
        // Prices are given in micros, so 160000000 becomes 160.00.
        TestBilling.setSkuPrice("com.ck.gem60", 160000000L, "JPY");
        TestBilling.setSkuPrice("com.ck.gem300", 800000000L, "JPY");
        // Counting before startSdk lets the wait end on the init request that asks for isPayCode.
        long asked = posts("/ck/online/app/init", "isPayCode");
        startSdk();
        idleUntil(() -> posts("/ck/online/app/init", "isPayCode") > asked);
        idle();
        // No report has arrived while com.ck.month.sub had no price; once it has one,
        // callBackCurrency reports once with every product.
        TestBilling.setSkuPrice("com.ck.month.sub", 480000000L, "JPY");
        GooglePlaySDK.getInstance().callBackCurrency(activity);
        idleUntil(() -> !got.isEmpty());
        idle();
        assertEquals(1, got.size());
        // Each key is the part after com.ck. up to the next dot, and code holds the currency
        // symbol for JPY.
        assertEquals("{\"gem60\":\"160.00\",\"gem300\":\"800.00\",\"month\":\"480.00\",\"code\":\"円\"}", got.get(0).toString());
    }
}
