/*
 * Extends the quick login screen with a header showing the user's display name and a picture
 * chosen by login type; tapping either one calls the presenter's onLoginClick. An argument flag
 * "simple" hides every inherited login option and link, leaving only that header.
 */
package com.obmevio.android.auth.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevio.android.R;
import com.obmevio.android.ThrottledClickListener;

public class LoginFragment extends QuickLoginFragment {

    private boolean simpleMode;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth_login;
    }

    @Override
    protected void initViews(View v) {
        // Must run first, because it assigns the inherited views that simple mode hides below;
        // they would otherwise still be null.
        super.initViews(v);

        // Without arguments simpleMode keeps its default of false.
        if (getArguments() != null) {
            simpleMode = getArguments().getBoolean("simple");
        }

        ImageView pictureImageView = v.findViewById(R.id.imageview_user_picture);
        TextView typeTextView = v.findViewById(R.id.textview_account_type);
        TextView nameTextView = v.findViewById(R.id.textview_name);

        pictureImageView.setOnClickListener(clickListener);
        nameTextView.setOnClickListener(clickListener);

        nameTextView.setText(userContext.getDisplayName());
        switch (userContext.getLoginType()) {
            case ObmeVio:
                pictureImageView.setImageResource(R.drawable.btn_circle_obmevio);
                break;
            case Google:
                pictureImageView.setImageResource(R.drawable.btn_circle_google);
                break;
            case Facebook:
                pictureImageView.setImageResource(R.drawable.ic_bottonin_facebook);
                break;
            case Line:
                pictureImageView.setImageResource(R.drawable.ic_bottonin_line);
                break;
            case Guest:
                pictureImageView.setImageResource(R.drawable.ic_googleplay_gamecenter);
                break;
            // Other login types leave the image that the layout set.
            default:
                break;
        }

        // INVISIBLE keeps each view's space in the layout, and it also replaces the GONE that the
        // parent may have set on the guest or Line login view.
        if (simpleMode) {
            guestLoginView.setVisibility(View.INVISIBLE);
            googleLoginView.setVisibility(View.INVISIBLE);
            facebookLoginView.setVisibility(View.INVISIBLE);
            lineLoginView.setVisibility(View.INVISIBLE);
            obmevioLoginView.setVisibility(View.INVISIBLE);
            userPolicyView.setVisibility(View.INVISIBLE);
            bulletinView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Created by a field initializer during construction, so it exists before initViews attaches
     * it; listener itself is read only when a click happens.
     */
    private View.OnClickListener clickListener = new ThrottledClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            listener.onLoginClick();
        }
    });
}
