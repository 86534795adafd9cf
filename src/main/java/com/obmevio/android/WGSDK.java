/*
 * Acts as the single entry point a game calls into: it validates its keys, then builds the overlay
 * controller, account store, request cache and login-continue timer. It fires a settings request
 * that later fills the menu flags, log and bulletin options and share URL. Callers obtain the
 * singleton through init and then get, and must forward their Activity's onActivityResult and
 * onRequestPermissionsResult here, because login, screen recording, Facebook sharing and media
 * picking all finish through those callbacks. Game listeners registered through setters are called
 * back when overlay buttons are pressed. Role info set by setRoleInfo feeds the login-continue
 * event, gift results and server-code mapping.
 */
package com.obmevio.android;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.util.Pair;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnDeviceIdsRead;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.widget.ShareDialog;
import com.obmevio.android.api.cache.RequestCache;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.response.BaseResponse;
import com.obmevio.android.api.response.CdnResponse;
import com.obmevio.android.api.response.PollData;
import com.obmevio.android.api.response.PollResponse;
import com.obmevio.android.api.services.ApiManager;
import com.obmevio.android.api.services.OnRequestListener;
import com.obmevio.android.auth.GuestIdCallback;
import com.obmevio.android.auth.GuestLoginClickListener;
import com.obmevio.android.auth.storage.AccountStore;
import com.obmevio.android.auth.storage.LoginType;
import com.obmevio.android.billing.BeforePurchaseCallback;
import com.obmevio.android.billing.OneStoreIapManager;
import com.obmevio.android.billing.PurchaseCallback;
import com.obmevio.android.event.AppEvent;
import com.obmevio.android.event.EventCallback;
import com.obmevio.android.event.EventError;
import com.obmevio.android.event.LoginContinueEvent;
import com.obmevio.android.home.bind.BindAccountListener;
import com.obmevio.android.home.bind.BindResultCallback;
import com.obmevio.android.home.gift.GiftClickListener;
import com.obmevio.android.home.gift.GiftResultCallback;
import com.obmevio.android.home.model.DeviceIDsBean;
import com.obmevio.android.record.service.ScreenRecordService;
import com.obmevio.android.utility.DeviceUtils;
import com.obmevio.android.utility.FileNameUtils;
import com.obmevio.android.utility.FileUtils;
import com.obmevio.android.utility.StringUtils;
import com.obmevio.android.utility.SystemUtils;

import java.io.File;
import java.util.List;

import okhttp3.Request;

/**
 * Keeps one live instance in a static field; the GuestIdCallback and GiftResultCallback roles let
 * it be handed directly to the guest-login and gift listeners.
 */
public class WGSDK implements GuestIdCallback, GiftResultCallback {
    public static final String TAG = WGSDK.class.getSimpleName();

    /**
     * Replaced by every init call; get throws until one of the init overloads has run.
     */
    private static WGSDK instance;

    /**
     * Remembered with bindNewPlatformUid and bindCallback by onBindAccount so retryBind can repeat
     * the same request and removeCacheBind knows which bind to drop.
     */
    private String bindOldPlatformUid;

    private String bindNewPlatformUid;

    /**
     * Compared against the Adjust adid in reportDeviceIds; a mismatch is only logged.
     */
    private String deviceId = "";

    private String gameSecret = "";

    /**
     * Per-action flags from the settings response, indexed by action number and read by isEnable;
     * null until fetchSettings succeeds.
     */
    private List<Integer> menu;

    private boolean logEnabled = false;

    private int policyVersion;

    private boolean bulletinEnabled;

    private int bulletinVersion;

    /**
     * When true, toServerCode maps (serverCode, roleId) pairs through the account store or the
     * member service instead of passing serverCode through.
     */
    private boolean multiRoleEnabled = true;

    /**
     * Created with the object; Facebook share results reach it through onActivityResult, and
     * release sets it to null.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();

    private boolean adjustEnabled = false;

    /**
     * Set to true by login and only changed again through setLoginState.
     */
    private boolean loginState = false;

    private BindResultCallback bindCallback;

    private BindAccountListener bindAccountListener;

    private GiftClickListener giftClickListener;

    /**
     * Stored by clickGiftSend before the listener runs, so the listener can read it back through
     * getGiftCode.
     */
    private String giftCode;

    private GuestLoginClickListener guestLoginClickListener;

    private OnClickListener shareClickListener;

    private OnClickListener homeClickListener;

    private OnClickListener cafeClickListener;

    /**
     * Starts empty and is filled by setRoleInfo; the login-continue event sends it with the
     * current roleId.
     */
    private String serverCode = "";

    private String roleId = "";

    private String roleName;

    private Context appContext;

    private Activity activity;

    private RequestCache requestCache;

    private SdkOverlayController wgController;

    private boolean guestEnabled = true;

    private boolean lineEnabled;

    /**
     * Tracks whether ScreenRecordService was started, so startScreenRecording toggles between
     * starting and stopping.
     */
    private boolean screenRecording;

    private AccountStore userContext;

    /**
     * Copied into the capture result as EXTRA_VIDEO_FORMAT before the recording service is
     * started.
     */
    private int videoFormat = 0;

    private String facebookShareUrl;

    private SimpleTimer loginContinueTimer;

    private EventCallback loginContinueCallback;

    private Handler requestHandler;

    /**
     * Holds the caller's callback while the media chooser is open, because the picked items come
     * back later through onActivityResult.
     */
    private FacebookCallback<Sharer.Result> shareCallback;

    private LoginParams loginParams;

    private LoginListener loginListener;

    /**
     * Only sets the application context and prepares ApiManager; activity, controller, account
     * store, timer and request cache stay unset on this path.
     */
    private WGSDK(Context context) {
        appContext = context;
        ApiManager.init(appContext);
    }

    /**
     * Throws IllegalArgumentException when the game code or secret is empty, and
     * NullPointerException when activity is null, before anything is assigned. The account store
     * must exist before fetchSettings runs, because the settings callback reads it.
     */
    private WGSDK(Activity activity, String gameCode, String gameSecret, String facebookAppId, String lineChannelId, int guestMode, String sdkConfig) {
        if (TextUtils.isEmpty(gameCode) || TextUtils.isEmpty(gameSecret)) {
            throw new IllegalArgumentException("WGSDK require args to run");
        }

        if (activity == null) {
            throw new NullPointerException("WGSDK require context to run");
        }

        Log.d(TAG, "version 2.4.3.3-master");
        Log.d(TAG, "Build Timestamp " + activity.getResources().getString(R.string.build_timestamp));

        this.activity = activity;
        this.gameCode = gameCode;
        this.gameSecret = gameSecret;
        // Any guestMode other than 1 enables guest login, so the short init overload, which passes
        // 0, keeps it on.
        guestEnabled = (guestMode != 1);
        // LINE support is enabled only when a non-empty channel id is given; the short init passes
        // "", so it is off.
        lineEnabled = !TextUtils.isEmpty(lineChannelId);
        checkAdjustAvailable();

        appContext = activity.getApplicationContext();
        requestCache = new RequestCache(appContext);

        ApiManager.init(appContext);
        wgController = new SdkOverlayController(activity, guestMode, sdkConfig);
        userContext = new AccountStore(appContext, facebookAppId, lineChannelId, callbackManager);
        // When the timer ends it sends a LoginContinueEvent for today's date. Only an error-free
        // response records that date in the account store, and the game's callback is told in both
        // cases.
        loginContinueTimer = new SimpleTimer(600L);
        loginContinueTimer.setOnEndListener(new SimpleTimer.OnEndListener() {
            @Override
            public void onEnd() {
                final String today = StringUtils.getTodayDate();
                // Reads roleId through the static instance, so it uses whichever singleton is
                // current when the timer ends.
                new LoginContinueEvent(serverCode, today, WGSDK.instance.roleId)
                        .execute(new EventCallback() {
                            @Override
                            public void onEventResponse(EventError error) {
                                if (error == null) {
                                    userContext.setLoginContinue(today);
                                }

                                if (loginContinueCallback != null) {
                                    loginContinueCallback.onEventResponse(error);
                                }
                            }
                        });
            }
        });

        fetchSettings();
    }

    /**
     * Detects the Adjust SDK by loading its class by name; a missing class leaves adjustEnabled
     * false, which makes reportDeviceIds return at once.
     */
    private void checkAdjustAvailable() {
        try {
            Class.forName("com.adjust.sdk.Adjust");
            adjustEnabled = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            adjustEnabled = false;
        }
    }

    public static WGSDK init(final Activity activity, String gameCode, String gameSecret, String facebookAppId) {
        return init(activity, gameCode, gameSecret, facebookAppId, "", 0, "");
    }

    /**
     * Releases the previous instance's overlay controller before building a new singleton, so only
     * the newest controller stays active.
     */
    public static WGSDK init(Activity activity, String gameCode, String gameSecret, String facebookAppId, String lineChannelId, int guestMode, String sdkConfig) {
        if (instance != null) {
            instance.wgController.release();
        }
        instance = new WGSDK(activity, gameCode, gameSecret, facebookAppId, lineChannelId, guestMode, sdkConfig);
        return instance;
    }

    /**
     * Replaces the singleton with a context-only instance without releasing the previous one's
     * controller.
     */
    public static WGSDK init(Context context) {
        return instance = new WGSDK(context);
    }

    /**
     * Throws NullPointerException instead of returning null when no init has run; isInit is the
     * non-throwing check.
     */
    public static WGSDK get() {
        if (instance == null) {
            throw new NullPointerException("WGSDK need init");
        }
        return instance;
    }

    public static boolean isInit() {
        if (instance == null) {
            Log.e(TAG, "WGSDK need init, please init ");
            return false;
        }
        return true;
    }

    /**
     * The three setters below return this so replacement collaborators can be chained; each
     * overwrites what the constructor built.
     */
    public WGSDK setRequestCache(RequestCache requestCache) {
        this.requestCache = requestCache;

        return this;
    }

    public WGSDK setWgActivity(SdkOverlayController wgController) {
        this.wgController = wgController;

        return this;
    }

    public WGSDK setUserContext(AccountStore userContext) {
        this.userContext = userContext;

        return this;
    }

    /**
     * After this, toServerCode hands the given serverCode straight back without any lookup.
     */
    public void disableMultiRole() {
        Log.d(TAG, "disable multi role");
        multiRoleEnabled = false;
    }

    @Deprecated
    public void useMultiRole() {
        Log.d(TAG, "use multi role");
        multiRoleEnabled = true;
    }

    public void setDeviceID(String deviceID) {
        this.deviceId = deviceID;
    }

    public String getGameCode() {
        return gameCode;
    }

    public String getGameSecret() {
        return gameSecret;
    }

    private String gameCode = "";

    public AccountStore getUserContext() {
        return userContext;
    }

    /**
     * Passes empty account and password strings and no listener to the full overload.
     */
    public void login(String background, int requestCode) {
        login(background, requestCode, "", "");
    }

    public void login(String background, int requestCode, String account, String password) {
        login(background, requestCode, null, account, password);
    }

    /**
     * Marks login as in progress, keeps the parameters and listener for later use, then launches
     * the login activity. The result returns through the host activity under the caller's
     * requestCode.
     */
    public void login(String background, int requestCode, LoginListener loginListener, String account, String password) {
        setLoginState(true);
        loginParams = new LoginParams(background, requestCode, account, password);
        this.loginListener = loginListener;
        startLoginActivity();
    }

    /**
     * Uses the activity and loginParams, so it needs the activity-based init and a prior call to
     * login.
     */
    protected void startLoginActivity() {
        Intent intent = new Intent(activity, WGLoginActivity.class);
        intent.putExtra("background", loginParams.getBackground());
        intent.putExtra("account", loginParams.getAccount());
        intent.putExtra("password", loginParams.getPassword());
        activity.startActivityForResult(intent, loginParams.getRequestCode());
    }

    @Deprecated
    public void logout() {
        logout(true);
    }

    /**
     * Clears only roleName; serverCode and roleId stay until setRoleInfo is called again. The
     * clear flag is passed on to the account store.
     */
    public void logout(boolean clear) {
        roleName = null;
        userContext.logout(clear);
    }

    public void logEvent(AppEvent appEvent, EventCallback callback) {
        appEvent.execute(callback);
    }

    /**
     * Add GAME float button
     */
    public void addWidget(String bulletin) {
        // Defaults to offset 12 with the half-button text "bottom".
        addWidget(12, bulletin, "bottom");
    }

    /**
     * Sets the offset, message and text first and shows the button last, so it appears with its
     * final settings.
     */
    public void addWidget(int position, String bulletin, String halfText) {
        wgController.setFloatButtonOffset(position);
        wgController.showFloatMessage(bulletin);
        wgController.setFloatButtonText(halfText);
        wgController.showFloatButton();
    }

    /**
     * Remove GAME float button
     */
    public void removeWidget() {
        wgController.hideFloatButton();
    }

    public void setBindAccountListener(BindAccountListener listener) {
        bindAccountListener = listener;
    }

    /**
     * Does nothing, and stores nothing for retry, when no bind listener is registered.
     */
    public void onBindAccount(String oldPlatformUid, String newPlatformUid, String accessToken, BindResultCallback callback) {
        if (bindAccountListener != null) {
            bindOldPlatformUid = oldPlatformUid;
            bindNewPlatformUid = newPlatformUid;
            bindCallback = callback;
            bindAccountListener.onBindAccount(oldPlatformUid, newPlatformUid, accessToken, callback);
        }
    }

    /**
     * Repeats the last bind with the account store's current access token rather than the token
     * given to onBindAccount.
     */
    public void retryBind() {
        if (bindAccountListener != null) {
            bindAccountListener.onBindAccount(bindOldPlatformUid, bindNewPlatformUid, userContext.getAccessToken(), bindCallback);
        }
    }

    /**
     * Drops the stored callback and asks the account store to remove the bind for the last new
     * platform uid.
     */
    public void removeCacheBind() {
        bindCallback = null;
        userContext.removeBind(bindNewPlatformUid);
    }

    public void setShareClickListener(OnClickListener listener) {
        shareClickListener = listener;
    }

    public void setGiftClickListener(GiftClickListener listener) {
        giftClickListener = listener;
    }

    /**
     * Shows progress before handing control to the game's listener, which receives this object as
     * the GiftResultCallback; setResult later hides the overlay and shows the message.
     */
    public void clickGiftSend(String giftCode) {
        if (giftClickListener != null) {
            this.giftCode = giftCode;
            wgController.showProgress();
            giftClickListener.onSendClick(this);
        }
    }

    public void setGuestLoginClickListener(GuestLoginClickListener listener) {
        guestLoginClickListener = listener;
    }

    public boolean hasGuestLoginClickListener() {
        return guestLoginClickListener != null;
    }

    public void clickGuestLogin() {
        if (guestLoginClickListener != null) {
            guestLoginClickListener.onClick(this);
        }
    }

    /**
     * Logs in as a guest with the given id and an empty third argument.
     */
    @Override
    public void setGuestId(String uuid) {
        userContext.login(LoginType.Guest, uuid, "");
    }

    public interface OnClickListener {
        void onClick();
    }

    public void setHomeClickListener(OnClickListener listener) {
        homeClickListener = listener;
    }

    /**
     * Pops all SDK fragments and restores the float button before the game's home handler runs.
     */
    public void clickHome() {
        if (homeClickListener != null) {
            clearFragmentsQuickly();
            homeClickListener.onClick();
        }
    }

    public void setCafeClickListener(OnClickListener listener) {
        cafeClickListener = listener;
    }

    public void clickCafe() {
        if (cafeClickListener != null) {
            cafeClickListener.onClick();
        }
    }

    /**
     * Request codes for activities started from the proxy fragment and checked in
     * onActivityResult; 1004 for storage permission is declared further down.
     */
    private static final int REQ_CODE_OVERLAY_PERMISSION = 1005;
    private static final int REQ_CODE_SCREEN_CAPTURE_PERMISSION = 1006;
    private static final int REQ_CODE_CHOOSE_MEDIA = 1008;

    /**
     * The overlay controller gets the first chance at every result, then the Facebook callback
     * manager; only results neither claims reach the screen-recording and media-picker branches
     * below.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (wgController.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (callbackManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        // The overlay branch tests permission instead of resultCode, since the settings screen
        // does not report a grant. If permission is still missing with code 1005, the else-if has
        // no matching inner branch, so nothing happens.
        if (requestCode == REQ_CODE_OVERLAY_PERMISSION && canDrawOverlays()) {
            startScreenRecording();
        } else if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQ_CODE_SCREEN_CAPTURE_PERMISSION) {
                Intent captureIntent = new Intent(activity, ScreenRecordService.class);
                // The video format is written into the returned projection data, and all of its
                // extras are then copied onto the service intent.
                data.putExtra("EXTRA_VIDEO_FORMAT", videoFormat);
                captureIntent.putExtras(data);
                activity.startService(captureIntent);
                clearFragmentsQuickly();
                screenRecording = true;
                Log.d(TAG, "Start Screen Recording");
            } else if (requestCode == REQ_CODE_CHOOSE_MEDIA) {
                // With multiple selection the URIs arrive in ClipData; a single pick may only set
                // getData, which is the fallback.
                ClipData clipData = data.getClipData();
                Uri[] uris;

                if (clipData != null && clipData.getItemCount() > 0) {
                    int itemCount = clipData.getItemCount();

                    uris = new Uri[itemCount];
                    for (int i = 0; i < itemCount; i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        uris[i] = item.getUri();
                    }
                } else {
                    uris = new Uri[]{data.getData()};
                }

                // Re-enters share with built content and the callback stored when the chooser was
                // opened.
                shareUris(uris, shareCallback);
            }
        }
    }

    /**
     * Passing a null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry at once. The
     * main view is then removed and the float button shown again.
     */
    public void clearFragmentsQuickly() {
        activity.getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        wgController.removeMainView();
        wgController.showFloatButton();
    }

    //android 6.0以上版本的悬浮窗检测
    private boolean canDrawOverlays() {
        // Before API 23 Settings.canDrawOverlays does not exist, so the check short-circuits to
        // true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity);
    }

    private static final int REQ_CODE_REQUEST_STORAGE_PERMISSION = 1004;

    /**
     * Restarts the recording flow only when every requested permission was granted under code
     * 1004; a denial leaves it stopped.
     */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode == REQ_CODE_REQUEST_STORAGE_PERMISSION
                && SystemUtils.isAllGranted(grantResults)) {
            startScreenRecording();
        }
    }


    /**
     * Acts as a toggle. When starting, it advances one step per call: overlay permission, then
     * storage permission, then screen capture. Each step's result calls back in here through
     * onActivityResult or onRequestPermissionsResult.
     */
    public void startScreenRecording() {
        if (screenRecording) {
            stopScreenRecording();
        } else {
            final Fragment fragment = wgController.findProxyFragment();
            if (!canDrawOverlays()) {
                //若未授权则请求权限
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                fragment.startActivityForResult(intent, REQ_CODE_OVERLAY_PERMISSION);
            } else if (SystemUtils.requestPermissionsIfNeeded(activity, fragment, REQ_CODE_REQUEST_STORAGE_PERMISSION)) {
                startScreenCapture(fragment);
            }
        }
    }


    /**
     * Requests MediaProjection consent through the proxy fragment; the granted data is turned into
     * a service start in onActivityResult under code 1006.
     */
    private void startScreenCapture(Fragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
            fragment.startActivityForResult(captureIntent, REQ_CODE_SCREEN_CAPTURE_PERMISSION);
        } else {
            Toast.makeText(activity, "SDK version doesn't support!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops the service and clears the flag, so the next startScreenRecording call begins a new
     * recording.
     */
    private void stopScreenRecording() {
        activity.stopService(new Intent(activity, ScreenRecordService.class));
        screenRecording = false;
    }


    public void setVideoFormat(int format){
        videoFormat = format;
    }

    /**
     * Starts the timer only when the account store reports that today's login-continue event is
     * still due.
     */
    public void startLoginContinueTimer() {
        if (userContext.needsDailyLoginContinue()) {
            loginContinueTimer.start();
        }
    }

    public void stopLoginContinueTimer() {
        loginContinueTimer.stop();
    }

    /**
     * Changes the timer's finish time; the seconds unit is taken from the parameter name passed to
     * SimpleTimer.
     */
    public void setLoginContinue(long seconds) {
        loginContinueTimer.setFinishSeconds(seconds);
    }

    public void setOnTickListener(SimpleTimer.OnTickListener listener) {
        loginContinueTimer.setOnTickListener(listener);
    }

    public void setLoginContinueCallback(EventCallback loginContinueCallback) {
        this.loginContinueCallback = loginContinueCallback;
    }

    /**
     * Handler's no-argument constructor binds to the calling thread's Looper, so this must be
     * called on a thread that has one, normally the main thread.
     */
    public void setOnRequestListener(OnRequestListener requestListener) {
        requestHandler = new RequestLogHandler(requestListener);
    }

    /**
     * Message what 0 is delivered to onRequest and 1 to onResponse; both do nothing until
     * setOnRequestListener is called.
     */
    public void logRequest(String message) {
        if (requestHandler != null) {
            requestHandler.sendMessage(requestHandler.obtainMessage(0, message));
        }
    }

    public void logResponse(String message) {
        if (requestHandler != null) {
            requestHandler.sendMessage(requestHandler.obtainMessage(1, message));
        }
    }

    public String getFacebookShareUrl() {
        return facebookShareUrl;
    }

    /**
     * Notifies the game's share listener first, then shows a link dialog for the URL loaded by
     * fetchSettings, so it relies on that request having succeeded.
     */
    public void shareOfWidget() {
        if (shareClickListener != null) {
            shareClickListener.onClick();
        }
        ShareDialog shareDialog = new ShareDialog(wgController.findProxyFragment());
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(facebookShareUrl))
                .build();
        shareDialog.show(shareLinkContent);
    }

    /**
     * Null content opens the media chooser and keeps the callback for the chooser result. Other
     * content is shown at once, with the callback registered on the shared callback manager so
     * onActivityResult can deliver it.
     */
    public void share(ShareContent shareContent, FacebookCallback<Sharer.Result> callback) {
        if (shareContent == null) {
            shareCallback = callback;
            openImageChooser();
        } else {
            ShareDialog shareDialog = new ShareDialog(wgController.findProxyFragment());
            shareDialog.registerCallback(callbackManager, callback);
            shareDialog.show(shareContent);
        }
    }

    private void openImageChooser() {
        Intent imageChooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
        imageChooserIntent.setType("image/*");
        imageChooserIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        imageChooserIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        imageChooserIntent.putExtra(Intent.EXTRA_MIME_TYPES,
                new String[]{"image/*", "video/*"});
        final Intent chooserIntent = Intent.createChooser(imageChooserIntent, null);
        wgController.findProxyFragment().startActivityForResult(chooserIntent, REQ_CODE_CHOOSE_MEDIA);
    }

    public void shareLink(Uri uri, FacebookCallback<Sharer.Result> callback) {
        ShareContent content = new ShareLinkContent.Builder()
                .setContentUrl(uri)
                .build();
        share(content, callback);
    }

    /**
     * Each entry becomes a file URI if such a file exists, otherwise it is parsed as a URI. A
     * result with no scheme is treated as Base64 image data and decoded to a bitmap photo. Null or
     * empty input falls back to the chooser.
     */
    public void shareMedia(String[] media, FacebookCallback<Sharer.Result> callback) {
        if (media == null || media.length == 0) {
            shareCallback = callback;
            openImageChooser();
        } else {
            final ShareMediaContent.Builder builder = new ShareMediaContent.Builder();

            for (String path : media) {
                final File file = new File(path);
                final Uri uri;
                if (file.exists()) {
                    uri = Uri.fromFile(file);
                } else {
                    uri = Uri.parse(path);
                }

                if (uri.getScheme() == null) {
                    byte[] bytes = Base64.decode(path, Base64.NO_WRAP);
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    final SharePhoto photo = new SharePhoto.Builder()
                            .setBitmap(bitmap)
                            .build();
                    builder.addMedium(photo);
                } else {
                    addMediaFromUri(builder, uri);
                }
            }

            share(builder.build(), callback);
        }
    }

    /**
     * Unsupported or unknown URIs are skipped inside addMediaFromUri, so the content may hold
     * fewer media than URIs given.
     */
    private void shareUris(Uri[] uris, FacebookCallback<Sharer.Result> callback) {
        final ShareMediaContent.Builder builder = new ShareMediaContent.Builder();
        for (Uri uri : uris) {
            addMediaFromUri(builder, uri);
        }
        share(builder.build(), callback);
    }

    /**
     * file URIs get their MIME type from the last path segment's extension, other schemes from the
     * content resolver. A type containing "video" is checked before "image", and anything else is
     * logged and left out.
     */
    private void addMediaFromUri(ShareMediaContent.Builder builder, Uri uri) {
        String mime;
        if ("file".equals(uri.getScheme())) {
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    FileNameUtils.getExtension(uri.getLastPathSegment()));
        } else {
            mime = activity.getContentResolver().getType(uri);
        }

        if (mime == null) {
            Log.e(TAG, "choose media type failed");
        } else {
            if (mime.contains("video")) {
                builder.addMedium(new ShareVideo.Builder()
                        .setLocalUrl(uri)
                        .build());
            } else if (mime.contains("image")) {
                builder.addMedium(new SharePhoto.Builder()
                        .setImageUrl(uri)
                        .build());
            } else {
                Log.e(TAG, "choose media type failed: " + mime);
            }
        }
    }

    public void lineShareMessage(String message) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/?" + Uri.encode(message)));
            wgController.findProxyFragment().startActivity(intent);
        } catch (Exception e) {
            wgController.showMessage(getString(R.string.wgstring_not_found_line));
        }
    }

    /**
     * Resolves the path the same way as shareMedia; for scheme-less Base64 data,
     * FileUtils.saveImage writes the bytes and provides the URI to share. The intent targets a
     * fixed LINE component, so any failure ends in the not-found message.
     */
    public void lineSharePhoto(String path) {
        try {
            ComponentName comp = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");

            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            final File file = new File(path);
            final Uri uri;
            if (file.exists()) {
                uri = Uri.fromFile(file);
            } else {
                uri = Uri.parse(path);
            }

            Uri imgUri = uri;
            if (uri.getScheme() == null) {
                byte[] bytes = Base64.decode(path, Base64.NO_WRAP);
                imgUri = (FileUtils.saveImage(appContext, bytes));
            }
            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, imgUri);

            shareIntent.setComponent(comp);
            wgController.findProxyFragment().startActivity(shareIntent);
        } catch (Exception e) {
            wgController.showMessage(getString(R.string.wgstring_not_found_line));
        }
    }

    public boolean isEnableAdjust() {
        return adjustEnabled;
    }

    /**
     * Finishes both the given activity and the one held here, then ends the process with status 0.
     */
    public void exit(Activity activity) {
        activity.finish();
        this.activity.finish();
        System.exit(0);
    }

    public boolean isLoginState() {
        return loginState;
    }

    public void setLoginState(boolean loginState) {
        this.loginState = loginState;
    }

    public LoginListener getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(LoginListener listener) {
        this.loginListener = listener;
    }

    public void setBeforePurchaseCallback(BeforePurchaseCallback callback) {
        wgController.setBeforePurchaseCallback(callback);
    }

    public void setPurchaseCallback(PurchaseCallback callback) {
        wgController.setPurchaseCallback(callback);
    }

    /**
     * Uses "inapp" as the payload, as the game-info overload below uses it for paymentInfo.
     */
    public void initialPurchaseFlow(String productId, String productName, String price, String currencyCode) {
        initialPurchaseFlow(productId, productName, price, currencyCode, "inapp");
    }

    public void initialPurchaseFlowWithGameInfo(String productId, String productName, String price, String currencyCode, String gameInfo) {
        initialPurchaseFlowWithGameInfo(productId, productName, price, currencyCode, "inapp", gameInfo);
    }

    public void initialPurchaseFlowWithGameInfo(String productId, String productName, String price, String currencyCode, String paymentInfo, String gameInfo) {
        wgController.startPurchaseWithExtra(productId, productName, price, currencyCode, paymentInfo, gameInfo);
    }

    public void initialPurchaseFlow(String productId, String productName, String price, String currencyCode, String payload) {
        wgController.startPurchase(productId, productName, price, currencyCode, payload);
    }

    /**
     * The four cache methods below delegate to the RequestCache built in the constructor or set
     * through setRequestCache.
     */
    public void storeCache(Request request) {
        requestCache.store(request);
    }

    public void deleteCache(Object callback) {
        requestCache.remove(callback);
    }

    public void loadCache() {
        requestCache.scheduleNext();
    }

    public void clearCache() {
        requestCache.clearAll();
    }

    /**
     * Example: with multi-role on and ("s1", "r9") not cached, the guest or member service is
     * asked, and its server code is stored under that pair and returned. A later call with the
     * same pair answers from the store without a request. With multi-role off or an empty roleId,
     * serverCode itself is returned.
     */
    public void toServerCode(String serverCode, String roleId, ApiCallback<String> serverCodeCallback) {
        if (multiRoleEnabled && !roleId.isEmpty()) {
            final Pair<String, String> key = new Pair<>(
                    serverCode, roleId);

            if (userContext.getRoleIds().containsKey(key)) {
                Log.d(TAG, "toServerCode containsKey");
                serverCodeCallback.onSuccess(userContext.getRoleIds().get(key));
            } else {
                ApiCallback<ApiResponse> callback = new ApiCallback<ApiResponse>() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        final String sn = response.getData().getServerCode();
                        userContext.putRoleId(key, sn);
                        Log.d(TAG, "toServerCode getKey");
                        serverCodeCallback.onSuccess(sn);
                    }

                    @Override
                    public void onFailed(EventError error) {
                        serverCodeCallback.onFailed(error);
                    }
                };

                if (userContext.isGuest()) {
                    ApiManager.getInstance().getMemberService()
                            .guestToServerCode("", serverCode, roleId)
                            .enqueue(callback);
                } else {
                    ApiManager.getInstance().getMemberService()
                            .toServerCode("", serverCode, roleId)
                            .enqueue(callback);
                }
            }
        } else {
            serverCodeCallback.onSuccess(serverCode);
        }
    }

    public boolean isEnableLog() {
        return logEnabled;
    }

    /**
     * Static, so it works before init; a later successful fetchSettings overwrites it with what
     * the server's env value says.
     */
    public static void useDebugMode(boolean debugMode) {
        ApiManager.setDebugMode(debugMode);
    }

    private void fetchSettings() {
        ApiManager.getInstance().getGameDataService()
                .getSettings(gameCode, "2.4.3.3")
                .enqueue(new ApiCallback<CdnResponse>() {
                    @Override
                    public void onSuccess(CdnResponse response) {
                        menu = response.getMenu();

                        // Debug mode is turned on only when env matches a hash tied to this game's
                        // secret; every other response, including a null env, forces release mode.
                        if (response.getEnv() != null && isDebugEnvironment(response.getEnv())) {
                            ApiManager.setDebugMode(true);
                            Log.e(TAG, "with debug");
                        } else {
                            Log.e(TAG, "with release");
                            ApiManager.setDebugMode(false);
                        }
                        // Lets the server's role-id map decide whether locally cached role
                        // mappings are stale.
                        userContext.clearRoleIdsIfOlder(response.getCache().getRoleIdMap());

                        // A purchase timestamp newer than the last one stored locally empties the
                        // pending request cache.
                        long purchaseTime = response.getCache().getPurchase();
                        if (purchaseTime > userContext.getLastPurchaseTime()) {
                            clearCache();
                        }

                        logEnabled = response.isLog();
                        policyVersion = response.getPolicyVersion();
                        bulletinEnabled = response.isBulletin();
                        bulletinVersion = response.getBulletinVersion();
                        facebookShareUrl = response.getFacebookShareUrl();
                    }

                    @Override
                    public void onFailed(EventError error) {
                        Log.e(TAG, "Settings of gameCode not found.");
                    }
                });
    }

    /**
     * Compares the MD5 of "2.4.3.3." + gameSecret + ".dev" with the server's env string, so only a
     * server that knows the secret can enable debug mode.
     */
    private boolean isDebugEnvironment(String env) {
        return StringUtils.md5("2.4.3.3." + gameSecret + ".dev")
                .equals(env);
    }

    /**
     * Example: with menu [1, 0], action 0 is enabled, action 1 is disabled and action 5 is enabled
     * because it is beyond the list. A null menu enables every action.
     */
    public boolean isEnable(int action) {
        return menu == null || menu.size() <= action || menu.get(action) == 1;
    }

    public int getPolicyVersion() {
        return policyVersion;
    }

    public boolean isBulletin() {
        return bulletinEnabled;
    }

    public int getBulletinVersion() {
        return bulletinVersion;
    }

    public OneStoreIapManager getOneStoreIapManager() {
        return (OneStoreIapManager) wgController.getBillingClient();
    }

    public String getString(int stringId) {
        return appContext.getString(stringId);
    }

    public boolean hasPurchaseCache() {
        return requestCache.hasPending();
    }

    public void setHalfEnable(boolean enable) {
        wgController.setFloatButtonEnabled(enable);
    }

    public boolean isEnableGuest() {
        return guestEnabled;
    }

    public boolean isEnableLine() {
        return lineEnabled;
    }

    /**
     * Makes sure polled ids are known, then fetches this game's polls and lets handlePoll choose
     * the one for triggerCode.
     */
    public void showQuestionnaire(final String triggerCode) {
        ensurePolled(new Runnable() {
            @Override
            public void run() {
                ApiManager.getInstance().getPollService()
                        .getPolls(gameCode)
                        .enqueue(new ApiCallback<PollResponse>() {
                            @Override
                            public void onSuccess(PollResponse response) {
                                handlePoll(response, triggerCode);
                            }

                            @Override
                            public void onFailed(EventError error) {
                                Log.d(TAG, error.getMessage());
                            }
                        });
            }
        });
    }

    /**
     * Loads polled ids from the member service only once; if that request fails, the runnable
     * never runs and no poll is shown.
     */
    private void ensurePolled(final Runnable runnable) {
        if (userContext.getPolledIds() == null) {
            ApiManager.getInstance().getMemberService()
                    .getPolledIds("", "")
                    .enqueue(new ApiCallback<ApiResponse>() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            userContext.setPolledIds(
                                    response.getData().getPolledIds());
                            runnable.run();
                        }

                        @Override
                        public void onFailed(EventError error) {
                            Log.d(TAG, error.getMessage());
                        }
                    });
        } else {
            runnable.run();
        }
    }

    /**
     * Only the first poll whose trigger matches is considered, and the loop returns after it.
     * Times are compared in seconds: with start 100 and end 200, now 150 shows the poll and now
     * 201 logs it as closed. An already answered id is skipped before the dates are checked.
     */
    private void handlePoll(PollResponse response, String triggerCode) {
        if (response.getData() == null) {
            Log.w(TAG, "polls is empty.");
        } else {
            for (PollData poll : response.getData().values()) {
                if (poll.getTriggerCode().equals(triggerCode)) {
                    if (userContext.getPolledIds().contains(poll.getId())) {
                        Log.w(TAG, "poll is done.");
                    } else {
                        long now = System.currentTimeMillis() / 1000;
                        if (now < poll.getStartDate() || now > poll.getEndDate()) {
                            Log.w(TAG, "poll is closed.");
                        } else {
                            wgController.showPoll(poll);
                        }
                    }
                    return;
                }
            }
            Log.w(TAG, "poll is undefine.");
        }
    }

    /**
     * These values feed the login-continue event, the server-code mapping and the getters the gift
     * listener reads.
     */
    public void setRoleInfo(String serverCode, String roleId, String roleName) {
        this.serverCode = serverCode;
        this.roleId = roleId;
        this.roleName = roleName;
    }

    @Override
    public String getServerCode() {
        return serverCode;
    }

    @Override
    public String getRoleId() {
        return roleId;
    }

    @Override
    public String getRoleName() {
        return roleName;
    }

    @Override
    public String getGiftCode() {
        return giftCode;
    }

    /**
     * Ends the gift flow started by clickGiftSend by hiding the overlay and showing the listener's
     * message.
     */
    @Override
    public void setResult(String msg) {
        wgController.hide();
        wgController.showMessage(msg);
    }

    /**
     * Releases the controller and nulls the activity, listeners, timer and handler while leaving
     * the singleton in place; init must run again before methods that use them.
     */
    public void release() {
        if (wgController != null) {
            wgController.release();
        }

        activity = null;
        callbackManager = null;
        bindAccountListener = null;
        bindCallback = null;
        giftClickListener = null;
        guestLoginClickListener = null;
        shareClickListener = null;
        homeClickListener = null;
        cafeClickListener = null;
        loginContinueCallback = null;
        loginContinueTimer = null;
        shareCallback = null;
        requestHandler = null;
    }

    /**
     * Runs only when Adjust is present and the account store says the daily check is due. It
     * collects Google, Amazon and Adjust ids plus the MAC address with its MD5 and SHA-1 hashes. A
     * missing Adjust adid stops the report.
     */
    void reportDeviceIds(final LoginType loginType) {
        if (!adjustEnabled || !userContext.isDailyCheckDue()) {
            return;
        }

        Adjust.getGoogleAdId(activity, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                DeviceIDsBean deviceIDsBean = new DeviceIDsBean();
                deviceIDsBean.setGps_adid(googleAdId);

                deviceIDsBean.setFire_adid(Adjust.getAmazonAdId(activity));

                String adjustAdId = Adjust.getAdid();
                if (adjustAdId == null) {
                    Log.e(TAG, "adid == null");
                    return;
                } else if (!adjustAdId.equals(deviceId)) {
                    Log.e(TAG, "?? adid " + Adjust.getAdid() + " U: " + deviceId);
                }

                deviceIDsBean.setAdid(Adjust.getAdid());

                String mac = DeviceUtils.getMacAddress(activity);
                deviceIDsBean.setMac(mac);
                deviceIDsBean.setMac_md5(StringUtils.md5(mac));
                deviceIDsBean.setMac_sha1(StringUtils.sha1(mac));

                checkInDeviceIds(loginType, deviceIDsBean.toString());
            }
        });
    }

    /**
     * Only a status equal to the OK ordinal marks the daily check done, so a failed or non-OK
     * reply leaves it due for the next login. Guests report through the guest service and others
     * through the member service.
     */
    private void checkInDeviceIds(LoginType loginType, String checkInDevice) {
        ApiCallback<BaseResponse> callback = new ApiCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getStatus() == BaseResponse.RESPONSE.OK.ordinal()) {
                    Log.e(TAG, "checkInDeviceIds Success");
                    userContext.markDailyCheck();
                }
            }

            @Override
            public void onFailed(EventError error) {
                Log.e(TAG, "checkInDeviceIds Failed " +
                        error.getMessage());
            }
        };

        if (loginType == LoginType.Guest) {
            ApiManager.getInstance().getGuestService().checkInDeviceIds("", "", checkInDevice)
                    .enqueue(callback);
        } else {
            ApiManager.getInstance().getMemberService().checkInDeviceIds("", "", checkInDevice)
                    .enqueue(callback);
        }
    }

    /**
     * Forwards logged request and response text to the listener on the handler's thread; codes
     * other than 0 and 1 are ignored.
     */
    private static class RequestLogHandler extends Handler {
        private OnRequestListener listener;

        RequestLogHandler(OnRequestListener listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    listener.onRequest((String) msg.obj);
                    break;
                case 1:
                    listener.onResponse((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
