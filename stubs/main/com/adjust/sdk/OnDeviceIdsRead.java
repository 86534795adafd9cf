// Stand-in for the Adjust SDK's OnDeviceIdsRead.
package com.adjust.sdk;

public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}
