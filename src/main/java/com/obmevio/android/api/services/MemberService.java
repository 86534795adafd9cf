/*
 * Declares the member API on the member base, whose "gameCode" segment SignInterceptor replaces
 * with the real game code. Form fields and query parameters are all signed and re-sent with a
 * "wg_" prefix. access_token values are swapped for the stored token, refreshed first if expired.
 * device and device_platform fields are overwritten with the device model and "1".
 */
package com.obmevio.android.api.services;

import com.obmevio.android.api.callback.ApiCall;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.api.response.BuyBonusResponseData;
import com.obmevio.android.api.response.PaymentResponse;
import com.obmevio.android.api.response.PointsAndPurchasedInfoResponse;
import com.obmevio.android.api.response.UnEndCount;
import com.obmevio.android.api.response.UploadResponseData;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface MemberService {

    /**
     * Only username, password and email come from the caller; SignInterceptor replaces device and
     * device_platform.
     */
    @FormUrlEncoded
    @POST("platform/register")
    ApiCall<ApiResponse> register(
            @Field("username") String username,
            @Field("password") String password,
            @Field("email") String email,
            @Field("device") String device,
            @Field("device_platform") String devicePlatform
    );

    /**
     * location passes through unchanged, while the device fields are replaced as in register.
     */
    @FormUrlEncoded
    @POST("platform/login")
    ApiCall<ApiResponse> login(
            @Field("username") String username,
            @Field("password") String password,
            @Field("device") String device,
            @Field("device_platform") String devicePlatform,
            @Field("location") String location
    );

    /**
     * Called synchronously by SignInterceptor.refreshAccessToken; because it carries no
     * access_token, it does not trigger another refresh inside the interceptor.
     */
    @FormUrlEncoded
    @POST("platform/refresh-token")
    ApiCall<ApiResponse> refreshToken(
            @Field("refresh_token") String refreshToken
    );

    @FormUrlEncoded
    @POST("third-party/register")
    ApiCall<ApiResponse> thirdPartyLogin(
            @Field("source") String source,
            @Field("unique_id") String uniqueId,
            @Field("open_id") String openId,
            @Field("device") String device,
            @Field("email") String email,
            @Field("device_platform") String devicePlatform
    );

    /**
     * access_token is the only query parameter; the role fields go in the signed form body.
     */
    @FormUrlEncoded
    @POST("member/set-role")
    ApiCall<ApiResponse> setRole(
            @Query("access_token") String accessToken,
            @Field("server_code") String serverCode,
            @Field("role_name") String roleName,
            @Field("role_id") String roleId,
            @Field("game_uid") String gameUid
    );

    @FormUrlEncoded
    @POST("member/delete-role")
    ApiCall<ApiResponse> deleteRole(
            @Query("access_token") String accessToken,
            @Field("server_code") String serverCode
    );

    @FormUrlEncoded
    @POST("shop/buy")
    ApiCall<BaseResponse<BuyBonusResponseData>> buyBonus(
            @Query("access_token") String accessToken,
            @Field("product_id") String productId
    );

    /**
     * A GET, so SignInterceptor rebuilds it with no body and only the signed query string;
     * server_code is signed along with the token.
     */
    @GET("payment/get-list")
    ApiCall<PaymentResponse> getPayments(
            @Query("access_token") String accessToken,
            @Query("server_code") String serverCode
    );

    /**
     * A multipart body is not a FormBody, so SignInterceptor forwards it and its tag unchanged and
     * signs only the query parameters.
     */
    @Multipart
    @POST("member/upload")
    ApiCall<BaseResponse<UploadResponseData>> uploadMedia(
            @Query("access_token") String accessToken,
            @Query("target") String target,
            @Query("type") String type,
            @Query("field") String field,
            @Part List<MultipartBody.Part> files
    );

    @GET("member/get-server-code")
    ApiCall<ApiResponse> toServerCode(
            @Query("access_token") String accessToken,
            @Query("server_group") String serverGroup,
            @Query("role_id") String roleId
    );

    /**
     * A guest_id query parameter is replaced by the stored account whenever the user is a guest,
     * unlike form fields, which are filled only when empty.
     */
    @GET("guest/get-server-code")
    ApiCall<ApiResponse> guestToServerCode(
            @Query("guest_id") String guestId,
            @Query("server_group") String serverGroup,
            @Query("role_id") String roleId
    );

    @GET("game/get-servers")
    ApiCall<ApiResponse> getServerInfo(
            @Query("access_token") String accessToken
    );

    @GET("service/get-categories")
    ApiCall<ApiResponse> getQuestionCategories(
            @Query("access_token") String accessToken
    );
    @GET("service/get-reply-notify")
    ApiCall<ApiResponse> getLastReply(
            @Query("access_token") String accessToken
    );

    /**
     * category and type are ints that Retrofit sends as their decimal text.
     */
    @FormUrlEncoded
    @POST("service/create")
    ApiCall<ApiResponse> createQuestion(
            @Query("access_token") String accessToken,
            @Field("server_code") String serverCode,
            @Field("category") int category,
            @Field("type") int type,
            @Field("title") String title,
            @Field("paths") String paths,
            @Field("content") String content
    );

    /**
     * A POST with no fields. Its body is not a FormBody, so it is forwarded as built and receives
     * no RetryItem tag.
     */
    @POST("shop/valid-points")
    ApiCall<BaseResponse<PointsAndPurchasedInfoResponse>> getPointsAndPurchasedInfo(
            @Query("access_token") String accessToken
    );

    @GET("service/get-un-end-count")
    ApiCall<BaseResponse<UnEndCount>> getUnEndCount(
            @Query("access_token") String accessToken
    );

    @GET("poll/get-polled-ids")
    ApiCall<ApiResponse> getPolledIds(
            @Query("access_token") String accessToken,
            @Query("guest_id") String guestId
    );

    /**
     * The cache header makes SignInterceptor pass the signed request to WGSDK.storeCache before
     * sending it. guest_id here is a query parameter, so a guest's stored account always replaces
     * it.
     */
    @Headers("cache: 1")
    @FormUrlEncoded
    @POST("poll/poll")
    ApiCall<ApiResponse> submitPoll(
            @Query("access_token") String accessToken,
            @Query("guest_id") String guestId,
            @Field("poll_id") int pollId,
            @Field("poll_item_id") int pollItemId
    );

    /**
     * platform is always sent as "Android", whatever the argument.
     */
    @FormUrlEncoded
    @POST("member/check-in-device-id")
    ApiCall<BaseResponse> checkInDeviceIds(
            @Query("access_token") String accessToken,
            @Field("platform") String platform,
            @Field("device_id") String deviceId);

    /**
     * password, role_name and server_code pass through as given; the device fields are replaced.
     */
    @FormUrlEncoded
    @POST("member/write-play-game-log")
    ApiCall<BaseResponse> enterGame(
            @Query("access_token") String accessToken,
            @Field("password") String password,
            @Field("device_platform") String devicePlatform,
            @Field("device") String device,
            @Field("role_name") String roleName,
            @Field("server_code") String serverCode
    );

}
