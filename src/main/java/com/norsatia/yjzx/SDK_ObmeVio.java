/*
 * Bridges the game's SDK calls to WGSDK and reports every outcome back through
 * MainActivity.DoCallBack under a method name. DoInit configures and initializes WGSDK on the UI
 * thread. SetUserListener turns on the listeners that forward purchase, bind, gift, login-continue
 * and click events; whichever of the two runs second registers them, so their order does not
 * matter. Login, Logout, Pay and UploadUserData take JSON strings, report a failure when called
 * before initialization, and answer through CallBack rather than return values. ExecCmd runs
 * commands on the UI thread, including BindAccountResult, which answers the bind callback kept
 * from WGSDK.
 */
package com.norsatia.yjzx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ResponseData;
import com.obmevio.android.api.services.ApiManager;
import com.obmevio.android.billing.BeforePurchaseCallback;
import com.obmevio.android.billing.PurchaseCallback;
import com.obmevio.android.billing.PurchaseEx;
import com.obmevio.android.event.AppEvent;
import com.obmevio.android.event.DeleteRoleEvent;
import com.obmevio.android.event.EnterGameEvent;
import com.obmevio.android.event.EventCallback;
import com.obmevio.android.event.EventError;
import com.obmevio.android.event.LevelUpEvent;
import com.obmevio.android.event.SetRoleEvent;
import com.obmevio.android.home.bind.BindAccountListener;
import com.obmevio.android.home.bind.BindResultCallback;
import com.obmevio.android.home.gift.GiftClickListener;
import com.obmevio.android.home.gift.GiftResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import hk.com.obmevio.hdl.and.BuildConfig;

/**
 * The ObmeVio platform SDK (com.obmevio.android.WGSDK) behind MainActivity's SDK calls.
 * Results go to C# through MainActivity.DoCallBack; a failure's JsonStr is {"code":int,"message":String}.
 */
public class SDK_ObmeVio extends SDK_None {

    /**
     * Passed to WGSDK.login and checked in onActivityResult, which ignores activity results
     * carrying any other request code.
     */
    private static final int LOGIN_REQUEST_CODE = 9001;
    /**
     * Message of the code -1 failure that Login, Logout, Pay and UploadUserData report when
     * WGSDK.isInit() is false.
     */
    private static final String NEED_INIT = "WGSDK need init";

    /**
     * Set by SetUserListener and read by DoInit, so listeners asked for before initialization are
     * still registered. Both touch it only inside UI-thread runnables, so each sees the other's
     * write in call order.
     */
    private boolean listening = false;
    /**
     * Latest callback handed over by onBindAccount, replaced by each new bind request and null
     * until the first one; ExecCmd BindAccountResult answers through it.
     */
    private BindResultCallback bindResultCallback;

    /**
     * Shared by the ShareLink and ShareMedia commands; every outcome is reported under "Share",
     * with code 0 for a cancel and -1 with the exception message for an error.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            CallBack("Share", true, "");
        }

        @Override
        public void onCancel() {
            CallBack("Share", false, Json("code", 0, "message", "cancel"));
        }

        @Override
        public void onError(FacebookException e) {
            CallBack("Share", false, Json("code", -1, "message", e.getMessage()));
        }
    };

    @Override
    public void DoInit() {
        // WGSDK.init runs on the UI thread, so DoInit returns before it finishes and the game
        // learns the outcome only from the DoInit callback.
        MainActivity.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = MainActivity.mContext;
                try {
                    // The server URL is set before init; every config value falls back to an empty
                    // string, and guestMode to 0.
                    ApiManager.setServerUrl(ToolActivity.GetAppConfig(context, "serverUrl", ""));
                    // guestMode goes through Integer.parseInt, so a non-numeric value throws
                    // NumberFormatException, which the catch below turns into a DoInit failure
                    // with code -1 and the exception text.
                    WGSDK.init(MainActivity.mActivity,
                            ToolActivity.GetAppConfig(context, "gameCode", ""),
                            ToolActivity.GetAppConfig(context, "gameSecret", ""),
                            ToolActivity.GetAppConfig(context, "googleClientId", ""),
                            ToolActivity.GetAppConfig(context, "lineChannelId", ""),
                            Integer.parseInt(ToolActivity.GetAppConfig(context, "guestMode", "0")),
                            BuildConfig.GOOGLE_PLAY_KEY);
                    // Registers listeners only when SetUserListener already ran; otherwise
                    // SetUserListener adds them itself once it finds WGSDK initialized.
                    if (listening) {
                        AddListeners();
                    }
                    CallBack("DoInit", true, "");
                } catch (Exception e) {
                    CallBack("DoInit", false, Json("code", -1, "message", e.toString()));
                }
            }
        });
    }

    @Override
    public void SetUserListener() {
        MainActivity.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listening = true;
                // Before init only the flag is set, and DoInit registers the listeners after
                // WGSDK.init succeeds.
                if (WGSDK.isInit()) {
                    AddListeners();
                }
            }
        });
    }

    /**
     * Maps WGSDK events to callback names: purchases to "Pay", bind requests to "BindAccount",
     * gift sends to "GiftSend", login continuation to "LoginContinue", and the two clicks to
     * "ShareClick" and "CafeClick". Both callers reach it only once WGSDK is initialized, since it
     * starts from WGSDK.get().
     */
    private void AddListeners() {
        WGSDK sdk = WGSDK.get();
        sdk.setPurchaseCallback(new PurchaseCallback() {
            @Override
            public void onLogPurchase(EventError error, PurchaseEx purchase) {
                // Success is error == null; the purchase fields are sent either way, with code 0
                // and an empty message on success or the EventError's code and message otherwise.
                CallBack("Pay", error == null, Json("orderId", purchase.getOrderId(),
                        "productId", purchase.getProductId(), "purchaseToken", purchase.getPurchaseToken(),
                        "purchaseTime", purchase.getPurchaseTime(), "price", purchase.getPrice(),
                        "currencyCode", purchase.getCurrencyCode(),
                        "code", error == null ? 0 : error.getErrorCode(), "message", error == null ? "" : error.getMessage()));
            }
        });
        sdk.setBeforePurchaseCallback(new BeforePurchaseCallback() {
            @Override
            public void onPurchasesUpdated(int responseCode, List<PurchaseEx> purchases) {
                // Response code 0 is not reported here; any other code is a Pay failure, e.g. 1
                // gives code 1 with message "billing response 1".
                if (responseCode != 0) {
                    CallBack("Pay", false, Json("code", responseCode, "message", "billing response " + responseCode));
                }
            }

            @Override
            public void onConsumeFinished(int responseCode, PurchaseEx purchase) {
            }
        });
        sdk.setBindAccountListener(new BindAccountListener() {
            @Override
            public void onBindAccount(String oldPlatformUid, String newPlatformUid, String accessToken, BindResultCallback callback) {
                // Kept so the game's decision, sent later as ExecCmd BindAccountResult, can be
                // passed back to WGSDK; the two uids and the token go to the game now.
                bindResultCallback = callback;
                CallBack("BindAccount", true, Json("oldPlatformUid", oldPlatformUid,
                        "newPlatformUid", newPlatformUid, "accessToken", accessToken));
            }
        });
        sdk.setGiftClickListener(new GiftClickListener() {
            @Override
            public void onSendClick(GiftResultCallback callback) {
                // Forwards the gift and role details; the game's ExecCmd GiftResult message is
                // what is handed to WGSDK.setResult.
                CallBack("GiftSend", true, Json("giftCode", callback.getGiftCode(), "serverCode", callback.getServerCode(),
                        "roleId", callback.getRoleId(), "roleName", callback.getRoleName()));
            }
        });
        sdk.setLoginContinueCallback(new EventCallback() {
            @Override
            public void onEventResponse(EventError error) {
                // Success sends an empty string; a failure sends the error's code and message.
                CallBack("LoginContinue", error == null,
                        error == null ? "" : Json("code", error.getErrorCode(), "message", error.getMessage()));
            }
        });
        sdk.setShareClickListener(new WGSDK.OnClickListener() {
            @Override
            public void onClick() {
                CallBack("ShareClick", true, "");
            }
        });
        sdk.setCafeClickListener(new WGSDK.OnClickListener() {
            @Override
            public void onClick() {
                CallBack("CafeClick", true, "");
            }
        });
    }

    @Override
    public void Login(String loginInfo) {
        // Checked first so a call before DoInit reports NEED_INIT instead of reaching WGSDK.get().
        if (!WGSDK.isInit()) {
            CallBack("Login", false, Json("code", -1, "message", NEED_INIT));
            return;
        }
        // ToJson yields an empty object for unparsable input, so each optString below then gives
        // an empty string.
        JSONObject params = ToJson(loginInfo);
        // Nothing is reported here; the outcome is handled in onActivityResult under
        // LOGIN_REQUEST_CODE.
        WGSDK.get().login(params.optString("background"), LOGIN_REQUEST_CODE,
                params.optString("account"), params.optString("password"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return;
        }
        // A null Intent is replaced by an empty one so the extra lookups below fall back to null
        // or their defaults.
        Intent result = data == null ? new Intent() : data;
        ResponseData user = result.getParcelableExtra("EXTRA_RESPONSE");
        // Success needs both RESULT_OK and a ResponseData extra. RESULT_OK is -1, so RESULT_OK
        // with neither EXTRA_RESPONSE nor EXTRA_CODE reports a failure with code -1.
        if (resultCode == Activity.RESULT_OK && user != null) {
            CallBack("Login", true, Json("platformUid", user.getPlatformUid(), "username", user.getUsername(),
                    "accessToken", user.getAccessToken(), "type", user.getType(),
                    "firstLogin", user.isFirstLogin(), "playedGame", user.isPlayedGame()));
        } else {
            // The code falls back to the activity result code when EXTRA_CODE is absent, e.g. 0
            // for RESULT_CANCELED.
            CallBack("Login", false, Json("code", result.getIntExtra("EXTRA_CODE", resultCode),
                    "message", result.getStringExtra("EXTRA_MESSAGE")));
        }
    }

    @Override
    public void Logout(String loginInfo) {
        if (!WGSDK.isInit()) {
            CallBack("Logout", false, Json("code", -1, "message", NEED_INIT));
            return;
        }
        // clear defaults to true when the key is missing or loginInfo does not parse.
        WGSDK.get().logout(ToJson(loginInfo).optBoolean("clear", true));
        // Reported as success right after the call, without waiting for any result from WGSDK.
        CallBack("Logout", true, "");
    }

    @Override
    public void Pay(String itemInfo) {
        if (!WGSDK.isInit()) {
            CallBack("Pay", false, Json("code", -1, "message", NEED_INIT));
            return;
        }
        JSONObject params = ToJson(itemInfo);
        // The outcome arrives through the purchase callbacks registered in AddListeners, so Pay
        // results reach the game only after SetUserListener has been called.
        WGSDK.get().initialPurchaseFlowWithGameInfo(params.optString("serverCode"), params.optString("roleId"),
                params.optString("roleName"), params.optString("productId"), params.optString("gameInfo"));
    }

    /**
     * Always returns an empty string; the result comes through the "UploadUserData" callback,
     * whose JSON echoes type so the game can tell which upload answered.
     */
    @Override
    public String UploadUserData(String strdata) {
        JSONObject params = ToJson(strdata);
        // Read before the init check so that even the NEED_INIT failure carries the type.
        final String type = params.optString("type");
        if (!WGSDK.isInit()) {
            CallBack("UploadUserData", false, Json("type", type, "code", -1, "message", NEED_INIT));
            return "";
        }
        String serverCode = params.optString("serverCode");
        String roleId = params.optString("roleId");
        String roleName = params.optString("roleName");
        AppEvent event;
        // optString gives "" rather than null for a missing type, so the switch always runs and
        // such a call lands in the default branch.
        switch (type) {
            case "setRole":
                event = new SetRoleEvent(serverCode, roleName, params.optString("gameUid"), roleId);
                break;
            case "enterGame":
                // Only enterGame also stores the role on WGSDK before its event is logged.
                WGSDK.get().setRoleInfo(serverCode, roleId, roleName);
                event = new EnterGameEvent(serverCode, roleName, roleId);
                break;
            case "levelUp":
                // The level travels as a string, as optString returns it.
                event = new LevelUpEvent(serverCode, params.optString("level"), roleId);
                break;
            case "deleteRole":
                event = new DeleteRoleEvent(serverCode, roleId);
                break;
            default:
                CallBack("UploadUserData", false, Json("type", type, "code", -1, "message", "unknown type"));
                return "";
        }
        // The event result arrives asynchronously and is reported with code 0 and an empty message
        // on success.
        WGSDK.get().logEvent(event, new EventCallback() {
            @Override
            public void onEventResponse(EventError error) {
                CallBack("UploadUserData", error == null, Json("type", type,
                        "code", error == null ? 0 : error.getErrorCode(), "message", error == null ? "" : error.getMessage()));
            }
        });
        return "";
    }

    @Override
    public String ExecCmd(final String strCmdName, String strParams) {
        // Before initialization every command is dropped without any callback.
        if (!WGSDK.isInit()) {
            return "";
        }
        final JSONObject params = ToJson(strParams);
        // Commands run on the UI thread after ExecCmd has returned, so its empty result says
        // nothing about success; unknown command names do nothing.
        MainActivity.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WGSDK sdk = WGSDK.get();
                switch (strCmdName) {
                    case "quit":
                        sdk.release();
                        break;
                    case "BindAccountResult":
                        // Ignored if no bind request has arrived yet; a missing success key counts
                        // as false.
                        if (bindResultCallback != null) {
                            bindResultCallback.setBindResult(params.optBoolean("success"));
                        }
                        break;
                    case "GiftResult":
                        sdk.setResult(params.optString("message"));
                        break;
                    case "ShowWidget":
                        // size defaults to 0 and dock to "bottom" when absent.
                        sdk.addWidget(params.optInt("size"), params.optString("position"), params.optString("dock", "bottom"));
                        break;
                    case "HideWidget":
                        sdk.removeWidget();
                        break;
                    case "SetHalfEnable":
                        sdk.setHalfEnable(params.optBoolean("enable"));
                        break;
                    case "ShowQuestionnaire":
                        sdk.showQuestionnaire(params.optString("triggerCode"));
                        break;
                    case "ShareLink":
                        sdk.shareLink(Uri.parse(params.optString("url")), shareCallback);
                        break;
                    case "ShareMedia":
                        JSONArray media = params.optJSONArray("media");
                        // A missing or non-array media key gives an empty path array;
                        // ["a.png","b.png"] gives two paths.
                        String[] paths = new String[media == null ? 0 : media.length()];
                        for (int i = 0; i < paths.length; i++) {
                            // optString turns non-string elements into their text form.
                            paths[i] = media.optString(i);
                        }
                        sdk.shareMedia(paths, shareCallback);
                        break;
                    case "LineShareMessage":
                        sdk.lineShareMessage(params.optString("message"));
                        break;
                    case "LineSharePhoto":
                        sdk.lineSharePhoto(params.optString("path"));
                        break;
                }
            }
        });
        return "";
    }

    /**
     * Single exit to the game: every result in this class passes through here.
     */
    private static void CallBack(String methodName, boolean success, String jsonStr) {
        MainActivity.mMainActivity.DoCallBack(methodName, success, jsonStr);
    }

    /**
     * Any parse failure yields an empty object, so callers' opt* defaults apply instead of an
     * exception.
     */
    private static JSONObject ToJson(String jsonStr) {
        try {
            return new JSONObject(jsonStr);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Builds JSON from alternating keys and values, e.g. Json("code", 0, "message", "cancel")
     * gives an object with code 0 and message "cancel". Keys must be Strings and the argument
     * count even, or the cast or index throws an exception that is not caught.
     */
    private static String Json(Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // On a JSONException the pairs added so far are kept and returned.
            MainActivity.Logger(e.toString());
        }
        return json.toString();
    }
}
