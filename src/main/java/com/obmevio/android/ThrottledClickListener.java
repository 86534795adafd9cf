/*
 * Wraps a click listener and forwards a click only when more than 300 ms have passed since the
 * last forwarded one. For example, clicks at 0, 200 and 350 ms after a forwarded click forward
 * only the last. Dropped clicks are only logged and do not restart the window.
 */
package com.obmevio.android;

import android.util.Log;
import android.view.View;

import java.util.Calendar;

/**
 * OnClickListener prevent Click many times
 */
public class ThrottledClickListener implements View.OnClickListener {

    private long lastClickTime = 0;
    private View.OnClickListener listener = null;

    public ThrottledClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        long curClickTime = Calendar.getInstance().getTimeInMillis();
        if ((curClickTime - lastClickTime) > 300) {
            lastClickTime = curClickTime;
            if (listener != null) {
                listener.onClick(view);
            }
        } else {
            Log.d(WGSDK.TAG, "onClick: NoDoubleClick id:" + view.getId() + view.getClass());
        }
    }

}
