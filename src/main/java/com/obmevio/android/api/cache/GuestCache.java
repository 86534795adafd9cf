/*
 * Plain holder whose timestamp stores the expiry moment rather than the time the id was set.
 */
package com.obmevio.android.api.cache;

/**
 * Guest id of a Play Games player, kept 8 hours after the guest login.
 */
public class GuestCache {
    private String guestId;
    private boolean freeze;
    private long timestamp;

    public String getGuestId() {
        return guestId;
    }

    public void setGuestId(String guestId) {
        this.guestId = guestId;
        // Every new guest id resets the expiry to now plus 28,800,000 ms, e.g. set at 1,000 ms
        // gives 28,801,000; freeze is left unchanged.
        this.timestamp = System.currentTimeMillis() + 8 * 60 * 60 * 1000L;
    }

    public boolean isFreeze() {
        return freeze;
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "GuestCache{" +
                "guestId='" + guestId + '\'' +
                ", freeze=" + freeze +
                ", timestamp=" + timestamp +
                '}';
    }
}
