/*
 * Shows the announcement text for the current game in a single text view whose web addresses
 * become tappable links. The text is fetched again on every resume, and only once WGSDK reports it
 * is initialised.
 */
package com.obmevio.android.auth.bulletin;

import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.services.ApiManager;
import com.obmevio.android.auth.AuthBaseFragment;
import com.obmevio.android.event.EventError;

public class BulletinFragment extends AuthBaseFragment {

    private TextView contentText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth_bulletin;
    }

    @Override
    protected void initViews(View v) {
        contentText = v.findViewById(R.id.textview_content);
        contentText.setAutoLinkMask(Linkify.WEB_URLS);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without initialisation neither the fetch nor the bulletin date update runs, so the view
        // keeps whatever text it already had.
        if (WGSDK.isInit()) {
            ApiManager.getInstance()
                    .getAnnouncementService()
                    .getAnnouncement(WGSDK.get().getGameCode())
                    .enqueue(new ApiCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            showContent(result);
                        }

                        @Override
                        public void onFailed(EventError error) {
                            showMessage(error.getMessage());
                        }
                    });

            // Runs right after the request is handed to enqueue, without waiting for onSuccess or
            // onFailed, so it happens even when the fetch fails.
            userContext.updateBulletinDate();
        }
    }

    private void showContent(String htmlStr) {
        contentText.setText(htmlStr);
    }
}
