/*
 * Builds and holds the Retrofit service proxies the SDK calls, all sharing one OkHttp client and
 * one Retrofit builder. init creates the singleton, and setupServices binds each service interface
 * to a base URL from the current ServerUrls set. setDebugMode swaps that set between production
 * and test hosts and rebuilds the services when the singleton exists. Every request passes through
 * SignInterceptor, then LogInterceptor, then a host-rewrite interceptor driven by serverUrl, and
 * callbacks are posted to the Android main thread.
 */
package com.obmevio.android.api.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.obmevio.android.WGSDK;
import com.obmevio.android.api.callback.ApiCallAdapterFactory;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiManager {

    /**
     * Null until init runs, so getInstance returns null before then; each init call replaces it
     * with a fresh manager and fresh proxies.
     */
    private static ApiManager instance;

    public static void init(Context context) {
        instance = new ApiManager(context);
    }

    public static ApiManager getInstance() {
        return instance;
    }

    /**
     * Static so setDebugMode may run before init; whichever set is current when setupServices runs
     * fixes the base URLs of the proxies.
     */
    private static ServerUrls urls = new ProductionServerUrls();
    /**
     * Optional proxy base; while null or empty, requests go to their own hosts unchanged. It is
     * read on every request, so setServerUrl takes effect on the next call without rebuilding
     * services.
     */
    private static String serverUrl;
    /**
     * Interceptors run in insertion order. SignInterceptor signs and rewrites parameters first,
     * LogInterceptor then sees the signed request, and the host rewrite runs last. All three
     * timeouts are 60 seconds, though SignInterceptor lowers the connect timeout to 10 seconds for
     * skip requests.
     */
    private OkHttpClient httpClient = new OkHttpClient.Builder()
            .addInterceptor(new SignInterceptor())
            .addInterceptor(new LogInterceptor())
            .addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    if (TextUtils.isEmpty(serverUrl)) {
                        return chain.proceed(request);
                    }
                    HttpUrl url = request.url();
                    String query = url.encodedQuery();
                    return chain.proceed(request.newBuilder()
                            .url(serverUrl + "/" + url.host() + url.encodedPath() + (query == null ? "" : "?" + query))
                            .build());
                }
            })
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .build();

    private MemberService memberService;
    private GuestService guestService;
    private TaskApi taskService;
    private PaymentService paymentService;
    private GameDataService gameDataService;
    private PollService pollService;
    private AnnouncementService announcementService;

    /**
     * One mutable builder serves every service. Each *Retrofit method sets baseUrl and then
     * builds, so the base in effect is whatever was set last. Scalars is registered before Gson,
     * so String results such as getAnnouncement are read as plain text and other types go through
     * Gson.
     */
    private Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .addCallAdapterFactory(new ApiCallAdapterFactory())
            .callbackExecutor(new Executor() {
                // Bound to the main looper, so every callback delivered through this executor runs
                // on the UI thread.
                private final Handler handler = new Handler(Looper.getMainLooper());

                @Override
                public void execute(Runnable command) {
                    handler.post(command);
                }
            })
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient);

    /**
     * Services are bound during construction, so the proxies exist as soon as init returns.
     */
    private ApiManager(Context context) {
        setupServices();
    }

    /**
     * Each call creates new proxies, so references taken from the getters earlier keep their old
     * base URLs.
     */
    private void setupServices() {
        memberService = memberRetrofit().create(MemberService.class);
        guestService = guestRetrofit().create(GuestService.class);
        taskService = taskRetrofit().create(TaskApi.class);
        paymentService = paymentRetrofit().create(PaymentService.class);
        gameDataService = gameDataRetrofit().create(GameDataService.class);
        pollService = resourceRetrofit().create(PollService.class);
        announcementService = announcementRetrofit().create(AnnouncementService.class);
    }

    public static void setServerUrl(String baseUrl) {
        serverUrl = baseUrl;
    }

    /**
     * Replaces the host set and, when a manager exists, rebuilds every proxy. Before init, only
     * the set is stored, and init picks it up.
     */
    public static void setDebugMode(boolean testServer) {
        if (testServer) {
            Log.d(WGSDK.TAG, "use debug mode");
            urls = new TestServerUrls();
        } else {
            Log.d(WGSDK.TAG, "use release mode");
            urls = new ProductionServerUrls();
        }
        if (instance != null) {
            instance.setupServices();
        }
    }

    /**
     * True only while the TestServerUrls set is active; SignInterceptor uses it to decide on the
     * "-test" path suffix.
     */
    public boolean isDebugMode() {
        return urls instanceof TestServerUrls;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * The literal "gameCode/" segment is a placeholder that SignInterceptor replaces at path
     * segment 1. So "…/v2/gameCode/platform/login" is sent as "…/v2/<game code>/platform/login".
     * The guest, task and payment bases below follow the same pattern.
     */
    Retrofit memberRetrofit() {
        return retrofitBuilder.baseUrl(urls.getMemberUrl() + "gameCode/").build();
    }

    Retrofit guestRetrofit() {
        return retrofitBuilder.baseUrl(urls.getGuestUrl() + "gameCode/").build();
    }

    Retrofit taskRetrofit() {
        return retrofitBuilder.baseUrl(urls.getTaskUrl() + "gameCode/").build();
    }

    Retrofit paymentRetrofit() {
        return retrofitBuilder.baseUrl(urls.getPaymentUrl() + "gameCode/").build();
    }

    Retrofit gameDataRetrofit() {
        return retrofitBuilder.baseUrl(urls.getGameDataUrl()).build();
    }

    Retrofit resourceRetrofit() {
        return retrofitBuilder.baseUrl(urls.getResourceUrl()).build();
    }

    Retrofit announcementRetrofit() {
        return retrofitBuilder.baseUrl(urls.getAnnouncementUrl()).build();
    }

    public MemberService getMemberService() {
        return memberService;
    }

    public GuestService getGuestService() {
        return guestService;
    }

    public TaskApi getTaskService() {
        return taskService;
    }

    public PaymentService getPaymentService() {
        return paymentService;
    }

    public GameDataService getGameDataService() {
        return gameDataService;
    }

    public AnnouncementService getAnnouncementService() {
        return announcementService;
    }

    public PollService getPollService() {
        return pollService;
    }

    public String getPayLogUrl() {
        return urls.getPayLogUrl();
    }

    public String getForgotPasswordUrl() {
        return urls.getForgotPasswordUrl();
    }

    /**
     * One host per backend. Every URL used as a Retrofit base ends in "/", which Retrofit needs
     * for relative paths to resolve beneath it.
     */
    interface ServerUrls {

        String getMemberUrl();

        String getGuestUrl();

        String getTaskUrl();

        String getPaymentUrl();

        String getPayLogUrl();

        String getForgotPasswordUrl();

        String getResourceUrl();

        String getGameDataUrl();

        String getAnnouncementUrl();
    }

    static class ProductionServerUrls implements ServerUrls {

        @Override
        public String getMemberUrl() {
            return "https://api-member.gameplatform.example/v2/";
        }

        @Override
        public String getGuestUrl() {
            return "https://api-guest.gameplatform.example/v2/";
        }

        @Override
        public String getTaskUrl() {
            return "https://api-task.gameplatform.example/v2/";
        }

        @Override
        public String getPaymentUrl() {
            return "https://api-pay.gameplatform.example/v2/";
        }

        @Override
        public String getPayLogUrl() {
            return "https://pay.gameplatform.example/pay/log";
        }

        @Override
        public String getForgotPasswordUrl() {
            return "https://member.gameplatform.example/site/forgot-password";
        }

        @Override
        public String getResourceUrl() {
            return "https://resource.gameplatform.example/";
        }

        @Override
        public String getGameDataUrl() {
            return "https://sdk.gameplatform.example/";
        }

        @Override
        public String getAnnouncementUrl() {
            return "https://sdk.gameplatform.example/";
        }
    }

    /**
     * Member, guest, task and payment share one test host, while the announcement host is the
     * production one. In debug mode, test-marked announcement requests are still told apart by the
     * "-test" path suffix that SignInterceptor adds.
     */
    static class TestServerUrls implements ServerUrls {

        @Override
        public String getMemberUrl() {
            return "https://api-test.gameplatform.example/v2/";
        }

        @Override
        public String getGuestUrl() {
            return "https://api-test.gameplatform.example/v2/";
        }

        @Override
        public String getTaskUrl() {
            return "https://api-test.gameplatform.example/v2/";
        }

        @Override
        public String getPaymentUrl() {
            return "https://api-test.gameplatform.example/v2/";
        }

        @Override
        public String getPayLogUrl() {
            return "https://pay-test.gameplatform.example/pay/log";
        }

        @Override
        public String getForgotPasswordUrl() {
            return "https://member.gameplatform.example/site/forgot-password";
        }

        @Override
        public String getResourceUrl() {
            return "https://resource.test.gameplatform.example/";
        }

        @Override
        public String getGameDataUrl() {
            return "https://sdk-test.gameplatform.example/";
        }

        @Override
        public String getAnnouncementUrl() {
            return "https://sdk.gameplatform.example/";
        }
    }
}
