/*
 * Holds the login session, tokens, role mappings, purchase and freeze times, and device-wide flags
 * in memory, mirroring each value into one of two preference stores. The user store is wiped by a
 * full logout. The global store keeps agreement, bulletin, guest and binding data across users.
 * The constructor loads every field once, and each setter updates its field and then writes
 * asynchronously with apply(). Getters therefore read fields rather than preferences; the daily
 * check methods are the exception. Each store first opens as SecurePreferences and switches to a
 * plain private file when a probe read throws. The class also creates and owns the third-party
 * sign-in helpers.
 */
package com.obmevio.android.auth.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Pair;

import com.facebook.CallbackManager;
import com.google.gson.reflect.TypeToken;
import com.securepreferences.SecurePreferences;
import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.cache.GuestCache;
import com.obmevio.android.billing.Consumer;
import com.obmevio.android.JsonHelper;
import com.obmevio.android.utility.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccountStore {
    private Context context;
    /**
     * Null unless a non-empty web client ID was given; callers of getGoogleGamesAuth must check
     * for null.
     */
    private GoogleGamesAuthHelper googleGamesAuth;
    private GoogleAuthHelper googleAuth;
    private FacebookAuthHelper facebookAuth;
    /**
     * Null unless a non-empty channel ID was given.
     */
    private LineAuthHelper lineAuth;
    // 登入資料
    private SharedPreferences userPrefs;
    private LoginType loginType;
    private String account;
    private String password;
    private String displayName;
    private String picture;
    private String zone;
    private String phone;
    private String accessToken;
    private String refreshToken;
    private long accessTokenExpiry;
    /**
     * Date string, from StringUtils.getTodayDate, of the last daily continue; empty means none
     * yet.
     */
    private String loginContinue;
    /**
     * Becomes null after clearUserData, so callers of getPolledIds must allow null.
     */
    private List<Integer> polledIds;
    /**
     * Epoch seconds of the last putRoleId, which clearRoleIdsIfOlder compares against.
     */
    private long lastModifyMapTime;
    /**
     * Persisted form of roleIds, one "first,second,code" string per entry; the two are kept in
     * step.
     */
    private Set<String> roleIdSet;
    private Map<Pair<String, String>, String> roleIds = new HashMap<>();
    private long lastPurchaseTime;
    private long unfreezeTime;
    private Consumer lastConsumer;
    // 全域訊息
    private SharedPreferences globalPrefs;
    private String agreeTimestamp;
    /**
     * -1 means no policy version has been recorded.
     */
    private int policyVersion;
    private String lastBulletinDate;
    private int bulletinVersion;
    /**
     * Guest state keyed by game code, stored as one JSON string.
     */
    private Map<String, GuestCache> gamePlayMap;
    /**
     * Platform UID to bound account, stored as one JSON string.
     */
    private Map<String, String> bindMap;

    public AccountStore(Context context, String googleWebClientId, String lineChannelId, CallbackManager facebookCallbackManager) {
        this.context = context;
        if(!TextUtils.isEmpty(googleWebClientId)) {
            this.googleGamesAuth = new GoogleGamesAuthHelper(context, googleWebClientId);
        }
        // Google Session
        this.googleAuth = new GoogleAuthHelper(context);
        // Facebook Login
        this.facebookAuth = new FacebookAuthHelper(facebookCallbackManager);
        // Line Login
        if(!TextUtils.isEmpty(lineChannelId)) {
            this.lineAuth = new LineAuthHelper(context, lineChannelId);
        }
        // 使用者資訊
        userPrefs = new SecurePreferences(context, "wgsdkpassword", "wg_user_prefs");
        // Probe read: if the encrypted store throws, a plain private file with a different name is
        // used instead, and values in the encrypted file are not read.
        try {
            userPrefs.getInt("USER_LOGIN_TYPE_KEY", 0);
        } catch (Exception e) {
            userPrefs = context.getSharedPreferences("wg_user_prefs_pri", Context.MODE_PRIVATE); // let fallback
        }
        // Defaults for a fresh install: type from value 0, empty strings, and an expiry of 0, so
        // isAccessTokenExpired reports true.
        loginType = LoginType.fromValue(userPrefs.getInt("USER_LOGIN_TYPE_KEY", 0));
        account = userPrefs.getString("USER_ACCOUNT_KEY", "");
        password = userPrefs.getString("USER_PASSWORD_KEY", "");
        displayName = userPrefs.getString("USER_NAME_KEY", "");
        picture = userPrefs.getString("USER_PICTURE_KEY", "");
        zone = userPrefs.getString("USER_ZONE_KEY", "");
        phone = userPrefs.getString("USER_PHONE_KEY", "");
        accessToken = userPrefs.getString("ACCESS_TOKEN_KEY", "");
        refreshToken = userPrefs.getString("REFRESH_TOKEN_KEY", "");
        accessTokenExpiry = userPrefs.getLong("ACCESS_TOKEN_EXPIRED_KEY", 0);
        loginContinue = userPrefs.getString("LOGIN_CONTINUE_KEY", "");
        polledIds = JsonHelper.fromJson(userPrefs.getString("POLLED_IDS_KEY", ""), new TypeToken<List<Integer>>(){}.getType());
        lastModifyMapTime = userPrefs.getLong("LAST_MODIFY_MAP_TIME_KEY", 0);
        // The set from getStringSet must not be modified, so it is copied before putRoleId adds to
        // it.
        roleIdSet = new HashSet<>(userPrefs.getStringSet("ROLE_ID_MAP_KEY", new HashSet<String>()));
        for (String roleId : roleIdSet) {
            try {
                // "a,b,c" becomes key (a,b) with value c. An entry with fewer than three parts
                // throws ArrayIndexOutOfBounds and is skipped. Any parts after the third are
                // dropped.
                String[] roleIdSplit = roleId.split(",");
                roleIds.put(new Pair <>(roleIdSplit[0], roleIdSplit[1]), roleIdSplit[2]);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        lastPurchaseTime = userPrefs.getLong("LAST_PURCHASE_TIME_KEY", 0);
        unfreezeTime = userPrefs.getLong("UNFREEZE_TIME_KEY", 0);
        lastConsumer = JsonHelper.fromJson(userPrefs.getString("LAST_CONSUMER_KEY", "{}"), Consumer.class);
        // 全域資訊
        globalPrefs = new SecurePreferences(context, "wgsdkpassword", "wg_global");
        try {
            // Same encrypted-then-plain probe for the global store.
            globalPrefs.getInt("POLICY_VERSION_KEY", -1);
        } catch (Exception e) {
            globalPrefs = context.getSharedPreferences("wg_global_pri", Context.MODE_PRIVATE);
        }
        agreeTimestamp = globalPrefs.getString("AGREE_TIMESTAMP_KEY", "");
        policyVersion = globalPrefs.getInt("POLICY_VERSION_KEY", -1);
        lastBulletinDate = globalPrefs.getString("LAST_BULLETIN_DATE", "");
        bulletinVersion = globalPrefs.getInt("BULLETIN_VERSION_KEY", -1);
        gamePlayMap = JsonHelper.fromJson(globalPrefs.getString("GAME_PLAY_MAP_KEY", "{}"), new TypeToken<Map<String, GuestCache>>(){}.getType());
        bindMap = JsonHelper.fromJson(globalPrefs.getString("BIND_MAP_KEY", "{}"), new TypeToken<Map<String, String>>(){}.getType());
    }

    public LoginType getLoginType() {
        return this.loginType;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getDisplayName() {
        // Falls back to the account when no display name is set.
        return TextUtils.isEmpty(displayName) ? account : displayName;
    }

    public String getPictureUrl() {
        return picture;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public boolean hasAccessToken() {
        return !TextUtils.isEmpty(accessToken);
    }

    public boolean isAccessTokenExpired() {
        // Expiry is in epoch seconds and the comparison is strict: with an expiry of 1000,
        // now=1000 is still valid and now=1001 is expired.
        return (System.currentTimeMillis() / 1000) > accessTokenExpiry;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public GoogleGamesAuthHelper getGoogleGamesAuth() {
        return googleGamesAuth;
    }

    public GoogleAuthHelper getGoogleAuth() {
        return googleAuth;
    }

    public FacebookAuthHelper getFacebookAuth() {
        return facebookAuth;
    }

    public LineAuthHelper getLineAuth() {
        return lineAuth;
    }

    public void login(LoginType loginType, String account, String password) {
        // A plain login clears any stored display name and picture.
        setLoginInfo(loginType, account, password, "", "");
    }

    public void setLoginInfo(LoginType loginType, String account, String password, String displayName, String picture) {
        // The SDK cache is cleared only when the login type or account changes, or the account is
        // null; logging in again as the same user keeps it. loginContinue is always reset, so
        // registered accounts are due for a daily continue again.
        if(this.loginType != loginType || this.account == null || !this.account.equals(account)) {
            WGSDK.get().clearCache();
        }
        // 更新使用者資訊並記憶
        this.loginType = loginType;
        this.account = account;
        this.password = password;
        this.displayName = displayName;
        this.picture = picture;
        this.loginContinue = "";
        userPrefs.edit().putInt("USER_LOGIN_TYPE_KEY", loginType.getValue())
                .putString("USER_ACCOUNT_KEY", account)
                .putString("USER_PASSWORD_KEY", password)
                .putString("USER_NAME_KEY", displayName)
                .putString("USER_PICTURE_KEY", picture)
                .putString("LOGIN_CONTINUE_KEY", "").apply();
    }

    public AccountStore setTokens(String accessToken, String refreshToken, long expiresIn) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        // expiresIn counts seconds from now; at now=1000 with expiresIn=3600, the expiry is 4600.
        // Returning this allows chained calls.
        this.accessTokenExpiry = (System.currentTimeMillis() / 1000) + expiresIn;
        userPrefs.edit().putString("ACCESS_TOKEN_KEY", accessToken)
                .putString("REFRESH_TOKEN_KEY", refreshToken)
                .putLong("ACCESS_TOKEN_EXPIRED_KEY", accessTokenExpiry)
                .apply();
        return this;
    }

    /**
     * Every provider is signed out either way. Only cleanAll wipes user data and the SDK cache;
     * the global store is kept.
     */
    public void logout(boolean cleanAll) {
        if(googleGamesAuth != null) {
            googleGamesAuth.signOut();
        }
        googleAuth.signOut();
        facebookAuth.logout();
        if(lineAuth != null) {
            lineAuth.logout();
        }
        if(cleanAll) { // 清除使用者資料
            clearUserData();
            // 清除快取
            WGSDK.get().clearCache();
        }
    }

    private void clearUserData() {
        loginType = LoginType.Unknow;
        account = "";
        password = "";
        displayName = "";
        picture = "";
        zone = "";
        phone = "";
        accessToken = "";
        refreshToken = "";
        accessTokenExpiry = 0L;
        loginContinue = "";
        polledIds = null;
        lastModifyMapTime = 0L;
        // userPrefs.clear() also removes the daily-check dates stored under account keys.
        roleIdSet.clear();
        roleIds.clear();
        lastPurchaseTime = 0L;
        unfreezeTime = 0L;
        userPrefs.edit().clear().apply();
    }

    public String getLoginTypeName() {
        // The default branch covers Unknow and any other type.
        switch (loginType) {
            case ObmeVio:
                return context.getString(R.string.wgstring_account_wg);
            case Google:
                return context.getString(R.string.wgstring_account_google);
            case Facebook:
                return context.getString(R.string.wgstring_account_fb);
            case Line:
                return context.getString(R.string.wgstring_account_line);
            case Guest:
                return context.getString(R.string.wgstring_account_guest);
            default:
                return context.getString(R.string.wgstring_account_unknow);
        }
    }

    public boolean isLoggedIn() {
        return loginType != LoginType.Unknow;
    }

    public boolean isGuest() {
        return loginType == LoginType.Guest;
    }

    public boolean isThirdPartyLogin() {
        return loginType == LoginType.Google ||
                loginType == LoginType.Facebook ||
                loginType == LoginType.Line;
    }

    /**
     * Guest and Unknow are not registered accounts.
     */
    public boolean isRegisteredAccount() {
        return loginType == LoginType.ObmeVio || isThirdPartyLogin();
    }

    public boolean needsDailyLoginContinue() {
        return isContinueStale(StringUtils.getTodayDate());
    }

    /**
     * Non-registered users are never stale; otherwise any mismatch with today counts, including an
     * empty loginContinue.
     */
    public boolean isContinueStale(String today) {
        if(!isRegisteredAccount()) {
            return false;
        }
        return !today.equals(loginContinue);
    }

    public void setLoginContinue(String loginContinue) {
        this.loginContinue = loginContinue;
        userPrefs.edit().putString("LOGIN_CONTINUE_KEY", loginContinue).apply();
    }

    public Map<Pair<String, String>, String> getRoleIds() {
        return roleIds;
    }

    public void putRoleId(Pair<String, String> serverRoleKey, String serverCode) {
        roleIds.put(serverRoleKey, serverCode);
        // Encoded in the same comma format that the constructor splits. The timestamp is refreshed
        // for clearRoleIdsIfOlder.
        roleIdSet.add(serverRoleKey.first + "," + serverRoleKey.second + "," + serverCode);
        lastModifyMapTime = System.currentTimeMillis() / 1000;
        userPrefs.edit().putStringSet("ROLE_ID_MAP_KEY", roleIdSet)
                        .putLong("LAST_MODIFY_MAP_TIME_KEY", lastModifyMapTime)
                        .apply();
    }

    public void clearRoleIdsIfOlder(long timeStamp) {
        // Clears only when the given time is strictly newer: with a last change at 500, 600 clears
        // and 500 keeps. lastModifyMapTime itself is left as it is.
        if(timeStamp > lastModifyMapTime) {
            Log.d(WGSDK.TAG, "toServerCode clear");
            roleIds.clear();
            roleIdSet.clear();
            userPrefs.edit().remove("ROLE_ID_MAP_KEY").apply();
        }
    }

    public long getLastPurchaseTime() {
        return lastPurchaseTime;
    }

    public void preparePayment() {
        // Stamps the start of a payment in epoch seconds.
        lastPurchaseTime = System.currentTimeMillis() / 1000;
        userPrefs.edit().putLong("LAST_PURCHASE_TIME_KEY", lastPurchaseTime).apply();
    }

    public long getUnfreezeTime() {
        return unfreezeTime;
    }

    public void setUnfreezeTime(long unFreezeTime) {
        this.unfreezeTime = unFreezeTime;
        userPrefs.edit().putLong("UNFREEZE_TIME_KEY", this.unfreezeTime).apply();
    }

    public String getAgreeTimestamp() {
        return agreeTimestamp;
    }

    public int getAgreedPolicyVersion() {
        return this.policyVersion;
    }

    public void setAgreeTimestamp(String agreeTimestamp) {
        this.agreeTimestamp = agreeTimestamp;
        // Stores the SDK's current policy version together with the agreement time.
        this.policyVersion = WGSDK.get().getPolicyVersion();
        globalPrefs.edit().putString("AGREE_TIMESTAMP_KEY", agreeTimestamp)
                .putInt("POLICY_VERSION_KEY", policyVersion)
                .apply();
    }

    public int getLastBulletinVersion() {
        return this.bulletinVersion;
    }

    /**
     * Any stored date other than today counts as outdated, including the empty default.
     */
    public boolean isBulletinOutdated() {
        return !lastBulletinDate.equals(StringUtils.getTodayDate());
    }

    public void updateBulletinDate() {
        this.lastBulletinDate = StringUtils.getTodayDate();
        // Stores the current bulletin version together with today's date.
        this.bulletinVersion = WGSDK.get().getBulletinVersion();
        globalPrefs.edit().putString("LAST_BULLETIN_DATE", lastBulletinDate)
                .putInt("BULLETIN_VERSION_KEY", bulletinVersion)
                .apply();
    }

    public GuestCache getGamePlay(String gamecode) {
        return gamePlayMap.get(gamecode);
    }

    public void setGamePlay(String gamecode, String guestId) {
        // Creates an entry on first use. Updating the guest ID keeps any existing freeze flag, and
        // the whole map is rewritten as JSON.
        GuestCache cache = getGamePlay(gamecode);
        if(cache == null) {
            cache = new GuestCache();
        }
        cache.setGuestId(guestId);
        gamePlayMap.put(gamecode, cache);
        globalPrefs.edit().putString("GAME_PLAY_MAP_KEY",
                JsonHelper.toJson(gamePlayMap)).apply();
    }

    public void setGamePlayed(String gamecode) {
        GuestCache cache = getGamePlay(gamecode);
        if(cache == null) {
            cache = new GuestCache();
        }
        // Sets the freeze flag but keeps any stored guest ID.
        cache.setFreeze(true);
        gamePlayMap.put(gamecode, cache);
        globalPrefs.edit().putString("GAME_PLAY_MAP_KEY",
                JsonHelper.toJson(gamePlayMap)).apply();
    }

    public void setLastConsumer(Consumer consumer) {
        // consumer must be non-null. It is written only when it differs from the last one by
        // equals, but the field is always replaced.
        if(!consumer.equals(this.lastConsumer)) {
            userPrefs.edit().putString("LAST_CONSUMER_KEY", JsonHelper.toJson(consumer)).apply();
        }
        this.lastConsumer = consumer;
    }

    public Consumer getLastConsumer() {
        return this.lastConsumer;
    }

    public void setPolledIds(List<Integer> ids) {
        this.polledIds = ids;
        userPrefs.edit().putString("POLLED_IDS_KEY", JsonHelper.toJson(polledIds)).apply();
    }

    public List<Integer> getPolledIds() {
        return polledIds;
    }

    // 用戶綁定帳號
    public String getBindAccount(String platformUid) {
        // Returns null when the UID has no binding.
        return bindMap.get(platformUid);
    }

    public void putBind(String platformUid, String account) {
        this.bindMap.put(platformUid, account);
        globalPrefs.edit().putString("BIND_MAP_KEY",
                JsonHelper.toJson(bindMap)).apply();
    }

    public void removeBind(String platformUid) {
        this.bindMap.remove(platformUid);
        globalPrefs.edit().putString("BIND_MAP_KEY",
                JsonHelper.toJson(bindMap)).apply();
    }

    // 每日簽到資訊
    public boolean isDailyCheckDue() {
        // The last check date is stored in the user store under the account name as the key, and
        // the check is due whenever that date is not today.
        return !StringUtils.getTodayDate().equals(userPrefs.getString(this.account, ""));
    }

    public void markDailyCheck() {
        // Written under the current account, so a later login with a different account is tracked
        // separately.
        userPrefs.edit().putString(this.account, StringUtils.getTodayDate()).apply();
    }
}
