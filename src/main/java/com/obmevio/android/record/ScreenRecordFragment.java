/*
 * Home fragment that inflates fragment_widget_screen_record through getLayoutId and wires the
 * button_submit click to WGSDK.get().startScreenRecording().
 */
package com.obmevio.android.record;

import android.view.View;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.home.BaseHomeFragment;

/**
 * Home entry 4: starts the screen recording (or stops the running one).
 */
public class ScreenRecordFragment extends BaseHomeFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_screen_record;
    }

    @Override
    protected void initViews(View root) {
        root.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click goes straight to the SDK singleton; this fragment keeps no recording
                // state and checks no permission itself.
                WGSDK.get().startScreenRecording();
            }
        });
    }
}
