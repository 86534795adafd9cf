/*
 * Robolectric tests of the OneStore purchase path under AppConfig guestMode:1. openStore sends the
 * game's Pay and returns the store's purchase intent opened over ProxyActivity, and purchase
 * builds the store's answer from that intent's product id and developer payload. In the first test
 * that answer comes back through ProxyActivity with GooglePurchaseTest.SIGNATURE, and the
 * signature check rejects it before any payment/one-store request or callback. The second cancels
 * the store, then hands the purchase to OneStoreIapManager.consumeItem by reflection, past the
 * check, and reads the paid callback and the recorded order.
 */
package com.obmevio.android.billing;

import android.app.Activity;
import android.content.Intent;

import com.norsatia.yjzx.AppDriver;
import com.obmevio.android.ProxyActivity;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.LoggedIn;
import com.onestore.iap.api.PurchaseClient;
import com.onestore.iap.api.PurchaseData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** OneStore purchase (billing type 1, AppConfig guestMode:1): payload -> ProxyActivity -> store -> server -> C# Pay. */
@RunWith(RobolectricTestRunner.class)
public class OneStorePurchaseTest {

    /** C# Pay for role r2 of server group S1: the store's purchase screen opens over ProxyActivity. */
    private static Intent openStore(AppDriver app) {
        // Same Pay JSON as GooglePurchaseTest: role r2 under S1, product gem_60.
        app.exec("Pay", "{\"serverCode\":\"S1\",\"roleId\":\"r2\",\"roleName\":\"Bob\",\"productId\":\"gem_60\",\"gameInfo\":\"info-1\"}");
        assertTrue(app.screen(), app.top() instanceof ProxyActivity);
        // external lists the screens started outside the app; the newest is the store's purchase
        // intent.
        Intent store = app.external.get(app.external.size() - 1).intent;
        assertEquals(PurchaseClient.ACTION_PURCHASE, store.getAction());
        assertEquals("gem_60", store.getStringExtra(PurchaseClient.EXTRA_PRODUCT_ID));
        return store;
    }

    /** The store's purchase of what it was asked for. */
    private static String purchase(Intent store, String purchaseId) {
        // The order id is "ONE-" plus the purchase id ("P02" gives "ONE-P02"); product id and
        // developer payload are echoed from the store intent, so the purchase matches what was
        // asked.
        return "{\"orderId\":\"ONE-" + purchaseId + "\",\"packageName\":\"hk.com.obmevio.hdl.and\",\"productId\":\""
                + store.getStringExtra(PurchaseClient.EXTRA_PRODUCT_ID) + "\",\"purchaseTime\":1700000000000,\"purchaseId\":\""
                + purchaseId + "\",\"developerPayload\":\"" + store.getStringExtra(PurchaseClient.EXTRA_DEVELOPER_PAYLOAD) + "\"}";
    }

    @Test
    public void withTheShippedKeyAOneStorePurchaseIsRejectedBeforeTheServer() throws Exception {
        AppDriver app = LoggedIn.member("t3one01", "guestMode:1");
        // Baseline counts, so the asserts show that the rejected purchase added no request and no
        // callback.
        int sent = LoggedIn.requests("payment/one-store");
        int callbacks = app.callbacks.size();

        Intent store = openStore(app);
        // The payload must be present, since the purchase echoes it back.
        assertFalse(store.getStringExtra(PurchaseClient.EXTRA_DEVELOPER_PAYLOAD).isEmpty());
        // app.answer delivers the activity result as the store would: RESULT_OK with the purchase
        // data and signature extras.
        app.answer(Activity.RESULT_OK, new Intent().putExtra(PurchaseClient.EXTRA_PURCHASE_DATA, purchase(store, "P01"))
                .putExtra(PurchaseClient.EXTRA_SIGNATURE, GooglePurchaseTest.SIGNATURE));

        // ProxyActivity closes and the rejection shows as a message dialog.
        assertFalse(app.top() instanceof ProxyActivity);
        assertTrue(app.screen(), app.screen().contains("[message] Signature information is invalid."));
        assertEquals(sent, LoggedIn.requests("payment/one-store"));
        assertEquals(callbacks, app.callbacks.size());
    }

    @Test
    public void aVerifiedOneStorePurchaseIsPaidForThePayloadsRole() throws Exception {
        AppDriver app = LoggedIn.member("t3one02", "guestMode:1");
        app.exec("UploadUserData", "{\"type\":\"setRole\",\"serverCode\":\"S1\",\"roleId\":\"r1\",\"roleName\":\"Ann\",\"gameUid\":\"g1\"}");

        Intent store = openStore(app);
        // A cancelled store closes ProxyActivity and gives the game no Pay callback.
        app.answer(Activity.RESULT_CANCELED, null);
        assertFalse(app.top() instanceof ProxyActivity);
        assertEquals(null, app.callback("Pay"));

        // the purchase, handed in where the app takes it once its signature has passed: OneStoreIapManager.consumeItem
        Method consume = OneStoreIapManager.class.getDeclaredMethod("consumeItem", PurchaseData.class);
        consume.setAccessible(true);
        // The purchase is built from the cancelled intent, so its payload is still the one made
        // for r2's Pay.
        consume.invoke(WGSDK.get().getOneStoreIapManager(), new PurchaseData(purchase(store, "P02"), GooglePurchaseTest.SIGNATURE));
        app.settle();
        String paid = app.callback("Pay");
        assertTrue(paid, paid.startsWith("{\"JsonStr\":\"{\\\"orderId\\\":\\\"ONE-P02\\\",\\\"productId\\\":\\\"gem_60\\\""));
        assertTrue(paid, paid.endsWith("\"IsSuccess\":\"true\"}"));
        // The record uses the purchase id P02, not the order id ONE-P02, under S1-2 because r2 is
        // S1's second role here.
        assertEquals("[P02@S1-2]", GooglePurchaseTest.paidOrders(app).toString());
    }
}
