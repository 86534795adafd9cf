/*
 * Collects the fields a general API reply can carry: account identity, tokens with their expiries,
 * login flags, guest credentials, group and server maps, question categories and types, and
 * assorted counts, most of them filled by Gson. A Builder creates instances locally from a subset
 * of the account fields, and the Parcelable code moves a smaller subset between components. Only
 * the twelve values in writeToParcel survive a parcel round trip; groups, servers, categories,
 * types, serverCode, link, count, unfreezeTime, payload, polledIds and points come back null or
 * zero.
 */
package com.obmevio.android.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class ResponseData implements Parcelable {
    @SerializedName("platform_uid")
    private String platformUid;

    @SerializedName("username")
    private String username;

    @SerializedName("accessToken")
    private String accessToken;

    @SerializedName("refreshToken")
    private String refreshToken;

    @SerializedName("accessTokenExpired")
    private long accessTokenExpired;

    @SerializedName("refreshTokenExpired")
    private long refreshTokenExpired;

    @SerializedName("exist")
    private boolean exist;

    @SerializedName("played_game")
    private boolean playedGame;

    @SerializedName("first_login")
    private boolean firstLogin;

    @SerializedName("guest_id")
    private String guestId;

    @SerializedName("password")
    private String password;

    @SerializedName("type")
    private String type;

    @SerializedName("groups")
    private Map<String, String> groups;

    /**
     * Two-level map: each outer string key maps to an inner string-to-string map, shaped exactly
     * as the JSON supplies it.
     */
    @SerializedName("servers")
    private Map<String, Map<String, String>> servers;

    /**
     * Bound from the categories_v2 key; because QuestionCategoryData is Comparable, this list can
     * be sorted by each category's ordering.
     */
    @SerializedName("categories_v2")
    private List<QuestionCategoryData> categories;

    @SerializedName("server_code")
    private String serverCode;

    /**
     * Two-level map ending in QuestionTypeData, held apart from the types map inside each
     * QuestionCategoryData.
     */
    @SerializedName("types")
    private Map<String, Map<String, QuestionTypeData>> types;

    @SerializedName("link")
    private String link;

    @SerializedName("count")
    private int count;

    @SerializedName("unfreeze_time")
    private long unfreezeTime;

    @SerializedName("payload")
    private String payload;

    @SerializedName("polled_ids")
    private List<Integer> polledIds;

    @SerializedName("points")
    private long points;

    /**
     * Copies the eleven builder fields; firstLogin is not among them, so it stays false, and every
     * Gson-only field stays null or zero.
     */
    private ResponseData(Builder builder) {
        this.platformUid = builder.platformUid;
        this.username = builder.username;
        this.accessToken = builder.accessToken;
        this.refreshToken = builder.refreshToken;
        this.accessTokenExpired = builder.accessTokenExpired;
        this.refreshTokenExpired = builder.refreshTokenExpired;
        this.exist = builder.exist;
        this.playedGame = builder.playedGame;
        this.guestId = builder.guestId;
        this.password = builder.password;
        this.type = builder.type;
    }

    public String getPlatformUid() {
        return platformUid;
    }

    public String getUsername() {
        return username;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getAccessTokenExpired() {
        return accessTokenExpired;
    }

    public long getRefreshTokenExpired() {
        return refreshTokenExpired;
    }

    /**
     * Autoboxes the primitive, so the returned Boolean is never null; a missing exist key reads as
     * false.
     */
    public Boolean getExist() {
        return exist;
    }

    public boolean isPlayedGame() {
        return playedGame;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public String getGuestId() {
        return guestId;
    }

    public String getPassword() {
        return password;
    }

    public String getType() {
        return type;
    }

    public String getServerCode() {
        return serverCode;
    }

    /**
     * This setter and the ones after the Builder let callers change an instance in place after
     * Gson or the Builder created it.
     */
    public void setType(String type) {
        this.type = type;
    }

    public Map<String, String> getGroups() {
        return groups;
    }

    public Map<String, Map<String, String>> getServers() {
        return servers;
    }

    public List<QuestionCategoryData> getCategories() {
        return categories;
    }

    public Map<String, Map<String, QuestionTypeData>> getTypes() {
        return types;
    }

    public int getCount() {
        return count;
    }

    public String getLink() {
        return link;
    }

    public long getUnfreezeTime() {
        return unfreezeTime;
    }

    /**
     * Fluent builder: each setter stores one value and returns this, so calls chain, and build
     * hands the builder to the private constructor. Unset fields keep Java defaults, so new
     * Builder().setGuestId(g).build() yields an instance whose tokens are null and whose expiries
     * are 0.
     */
    public static final class Builder {
        private String platformUid;
        private String username;
        private String accessToken;
        private String refreshToken;
        private long accessTokenExpired;
        private long refreshTokenExpired;
        private boolean exist;
        private boolean playedGame;
        private String guestId;
        private String password;
        private String type;

        /**
         * All builder fields start at null, false or 0.
         */
        public Builder() {

        }

        public Builder setPlatformUid(final String platformUid) {
            this.platformUid = platformUid;

            return this;
        }

        public Builder setUsername(final String username) {
            this.username = username;

            return this;
        }

        public Builder setAccessToken(final String accessToken) {
            this.accessToken = accessToken;

            return this;
        }

        public Builder setRefreshToken(final String refreshToken) {
            this.refreshToken = refreshToken;

            return this;
        }

        public Builder setAccessTokenExpired(final long accessTokenExpired) {
            this.accessTokenExpired = accessTokenExpired;

            return this;
        }

        public Builder setRefreshTokenExpired(final long refreshTokenExpired) {
            this.refreshTokenExpired = refreshTokenExpired;

            return this;
        }

        public Builder setExist(boolean exist) {
            this.exist = exist;

            return this;
        }

        public Builder setPlayedGame(boolean playedGame) {
            this.playedGame = playedGame;

            return this;
        }

        public Builder setGuestId(String guestId) {
            this.guestId = guestId;

            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;

            return this;
        }

        public Builder setType(String type) {
            this.type = type;

            return this;
        }

        /**
         * Each call makes a new ResponseData from the builder's current values, so one builder can
         * produce several instances, and later setter calls on the builder leave instances already
         * built unchanged.
         */
        public ResponseData build() {
            return new ResponseData(this);
        }
    }

    public void setPlatformUid(final String platformUid) {
        this.platformUid = platformUid;
    }

    public void setPlayedGame(boolean playedGame) {
        this.playedGame = playedGame;
    }

    /**
     * The only way to set firstLogin on a built instance, since the Builder has no setter for it.
     */
    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    public void setAccessToken(final String accessToken) {
        this.accessToken = accessToken;
    }

    public String getPayload() {
        return payload;
    }

    public List<Integer> getPolledIds() {
        return polledIds;
    }

    public long getPoints() {
        return points;
    }

    /**
     * Lists only the account fields, not the maps, lists or counts.
     */
    @Override
    public String toString() {
        return "ResponseData{"
                + "platformUid='" + platformUid + '\''
                + ", username='" + username + '\''
                + ", accessToken='" + accessToken + '\''
                + ", refreshToken='" + refreshToken + '\''
                + ", accessTokenExpired=" + accessTokenExpired
                + ", refreshTokenExpired=" + refreshTokenExpired
                + ", exist=" + exist
                + ", playedGame=" + playedGame
                + ", firstLogin=" + firstLogin
                + ", guestId='" + guestId + '\''
                + ", password='" + password + '\''
                + ", type='" + type + '\'' + '}';
    }

    /**
     * Reads values in exactly the order writeToParcel writes them: four strings, two longs, three
     * flag bytes, then three strings. A change to either method must be mirrored in the other, or
     * every later value is read from the wrong position.
     */
    protected ResponseData(Parcel in) {
        this.platformUid = in.readString();
        this.username = in.readString();
        this.accessToken = in.readString();
        this.refreshToken = in.readString();
        this.accessTokenExpired = in.readLong();
        this.refreshTokenExpired = in.readLong();
        // Each boolean travels as one byte; any non-zero byte reads as true, matching the 1 or 0
        // written in writeToParcel.
        this.exist = in.readByte() != 0;
        this.playedGame = in.readByte() != 0;
        this.firstLogin = in.readByte() != 0;
        this.guestId = in.readString();
        this.password = in.readString();
        this.type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the twelve parcelled fields with each flag as a 1 or 0 byte; writeString accepts
     * null, so null strings round-trip as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.platformUid);
        parcel.writeString(this.username);
        parcel.writeString(this.accessToken);
        parcel.writeString(this.refreshToken);
        parcel.writeLong(this.accessTokenExpired);
        parcel.writeLong(this.refreshTokenExpired);
        parcel.writeByte(this.exist ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.playedGame ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.firstLogin ? (byte) 1 : (byte) 0);
        parcel.writeString(this.guestId);
        parcel.writeString(this.password);
        parcel.writeString(this.type);
    }

    /**
     * Android looks up this static field to rebuild instances from a parcel, as the Parcelable
     * contract requires.
     */
    public static final Parcelable.Creator<ResponseData> CREATOR = new Parcelable.Creator<ResponseData>() {
        @Override
        public ResponseData createFromParcel(Parcel parcel) {
            return new ResponseData(parcel);
        }

        @Override
        public ResponseData[] newArray(int i) {
            return new ResponseData[i];
        }
    };
}
