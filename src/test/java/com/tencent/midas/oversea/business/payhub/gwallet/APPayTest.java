/*
 * Drives APPay through the calls a host makes: setUp with a Model, a handler and an activity
 * supplier, then init, prePay, pay, handleActivityResult and postPay. Each call answers by posting
 * a Message to the handler; the tests idle the main looper and check the last message's what, arg1
 * and obj. The store side is BillingService's static state (response code, CATALOGUE, OWNED),
 * reset before each test, with PurchaseActivity as a purchase screen that always cancels, so a
 * paid result is built by the test itself. The tests reach pay only through ready, which runs init
 * and prePay and checks both answers.
 */
package com.tencent.midas.oversea.business.payhub.gwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.android.vending.billing.BillingService;
import com.android.vending.billing.PurchaseActivity;
import com.tencent.midas.oversea.business.pay.APPayBaseChannel;
import com.tencent.midas.oversea.comm.APDataReportManager;
import com.tencent.midas.oversea.comm.GlobalData;
import com.tencent.midas.oversea.data.APPayInfo;
import com.tencent.midas.oversea.data.APPayReceipt;
import com.tencent.midas.oversea.newapi.params.BillingFlowParams;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The host's part: makes the channel and runs init, prePay, pay, the result and postPay. */
@RunWith(RobolectricTestRunner.class)
public class APPayTest {
    /**
     * In-app catalogue details: prePay hands on price_amount_micros 990000 as ext and the price
     * $0.99 URL-encoded as amount.
     */
    private static final String GEM = "{\"productId\":\"gem_60\",\"type\":\"inapp\",\"price\":\"$0.99\","
            + "\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}";
    /**
     * Subscription details with an introductory price; these amounts and currency end up in the
     * developer payload as introductor_amt=990000, introductor_currency=EUR, introductor_times=1,
     * normal_amt=4990000 and normal_currency=EUR.
     */
    private static final String VIP = "{\"productId\":\"vip_month\",\"type\":\"subs\",\"price\":\"4.99 EUR\","
            + "\"price_amount_micros\":4990000,\"price_currency_code\":\"EUR\","
            + "\"introductoryPriceAmountMicros\":990000,\"introductoryPriceCycles\":1}";
    /**
     * Pay parameters carrying channel_key; static and filled in setUp, so every test uses the same
     * object.
     */
    private static final JSONObject PARA = new JSONObject();

    /**
     * Copies of the messages the channel posted, in order; answer reads the last one.
     * Message.obtain copies because the looper recycles the original after handleMessage returns.
     */
    private final List<Message> msgs = new ArrayList<>();
    private Activity act;
    private APPay pay;
    private APPayBaseChannel.Model model;

    @Before
    public void setUp() throws Exception {
        // BillingService state is static and outlives a test, so each test starts from answer 0,
        // nothing owned and only the two catalogue products. The GlobalData values set next feed
        // the payload as openid=user1, session_id=sess1 and env=release.
        BillingService.response = BillingService.RESULT_OK;
        BillingService.CATALOGUE.clear();
        BillingService.OWNED.clear();
        BillingService.CATALOGUE.put("gem_60", GEM);
        BillingService.CATALOGUE.put("vip_month", VIP);
        GlobalData.singleton().openID = "user1";
        GlobalData.singleton().sessionID = "sess1";
        GlobalData.singleton().env = GlobalData.ENV_RELEASE;
        PARA.put("channel_key", "key");
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A channel for the product, set up as the pay flow does. */
    private APPay channel(String productId, boolean subs) {
        // Each call makes a fresh APPay and Model and replaces the pay and model fields that the
        // later helpers and assertions use.
        APPay p = new APPay();
        Handler h = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                msgs.add(Message.obtain(m));
            }
        };
        // The bill number bill-1 comes back as billno in the payload; the supplier hands the
        // channel the current test activity.
        model = new APPayBaseChannel.Model("bill-1", new BillingFlowParams(productId, subs));
        p.setUp(model, () -> act, h);
        pay = p;
        return p;
    }

    /** Runs what is queued on the main thread and gives the last answer. */
    private Message answer() {
        // Posted answers wait on the main looper until it is idled; without this the list would
        // still be empty or show an older answer.
        shadowOf(Looper.getMainLooper()).idle();
        return msgs.isEmpty() ? null : msgs.get(msgs.size() - 1);
    }

    private void check(Message m, int what, int arg1) {
        assertEquals(what, m.what);
        assertEquals(arg1, m.arg1);
    }

    private String text(String name) {
        // Looks up an app string resource by name, so expected failure texts follow the resources
        // instead of hard-coded copies.
        return act.getString(act.getResources().getIdentifier(name, "string", act.getPackageName()));
    }

    private APPay ready(String productId, boolean subs) {
        channel(productId, subs).init();
        // Init must answer 3019 with arg1 0, and prePay 3021 with arg1 0, before a test goes on to
        // pay.
        check(answer(), 3019, 0);
        pay.prePay();
        check(answer(), 3021, 0);
        return pay;
    }

    /** Starts the purchase and gives the purchase screen's intent. */
    private Intent launch() {
        pay.pay(act, PARA);
        ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
        // handleActivityResult later claims only this request code; the subscription test shows
        // 10002 being refused.
        assertEquals(10001, started.requestCode);
        return started.intent;
    }

    /** The test alone answers paid: the store now owns the purchase and signs its data. */
    private Intent paid(Intent buy, String token) throws Exception {
        // The purchase JSON reuses the sku and developer payload from the buy intent, so the
        // channel sees its own payload come back.
        String json = new JSONObject().put("orderId", "GPA.1").put("productId", buy.getStringExtra("sku"))
                .put("purchaseToken", token).put("developerPayload", buy.getStringExtra("developerPayload"))
                .toString();
        // Recording the purchase under its token lets postPay find it;
        // BillingService.consumePurchase removes it by that token.
        BillingService.OWNED.put(token, new String[] {buy.getStringExtra("type"), json, "sig"});
        return new Intent().putExtra(BillingService.RESPONSE_CODE, 0)
                .putExtra(BillingService.INAPP_PURCHASE_DATA, json)
                .putExtra(BillingService.INAPP_DATA_SIGNATURE, "sig");
    }

    @SuppressWarnings("unchecked")
    private List<String> reports() throws Exception {
        // Reads APDataReportManager's private records list by reflection, so a test can check the
        // last reported event.
        Field f = APDataReportManager.class.getDeclaredField("records");
        f.setAccessible(true);
        return (List<String>) f.get(APDataReportManager.instance());
    }

    @Test
    public void initSetsUpTheStoreOrGivesItsFailure() {
        channel("vip_month", true).init();
        check(answer(), 3019, 0);
        assertEquals("subs", pay.getProductType());

        // Any nonzero response makes isBillingSupported fail; init then answers 3020 with -2003
        // and the store's message joined to the device error text.
        BillingService.response = 3;
        channel("gem_60", false).init();
        Message m = answer();
        check(m, 3020, -2003);
        assertEquals("Billing service unavailable on device." + text("unipay_gw_pay_error_device"), m.obj);
    }

    @Test
    public void prePayGivesThePriceOrNoGoods() {
        // prePay before init answers 3022 with arg1 0.
        channel("gem_60", false).prePay();
        check(answer(), 3022, 0);
        pay.init();
        check(answer(), 3019, 0);
        pay.prePay();
        Message m = answer();
        check(m, 3021, 0);
        APPayInfo info = (APPayInfo) m.obj;
        assertEquals("USD", info.currency);
        assertEquals("%240.99", info.amount);
        assertEquals("990000", info.ext);

        // With the sku gone from the catalogue the details query returns nothing, and prePay
        // answers 3022 with -2014 and the no-goods text.
        BillingService.CATALOGUE.remove("gem_60");
        pay.prePay();
        m = answer();
        check(m, 3022, -2014);
        assertEquals(text("unipay_pay_no_goods"), m.obj);

        // With response 6 the details query fails outright, yet prePay still answers 3021, with
        // currency default instead of the product's.
        BillingService.response = 6;
        pay.prePay();
        m = answer();
        check(m, 3021, 0);
        assertEquals("default", ((APPayInfo) m.obj).currency);
    }

    @Test
    public void prePayStopsAnOwnedSubscription() {
        // An owned vip_month subscription whose payload names openid user1 makes prePay stop: 3031
        // with -2012 and empty text for the same user, then -2013 with the different-user text
        // once openID is user2.
        BillingService.OWNED.put("t1", new String[] {"subs",
                "{\"productId\":\"vip_month\",\"purchaseToken\":\"t1\",\"developerPayload\":\"billno=b0&openid=user1\"}", "s"});
        channel("vip_month", true).init();
        answer();
        pay.prePay();
        Message m = answer();
        check(m, 3031, -2012);
        assertEquals("", m.obj);

        GlobalData.singleton().openID = "user2";
        pay.prePay();
        m = answer();
        check(m, 3031, -2013);
        assertEquals(text("unipay_error_sub_owned_diffuser"), m.obj);
    }

    @Test
    public void payWithoutKeyFailsAndTheStoreAnswersCancel() {
        ready("gem_60", false);
        // Null and empty parameters both lack channel_key, so pay answers 3031 with arg1 0 and the
        // generic error tip.
        pay.pay(act, null);
        check(answer(), 3031, 0);
        pay.pay(act, new JSONObject());
        Message m = answer();
        check(m, 3031, 0);
        assertEquals(text("unipay_pay_error_tip"), m.obj);

        Intent buy = launch();
        assertEquals(PurchaseActivity.class.getName(), buy.getComponent().getClassName());
        // Building the screen runs its onCreate, which sets a canceled result carrying response
        // code 1 and finishes; that result is then handed to the channel as the activity system
        // would.
        Activity screen = Robolectric.buildActivity(PurchaseActivity.class, buy).setup().get();
        assertTrue(screen.isFinishing());
        assertTrue(pay.handleActivityResult(10001, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent()));
        m = answer();
        // Cancel gives 3017 with -2001, and nothing becomes owned.
        check(m, 3017, -2001);
        assertEquals("User canceled.", m.obj);
        assertTrue(BillingService.OWNED.isEmpty());
    }

    @Test
    public void paidSubscriptionCarriesPayloadReceiptAndSubInfo() throws Exception {
        ready("vip_month", true);
        Intent buy = launch();
        // The payload joins bill number, openid, session, SDK version, env and producttype 2 (0
        // for in-app), then the introductory and normal prices taken from the details.
        assertEquals("billno=bill-1&openid=user1&session_id=sess1&version=4.3.9&env=release&producttype=2"
                + "&introductor_amt=990000&introductor_currency=EUR&introductor_times=1"
                + "&normal_amt=4990000&normal_currency=EUR", buy.getStringExtra("developerPayload"));
        Intent data = paid(buy, "t9");
        // A request code other than 10001 is refused with false; the matching one is handled and
        // returns true.
        assertFalse(pay.handleActivityResult(10002, Activity.RESULT_OK, data));
        assertTrue(pay.handleActivityResult(10001, Activity.RESULT_OK, data));
        Message m = answer();
        check(m, 3030, 0);
        APPayReceipt receipt = (APPayReceipt) m.obj;
        // The receipt is the Base64 of the purchase JSON, with the signature and sku alongside.
        assertEquals(data.getStringExtra(BillingService.INAPP_PURCHASE_DATA),
                new String(Base64.decode(receipt.receipt, Base64.DEFAULT)));
        assertEquals("sig", receipt.receipt_sig);
        assertEquals("vip_month", receipt.sku);

        pay.postPay();
        m = answer();
        check(m, 3028, 0);
        assertNull(m.obj);
        // postPay on a subscription answers 3028 with no obj and leaves the purchase owned,
        // unconsumed.
        assertEquals(1, BillingService.OWNED.size());

        // addChannelExtra takes the order id from the purchase and Base64-encodes the
        // gw_subscription object of the provide result set on the model.
        model.setProvideSdkRet("{\"gw_subscription\":{\"expire\":1}}");
        JSONObject extra = pay.addChannelExtra(null);
        assertEquals("GPA.1", extra.getString("gwalletOrderId"));
        assertEquals("{\"expire\":1}", new String(Base64.decode(extra.getString("subInfo"), Base64.DEFAULT)));
    }

    @Test
    public void paidInAppPurchaseIsConsumedOnce() throws Exception {
        ready("gem_60", false);
        Intent buy = launch();
        assertTrue(buy.getStringExtra("developerPayload").endsWith("&env=release&producttype=0"));
        Intent data = paid(buy, "t1");
        pay.handleActivityResult(10001, Activity.RESULT_OK, data);
        check(answer(), 3030, 0);
        pay.postPay();
        Message m = answer();
        check(m, 3028, 0);
        assertEquals(data.getStringExtra(BillingService.INAPP_PURCHASE_DATA), m.obj);
        // The in-app purchase is consumed: 3028 carries the purchase JSON and the token leaves
        // OWNED. A second postPay finds it gone, consumePurchase returns 8, and the channel
        // answers 3029 with the consume error.
        assertTrue(BillingService.OWNED.isEmpty());

        pay.postPay();
        m = answer();
        check(m, 3029, 0);
        assertEquals("Error consuming sku gem_60", m.obj);
    }

    @Test
    public void purchaseErrorsGiveUnifiedCodes() {
        ready("gem_60", false);
        launch();
        // A null result intent gives 3031 with -2011; response code 7 in the intent gives -2008
        // with the text shown.
        pay.handleActivityResult(10001, Activity.RESULT_OK, null);
        Message m = answer();
        check(m, 3031, -2011);
        assertEquals("Null data in IAB result" + text("unipay_gw_pay_error_null_data"), m.obj);

        launch();
        pay.handleActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra(BillingService.RESPONSE_CODE, 7));
        m = answer();
        check(m, 3031, -2008);
        assertEquals("Problem purchasing item." + text("unipay_gw_pay_error_item_owned"), m.obj);

        launch();
        // Paying again while the purchase screen still awaits its result answers 3031 with arg1 0.
        pay.pay(act, PARA);
        check(answer(), 3031, 0);
    }

    @Test
    public void oneOperationAtATimeAndDisposeDropsTheHelper() throws Exception {
        ready("gem_60", false);
        int before = msgs.size();
        // Two prePay calls and a dispose before the looper runs yield a single answer, 3022 with
        // arg1 0, and dispose is reported as a gw exception event.
        pay.prePay();
        pay.prePay();
        pay.dispose();
        assertTrue(reports().get(reports().size() - 1).startsWith("sdk.oversea.gw.exception.dispose|"));
        // After dispose the channel still claims request 10001 but only reports IabHelperNull.
        assertTrue(pay.handleActivityResult(10001, Activity.RESULT_OK, null));
        assertTrue(reports().get(reports().size() - 1).startsWith("sdk.oversea.gw.result|name=IabHelperNull"));
        check(answer(), 3022, 0);
        assertEquals(before + 1, msgs.size());
    }
}
