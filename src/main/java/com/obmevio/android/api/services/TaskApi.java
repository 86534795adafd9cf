/*
 * Declares the Retrofit endpoints for checking task status and reporting a task value. Both are
 * POST calls that send the access token as a URL query parameter rather than in the request body.
 */
package com.obmevio.android.api.services;

import com.obmevio.android.api.callback.ApiCall;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.api.response.TasksResponseData;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface TaskApi {

    @POST("task/check-status")
    ApiCall<BaseResponse<TasksResponseData>> getTaskStatus(@Query("access_token") String accessToken);

    /**
     * Form encoding sends server_code, type and value as fields of the request body.
     */
    @POST("task/add-value")
    @FormUrlEncoded
    ApiCall<ApiResponse> reportTask(
            @Query("access_token") String accessToken,
            @Field("server_code") String serverCode,
            @Field("type") String type,
            @Field("value") String value
    );

}
