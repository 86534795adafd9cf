/*
 * Declares payment POSTs on the payment base. SignInterceptor signs every field under a "wg_"
 * prefix and swaps access_token for the stored token, refreshed first if expired.
 */
package com.obmevio.android.api.services;

import com.obmevio.android.api.callback.ApiCall;
import com.obmevio.android.api.response.ApiResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PaymentService {

    /**
     * With the cache header, the signed request is stored through WGSDK.storeCache before it is
     * sent. Its rebuilt form body also gets a fresh RetryItem tag holding a random UUID.
     */
    @Headers({"cache: 1"})
    @FormUrlEncoded
    @POST("payment/google")
    ApiCall<ApiResponse> verifyPurchase(
            @Query("access_token") String accessToken,
            @Field("server_code") String serverCode,
            @Field("role_name") String roleName,
            @Field("guest_id") String guestId,
            @Field("inapp_purchase_data") String inAppPurchaseData,
            @Field("inapp_data_signature") String inAppDataSignature,
            @Field("game_info") String gameInfo
    );

    /**
     * No cache header, so this request is sent without being stored.
     */
    @FormUrlEncoded
    @POST("payment/one-store-payload")
    ApiCall<ApiResponse> requestOneStorePayload(
            @Query("access_token") String accessToken,
            @Field("server_code") String serverCode,
            @Field("role_name") String roleName,
            @Field("guest_id") String guestId,
            @Field("inapp_product_id") String inAppProductId
    );

    /**
     * Stored through storeCache before sending, like verifyPurchase.
     */
    @Headers({"cache: 1"})
    @FormUrlEncoded
    @POST("payment/one-store")
    ApiCall<ApiResponse> verifyOneStorePurchase(
            @Query("access_token") String accessToken,
            @Field("payload") String payload,
            @Field("purchase_id") String purchaseId,
            @Field("guest_id") String guestId,
            @Field("game_info") String gameInfo
    );
}
