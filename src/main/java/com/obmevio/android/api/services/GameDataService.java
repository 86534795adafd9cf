/*
 * Declares skip-marked GETs for a game's static JSON files (policy, per-version settings, bonus
 * products and tasks) on the game-data base, with the game code in the path. The last two also
 * carry test, so debug mode adds "-test" to their first segment.
 */
package com.obmevio.android.api.services;

import com.obmevio.android.api.callback.ApiCall;
import com.obmevio.android.api.response.CdnResponse;
import com.obmevio.android.api.response.PolicyResponse;
import com.obmevio.android.api.response.ProductResponse;
import com.obmevio.android.api.response.TasksResponse;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface GameDataService {

    @Headers("skip: 1")
    @GET("policy/{gameCode}/contents.json")
    ApiCall<PolicyResponse> getPolicy(@Path("gameCode") String gameCode);

    /**
     * version fills the file name; for example, "1.0" requests "version/<game code>/1.0.json".
     */
    @Headers("skip: 1")
    @GET("version/{gameCode}/{version}.json")
    ApiCall<CdnResponse> getSettings(@Path("gameCode") String gameCode, @Path("version") String version);

    @Headers({"skip: 1", "test: 1"})
    @GET("game-point-products/{gameCode}.json")
    ApiCall<ProductResponse> getBonusProducts(@Path("gameCode") String gameCode);

    @Headers({"skip: 1", "test: 1"})
    @GET("game-tasks/{gameCode}.json")
    ApiCall<TasksResponse> getGameTasks(@Path("gameCode") String gameCode);
}
