/*
 * Contract for a gift send click, handing over a GiftResultCallback.
 */
package com.obmevio.android.home.gift;

public interface GiftClickListener {

    void onSendClick(GiftResultCallback callback);
}
