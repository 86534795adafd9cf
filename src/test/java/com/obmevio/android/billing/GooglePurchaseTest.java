package com.obmevio.android.billing;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.norsatia.yjzx.AppDriver;
import com.norsatia.yjzx.MainActivity;
import com.norsatia.yjzx.ToolActivity;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.LoggedIn;
import com.obmevio.android.api.response.PaymentInfo;
import com.obmevio.android.api.response.PaymentResponse;
import com.obmevio.android.api.services.ApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Google Play purchase (billing type 0): store -> signature check -> server verification -> C# Pay callback. */
@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseTest {

    private static final String PAY = "{\"serverCode\":\"S1\",\"roleId\":\"r2\",\"roleName\":\"Bob\",\"productId\":\"gem_60\",\"gameInfo\":\"info-1\"}";
    private static KeyPair storeKeys;

    /** The store's signing key pair, made by the test (the app ships only a placeholder public key). */
    static KeyPair storeKeys() throws Exception {
        if (storeKeys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            storeKeys = generator.generateKeyPair();
        }
        return storeKeys;
    }

    static String sign(String data, String algorithm) throws Exception {
        Signature signature = Signature.getInstance(algorithm);
        signature.initSign(storeKeys().getPrivate());
        signature.update(data.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /** Inits the SDK as DoInit does, but hands it the public key of the test's key pair; the game's listeners again. */
    static void initWithStoreKey(AppDriver app, int billingType) throws Exception {
        Context context = MainActivity.mContext;
        WGSDK.init(MainActivity.mActivity, ToolActivity.GetAppConfig(context, "gameCode", ""),
                ToolActivity.GetAppConfig(context, "gameSecret", ""), ToolActivity.GetAppConfig(context, "googleClientId", ""),
                "", billingType, Base64.getEncoder().encodeToString(storeKeys().getPublic().getEncoded()));
        app.exec("SetUserListener", "");
    }

    /** C# Pay for role r2 of server group S1, and the store hands back this purchase, signed with the test's key. */
    private static void pay(AppDriver app, String orderId) throws Exception {
        MainActivity.mMainActivity.ExecCmd("Pay", PAY);
        shadowOf(Looper.getMainLooper()).runOneTask();
        String json = "{\"orderId\":\"" + orderId + "\",\"packageName\":\"hk.com.obmevio.hdl.and\",\"productId\":\"gem_60\","
                + "\"purchaseTime\":1700000000000,\"purchaseToken\":\"token-" + orderId + "\"}";
        BillingClient.deliverPurchase(json, sign(json, "SHA1withRSA"));
        app.settle();
    }

    static List<String> paidOrders(AppDriver app) {
        List<String> orders = new ArrayList<String>();
        PaymentResponse payments = (PaymentResponse) LoggedIn.answer(app, ApiManager.getInstance().getMemberService().getPayments("", ""));
        for (PaymentInfo payment : payments.getData()) {
            orders.add(payment.getOrderPayId() + "@" + payment.getServerCode());
        }
        return orders;
    }

    @Test
    public void withTheShippedKeyAStorePurchaseIsRejectedBeforeTheServer() throws Exception {
        AppDriver app = LoggedIn.member("t3pay01");
        int sent = LoggedIn.requests("payment/google");
        int callbacks = app.callbacks.size();

        pay(app, "GPA.01");

        assertEquals(sent, LoggedIn.requests("payment/google"));
        assertEquals(callbacks, app.callbacks.size());
        assertTrue(paidOrders(app).isEmpty());
    }

    @Test
    public void aVerifiedPurchaseIsRecordedForTheRolesServerCodeAndPaid() throws Exception {
        AppDriver app = LoggedIn.member("t3pay02");
        initWithStoreKey(app, 0);
        app.exec("UploadUserData", "{\"type\":\"setRole\",\"serverCode\":\"S1\",\"roleId\":\"r1\",\"roleName\":\"Ann\",\"gameUid\":\"g1\"}");
        final List<String> consumed = new ArrayList<String>();
        WGSDK.get().setBeforePurchaseCallback(new BeforePurchaseCallback() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<PurchaseEx> purchases) {
            }

            @Override
            public void onConsumeFinished(int responseCode, PurchaseEx purchase) {
                consumed.add(responseCode + " " + purchase.getPurchaseToken());
            }
        });

        pay(app, "GPA.02");
        assertEquals("[0 token-GPA.02]", consumed.toString());
        String paid = app.callback("Pay");
        assertTrue(paid, paid.startsWith("{\"JsonStr\":\"{\\\"orderId\\\":\\\"GPA.02\\\",\\\"productId\\\":\\\"gem_60\\\""));
        assertTrue(paid, paid.endsWith("\\\"code\\\":0,\\\"message\\\":\\\"\\\"}\",\"IsSuccess\":\"true\"}"));
        assertEquals("[GPA.02@S1-2]", paidOrders(app).toString());

        pay(app, "");
        assertTrue(app.callback("Pay"), app.callback("Pay").contains("\\\"code\\\":1801,"));
        assertTrue(app.callback("Pay"), app.callback("Pay").endsWith("\"IsSuccess\":\"false\"}"));
        assertEquals("[GPA.02@S1-2]", paidOrders(app).toString());
    }

    @Test
    public void aPaymentTheServerNeverAnsweredIsSentOnceMoreWhenTheGameComesBack() throws Exception {
        AppDriver app = LoggedIn.member("t3pay03");
        initWithStoreKey(app, 0);
        pay(app, "GPA.03");
        assertFalse(WGSDK.get().hasPurchaseCache());
        int sent = LoggedIn.requests("payment/google");

        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        ApiManager.setServerUrl("http://127.0.0.1:" + closed.getLocalPort());
        pay(app, "GPA.04");
        assertTrue(app.callback("Pay"), app.callback("Pay").endsWith("\"IsSuccess\":\"false\"}"));
        assertTrue(WGSDK.get().hasPurchaseCache());

        ApiManager.setServerUrl(AppDriver.server().getUrl());
        app.leaveAndReturn();
        assertEquals(sent + 1, LoggedIn.requests("payment/google"));
        assertFalse(WGSDK.get().hasPurchaseCache());
        app.leaveAndReturn();
        assertEquals(sent + 1, LoggedIn.requests("payment/google"));
        assertEquals("[GPA.03@S1, GPA.04@S1]", paidOrders(app).toString());
    }
}
