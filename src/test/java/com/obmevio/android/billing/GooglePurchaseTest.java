/*
 * Robolectric tests that take a Google Play purchase from the game's Pay command to the server and
 * back to the game's Pay callback. A purchase delivered through the BillingClient stub has to pass
 * the app's signature check, which stops SIGNATURE. payVerified hands the purchase straight to
 * BillingManager.consumePurchase by reflection, so the check is skipped and the server is reached.
 * Each test takes request and callback counts first and compares the later counts with them, and
 * paidOrders reads back what the server recorded. The last test sends a payment to a closed port
 * so that it fails and is cached, then restores the server and returns the game so the cached
 * request is sent again.
 */
package com.obmevio.android.billing;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.norsatia.yjzx.AppDriver;
import com.norsatia.yjzx.MainActivity;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.LoggedIn;
import com.obmevio.android.api.response.PaymentInfo;
import com.obmevio.android.api.response.PaymentResponse;
import com.obmevio.android.api.services.ApiManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Google Play purchase (billing type 0): store -> signature check -> server verification -> C# Pay callback. */
@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseTest {

    /** A store signature (base64): the shipped key rejects it, so the paid cases begin behind the check. */
    static final String SIGNATURE = "c3RvcmUtc2lnbmF0dXJl";
    /**
     * The game's Pay JSON for role r2 under server code S1 with product gem_60, used by every
     * payment in this class.
     */
    private static final String PAY = "{\"serverCode\":\"S1\",\"roleId\":\"r2\",\"roleName\":\"Bob\",\"productId\":\"gem_60\",\"gameInfo\":\"info-1\"}";

    /**
     * The store's purchase JSON; the purchase token is "token-" plus the order id, so "GPA.02"
     * gets "token-GPA.02" and an empty order id gets "token-".
     */
    private static String purchase(String orderId) {
        return "{\"orderId\":\"" + orderId + "\",\"packageName\":\"hk.com.obmevio.hdl.and\",\"productId\":\"gem_60\","
                + "\"purchaseTime\":1700000000000,\"purchaseToken\":\"token-" + orderId + "\"}";
    }

    /**
     * C# Pay for role r2 of server group S1 (the store here ends it cancelled), then the purchase is handed in where the
     * app takes it once its signature has passed: BillingManager.consumePurchase of the SDK that DoInit made.
     */
    private static void payVerified(AppDriver app, String orderId) throws Exception {
        app.exec("Pay", PAY);
        // Reflection reaches WGSDK's wgController and its getBillingClient method; setAccessible
        // lets the test call them whatever their access.
        Field controller = WGSDK.class.getDeclaredField("wgController");
        controller.setAccessible(true);
        Method billing = controller.getType().getDeclaredMethod("getBillingClient");
        billing.setAccessible(true);
        Method consume = BillingManager.class.getDeclaredMethod("consumePurchase", Purchase.class);
        consume.setAccessible(true);
        // consumePurchase runs on the BillingManager of the current WGSDK instance, so the
        // purchase enters after the signature check.
        consume.invoke(billing.invoke(controller.get(WGSDK.get())), new Purchase(purchase(orderId), SIGNATURE));
        // settle lets the server request and the Pay callback finish before callers read
        // app.callback.
        app.settle();
    }

    /**
     * Each of the logged-in member's recorded payments as "orderPayId@serverCode", in the order
     * the server lists them; OneStorePurchaseTest uses it too.
     */
    static List<String> paidOrders(AppDriver app) {
        List<String> orders = new ArrayList<String>();
        // LoggedIn.answer runs the getPayments call as the app's user and returns the response
        // body.
        PaymentResponse payments = (PaymentResponse) LoggedIn.answer(app, ApiManager.getInstance().getMemberService().getPayments("", ""));
        for (PaymentInfo payment : payments.getData()) {
            orders.add(payment.getOrderPayId() + "@" + payment.getServerCode());
        }
        return orders;
    }

    @Test
    public void withTheShippedKeyAStorePurchaseIsRejectedBeforeTheServer() throws Exception {
        AppDriver app = LoggedIn.member("t3pay01");
        // Counts taken now, so the asserts test what this purchase added and not totals from other
        // tests on the same server.
        int sent = LoggedIn.requests("payment/google");
        int callbacks = app.callbacks.size();

        MainActivity.mMainActivity.ExecCmd("Pay", PAY);
        // ExecCmd is called directly here, so one main-looper task is run by hand to handle Pay
        // before the store delivers.
        shadowOf(Looper.getMainLooper()).runOneTask();
        BillingClient.deliverPurchase(purchase("GPA.01"), SIGNATURE);
        app.settle();

        // No payment/google request, no new callback and no recorded payment: the purchase stopped
        // before the server.
        assertEquals(sent, LoggedIn.requests("payment/google"));
        assertEquals(callbacks, app.callbacks.size());
        assertTrue(paidOrders(app).isEmpty());
    }

    @Test
    public void aVerifiedPurchaseIsRecordedForTheRolesServerCodeAndPaid() throws Exception {
        AppDriver app = LoggedIn.member("t3pay02");
        // Setting r1 on S1 first makes r2 the second role of S1, which is why its payment is
        // recorded under S1-2.
        app.exec("UploadUserData", "{\"type\":\"setRole\",\"serverCode\":\"S1\",\"roleId\":\"r1\",\"roleName\":\"Ann\",\"gameUid\":\"g1\"}");

        payVerified(app, "GPA.02");
        String paid = app.callback("Pay");
        // The callback carries the result JSON as an escaped string in JsonStr; success has code
        // 0, an empty message and IsSuccess "true".
        assertTrue(paid, paid.startsWith("{\"JsonStr\":\"{\\\"orderId\\\":\\\"GPA.02\\\",\\\"productId\\\":\\\"gem_60\\\""));
        assertTrue(paid, paid.endsWith("\\\"code\\\":0,\\\"message\\\":\\\"\\\"}\",\"IsSuccess\":\"true\"}"));
        assertEquals("[GPA.02@S1-2]", paidOrders(app).toString());

        // An empty order id gets code 1801 and IsSuccess "false", and nothing new is recorded.
        payVerified(app, "");
        assertTrue(app.callback("Pay"), app.callback("Pay").contains("\\\"code\\\":1801,"));
        assertTrue(app.callback("Pay"), app.callback("Pay").endsWith("\"IsSuccess\":\"false\"}"));
        assertEquals("[GPA.02@S1-2]", paidOrders(app).toString());
    }

    @Test
    public void aPaymentTheServerNeverAnsweredIsSentOnceMoreAsItWasSignedWhenTheGameComesBack() throws Exception {
        AppDriver app = LoggedIn.member("t3pay03");
        payVerified(app, "GPA.03");
        // A payment the server answered leaves no purchase in the cache.
        assertFalse(WGSDK.get().hasPurchaseCache());
        int sent = LoggedIn.requests("payment/google");

        // Binding port 0 on loopback picks a free port; closing the socket leaves nothing
        // listening there, so requests to it fail without an answer.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        ApiManager.setServerUrl("http://127.0.0.1:" + closed.getLocalPort());
        payVerified(app, "GPA.04");
        assertTrue(app.callback("Pay"), app.callback("Pay").endsWith("\"IsSuccess\":\"false\"}"));
        assertTrue(WGSDK.get().hasPurchaseCache());
        // The cached request lives in the "wg_request_cache" preferences; its first value is read
        // as JSON holding the url and body.
        JSONObject stored = new JSONObject((String) RuntimeEnvironment.getApplication()
                .getSharedPreferences("wg_request_cache", Context.MODE_PRIVATE).getAll().values().iterator().next());
        HttpUrl url = HttpUrl.parse(stored.getString("url"));

        ApiManager.setServerUrl(AppDriver.server().getUrl());
        // Returning to the game sends the cached request exactly once; the server must see the
        // stored host, path, query and body unchanged.
        app.leaveAndReturn();
        assertEquals(sent + 1, LoggedIn.requests("payment/google"));
        assertEquals("/" + url.host() + url.encodedPath() + "?" + url.encodedQuery() + " " + stored.getString("body"),
                AppDriver.server().getLastRequest(url.host() + url.encodedPath()));
        assertFalse(WGSDK.get().hasPurchaseCache());
        // A second return sends nothing, since the cache was emptied after the first resend.
        app.leaveAndReturn();
        assertEquals(sent + 1, LoggedIn.requests("payment/google"));
        assertEquals("[GPA.03@S1, GPA.04@S1]", paidOrders(app).toString());
    }
}
