/*
 * Fetches a game's poll list JSON from the resource base. The skip header makes SignInterceptor
 * send it unsigned with a 10-second connect timeout.
 */
package com.obmevio.android.api.services;

import com.obmevio.android.api.callback.ApiCall;
import com.obmevio.android.api.response.PollResponse;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface PollService {

    @Headers("skip: 1")
    @GET("upload/poll/{gameCode}.json")
    ApiCall<PollResponse> getPolls(@Path("gameCode") String gameCode);
}
