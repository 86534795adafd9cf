/*
 * A headless fragment, added under the tag "proxy" by SdkOverlayController, that forwards the host
 * activity's results and permission grant results to WGSDK once it is initialised, and drops them
 * otherwise.
 */
package com.obmevio.android;

import android.app.Fragment;
import android.content.Intent;

public class ResultForwardFragment extends Fragment {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (WGSDK.isInit())
            WGSDK.get().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (WGSDK.isInit())
            WGSDK.get().onRequestPermissionsResult(requestCode, grantResults);
    }
}
