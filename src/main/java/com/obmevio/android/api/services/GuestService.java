/*
 * Declares form-encoded POSTs for guest accounts on the guest base, whose "gameCode" segment
 * SignInterceptor replaces. Every field is signed and re-sent with a "wg_" prefix. An empty
 * guest_id field is filled from the stored account when the user is a guest.
 */
package com.obmevio.android.api.services;

import com.obmevio.android.api.callback.ApiCall;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.BaseResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface GuestService {

    @FormUrlEncoded
    @POST("guest/register")
    ApiCall<ApiResponse> register(@Field("source") String source, @Field("auth_data") String authData);

    @FormUrlEncoded
    @POST("guest/bind-account")
    ApiCall<ApiResponse> bind(@Field("guest_id") String guestId, @Field("username") String username, @Field("password") String password);

    @FormUrlEncoded
    @POST("guest/set-role")
    ApiCall<ApiResponse> setRole(@Field("guest_id") String guestId, @Field("server_code") String serverCode, @Field("role_id") String roleId,
                                 @Field("game_uid") String gameUid, @Field("role_name") String roleName);

    @FormUrlEncoded
    @POST("guest/delete-role")
    ApiCall<ApiResponse> deleteRole(@Field("guest_id") String guestId, @Field("server_code") String serverCode);

    @FormUrlEncoded
    @POST("guest/freeze")
    ApiCall<ApiResponse> freeze(@Field("guest_id") String guestId, @Field("password") String password);

    /**
     * SignInterceptor overwrites platform with "Android", so only guest_id and device_id come from
     * the caller.
     */
    @FormUrlEncoded
    @POST("guest/check-in-device-id")
    ApiCall<BaseResponse> checkInDeviceIds(
            @Field("guest_id") String guestId,
            @Field("platform") String platform,
            @Field("device_id") String deviceId);

    /**
     * access_token travels as a query parameter and is swapped for the stored token, which is
     * refreshed first if expired. device_platform and device are overwritten with "1" and the
     * device model.
     */
    @FormUrlEncoded
    @POST("guest/write-play-game-log")
    ApiCall<BaseResponse> enterGame(
            @Query("access_token") String accessToken,
            @Field("password") String password,
            @Field("device_platform") String devicePlatform,
            @Field("device") String device,
            @Field("server_code") String serverCode,
            @Field("guest_id") String guestId,
            @Field("role_name") String roleName
    );
}
