/*
 * Declares Retrofit GETs for a game's popup news text and its ad-banner JSON. The skip and test
 * headers make SignInterceptor send them unsigned and, in debug mode, add "-test" to the first
 * path segment.
 */
package com.obmevio.android.api.services;

import com.obmevio.android.api.callback.ApiCall;
import com.obmevio.android.api.response.BannerResponse;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface AnnouncementService {

    @Headers({"skip: 1", "test: 1"})
    @GET("popup/{gameCode}/news.txt")
    ApiCall<String> getAnnouncement(@Path("gameCode") String gameCode);

    @Headers({"skip: 1", "test: 1"})
    @GET("game-ad-banners/{gameCode}.json")
    ApiCall<BannerResponse> getBanners(@Path("gameCode") String gameCode);
}
