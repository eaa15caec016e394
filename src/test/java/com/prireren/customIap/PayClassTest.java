/*
 * Drives PayClass, the Play Billing bridge whose static calls from Unity answer on IAP_CustomIAP
 * methods. Its BillingClient lets a test set the next setup response and the next purchase state.
 * Most tests init and fetch the product list first, because a purchase needs the listed product
 * details. A paid purchase is kept in the activity's private preferences, so callReorder can
 * replay it and callRestore can list it until callProductPayOver consumes it. Pending product ids
 * are kept in a set there.
 */
package com.prireren.customIap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.kw.unisdk.Unity;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Purchases over Play Billing, answered to Unity's IAP_CustomIAP. */
@RunWith(RobolectricTestRunner.class)
public class PayClassTest {

    /**
     * Two in-app ids and one subscription id; unknown must be missing from the answer because the
     * store has no such product.
     */
    private static final String LIST = "{\"ids\":[\"coins_100\",\"unknown\"],\"subIds\":[\"vip_month\"]}";

    @Before
    public void launch() {
        Unity.launch();
    }

    private static List<String> answers(String method) {
        return Unity.received("IAP_CustomIAP", method);
    }

    /**
     * Answers to a method build up within a test, so the newest one is the result of the last
     * call.
     */
    private static JSONObject lastAnswer(String method) throws Exception {
        List<String> answers = answers(method);
        return new JSONObject(answers.get(answers.size() - 1));
    }

    private static SharedPreferences prefs() {
        // These are the current activity's private preferences, which the asserts read for stored
        // purchase keys.
        return UnityPlayer.currentActivity.getPreferences(Context.MODE_PRIVATE);
    }

    private static void initAndList() {
        PayClass.init();
        PayClass.GetOnlineList(LIST);
        Unity.settle();
    }

    @Test
    public void initStartsThenSucceeds() {
        PayClass.init();
        Unity.settle();
        assertEquals(Arrays.asList("{\"init\":\"start\"}", "{\"init\":\"succeed\"}"), answers("__OnInitialized"));
    }

    @Test
    public void aFailedSetupIsAnsweredWithItsReasonAndRetried() throws Exception {
        // The next setup answers BILLING_UNAVAILABLE; the failure carries that code as
        // fail_reason, and a retry is scheduled.
        BillingClient.setNextSetupResponse(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        PayClass.init();
        Unity.settle();
        JSONObject failed = new JSONObject(answers("__OnInitialized").get(1));
        assertEquals("failed", failed.getString("init"));
        assertEquals(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, failed.getInt("fail_reason"));
        assertEquals(2, answers("__OnInitialized").size());
        // Moving the clock 10 seconds lets the retry run, and it succeeds because the failure
        // applied to one setup only.
        Unity.advance(10_000);
        assertEquals(Arrays.asList("{\"init\":\"start\"}", "{\"init\":\"succeed\"}"),
                answers("__OnInitialized").subList(2, 4));
    }

    @Test
    public void onlineListHasEachKnownProductAndEmptyListsAreAnsweredAtOnce() throws Exception {
        initAndList();
        JSONObject answer = lastAnswer("__GetOnlineListResp");
        assertTrue(answer.getBoolean("success"));
        JSONObject products = answer.getJSONObject("products");
        assertEquals(2, products.length());
        JSONObject coins = products.getJSONObject("coins_100");
        // In-app products answer productType 0 and subscriptions answer 2.
        assertEquals(0, coins.getInt("productType"));
        assertEquals("$0.99", coins.getString("priceString"));
        assertEquals("100 Coins", coins.getString("title"));
        assertEquals("USD", coins.getString("currencyCode"));
        // localizedPrice is in micro units, so $0.99 becomes 0.99 × 1,000,000 = 990000.
        assertEquals(990000, coins.getLong("localizedPrice"));
        assertEquals(2, products.getJSONObject("vip_month").getInt("productType"));

        // Empty id lists are answered synchronously, before any settle, and the answer has no
        // success field.
        PayClass.GetOnlineList("{\"ids\":[],\"subIds\":[]}");
        JSONObject empty = lastAnswer("__GetOnlineListResp");
        assertEquals(0, empty.getJSONObject("products").length());
        assertFalse(empty.has("success"));
    }

    @Test
    public void withoutProductDetailsTheSkuQueriesAnswerBothTypes() throws Exception {
        // With _useProducts false, the list comes from SKU queries, which still give both product
        // types and the same price string.
        PayClass.useProductsCheck = true;
        PayClass._useProducts = false;
        try {
            initAndList();
            JSONObject products = lastAnswer("__GetOnlineListResp").getJSONObject("products");
            assertEquals("$0.99", products.getJSONObject("coins_100").getString("priceString"));
            assertEquals(2, products.getJSONObject("vip_month").getInt("productType"));
            // A product missing from the list is refused with ITEM_UNAVAILABLE on this path as
            // well.
            PayClass.callPay("{\"productId\":\"coins_1000\"}");
            Unity.settle();
            assertEquals(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, lastAnswer("__callPayResp").getInt("code"));
        } finally {
            PayClass.useProductsCheck = false;
        }
    }

    @Test
    public void unpaidMissingAndUnknownProductsAreRefused() throws Exception {
        initAndList();
        // A request with no productId is answered at once with code 4 and the message "no
        // productId".
        PayClass.callPay("{}");
        JSONObject missing = lastAnswer("__callPayResp");
        assertEquals(4, missing.getInt("code"));
        assertEquals("no productId", missing.getString("msg"));

        // With no purchase state set, the purchase ends as USER_CANCELED and is answered as not
        // successful.
        PayClass.callPay("{\"productId\":\"coins_100\"}");
        Unity.settle();
        JSONObject unpaid = lastAnswer("__callPayResp");
        assertFalse(unpaid.getBoolean("success"));
        assertEquals(BillingClient.BillingResponseCode.USER_CANCELED, unpaid.getInt("code"));

        PayClass.callPay("{\"productId\":\"coins_1000\"}");
        Unity.settle();
        JSONObject unknown = lastAnswer("__callPayResp");
        assertEquals(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, unknown.getInt("code"));
        assertEquals("no product", unknown.getString("msg"));
        // Three calls give three answers, since each refusal is answered exactly once.
        assertEquals(3, answers("__callPayResp").size());

        // Nothing has been paid, so reorder finds no stored product.
        PayClass.callReorder();
        assertEquals("No product", lastAnswer("__callReorderResp").getString("msg"));
    }

    @Test
    public void aPaidPurchaseIsStoredReplayedRestoredAndConsumedWhenOver() throws Exception {
        initAndList();
        BillingClient.setNextPurchaseState(Purchase.PurchaseState.PURCHASED);
        PayClass.callPay("{\"productId\":\"coins_100\"}");
        Unity.settle();
        JSONObject paid = lastAnswer("__callPayResp");
        assertTrue(paid.getBoolean("success"));
        String orderId = paid.getString("OrderId");
        String token = paid.getString("Token");
        assertEquals("coins_100", new JSONObject(paid.getString("PurchaseData")).getString("productId"));
        assertFalse(paid.getString("DataSignature").isEmpty());
        // The paid order id is stored under PayMentLastOrderId, and later replays read it from
        // there.
        assertEquals(orderId, prefs().getString("PayMentLastOrderId", ""));

        PayClass.callReorder();
        // Reorder replays the stored purchase with the same token, and restore lists it by order
        // id.
        assertEquals(token, lastAnswer("__callReorderResp").getString("Token"));
        PayClass.callRestore();
        Unity.settle();
        JSONObject restored = lastAnswer("__callRestoreResp");
        assertEquals(orderId, restored.getJSONArray("pids").getJSONObject(0).getString("OrderId"));

        // Finishing by token consumes the purchase and clears the stored product, so reorder and
        // restore then have nothing left.
        PayClass.callProductPayOver("{\"Token\":\"" + token + "\"}");
        Unity.settle();
        assertEquals("", prefs().getString("PayMentLastProductId", ""));
        PayClass.callReorder();
        assertEquals("No product", lastAnswer("__callReorderResp").getString("msg"));
        PayClass.callRestore();
        Unity.settle();
        assertEquals(0, lastAnswer("__callRestoreResp").getJSONArray("pids").length());
    }

    @Test
    public void aPendingPurchaseIsAnsweredAsPendingAndKept() throws Exception {
        initAndList();
        BillingClient.setNextPurchaseState(Purchase.PurchaseState.PENDING);
        PayClass.callPay("{\"productId\":\"coins_100\"}");
        Unity.settle();
        JSONObject pending = lastAnswer("__callPayResp");
        assertFalse(pending.getBoolean("success"));
        assertTrue(pending.getBoolean("pending"));
        // A pending purchase is answered with pending true and success false, and its product id
        // goes into the PayMentLastPending set.
        assertEquals(Collections.singleton("coins_100"), prefs().getStringSet("PayMentLastPending", null));
    }

    @Test
    public void theAwaitedPurchaseIsAnsweredOnce() {
        initAndList();
        PayClass.callPay("{\"productId\":\"coins_100\"}");
        Unity.settle();
        // A further update after the purchase was answered must not add a second answer.
        PayClass.instance.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(1).build(), null);
        assertEquals(1, answers("__callPayResp").size());
    }

    @Test
    public void afterDestroyNoRequestReachesTheStore() {
        initAndList();
        // After onDestroy, restore reaches no store, and no answer is sent.
        PayClass.onDestroy();
        PayClass.callRestore();
        Unity.settle();
        assertTrue(answers("__callRestoreResp").isEmpty());
    }
}
