/*
 * Entry login screen offering guest, Google, Facebook and Line sign-in, plus buttons that open the
 * manual login, policy and bulletin screens. Sign-in clicks are wrapped in ThrottledClickListener
 * and forwarded to the presenter in listener, while the other buttons navigate between fragments.
 * The views are protected fields so subclasses such as LoginFragment can change them after
 * initViews has run.
 */
package com.obmevio.android.auth.login;

import android.os.Bundle;
import android.view.View;

import com.obmevio.android.R;
import com.obmevio.android.ThrottledClickListener;
import com.obmevio.android.WGSDK;
import com.obmevio.android.auth.AuthBaseFragment;
import com.obmevio.android.auth.bulletin.BulletinFragment;
import com.obmevio.android.auth.policy.PolicyFragment;
import com.obmevio.android.auth.storage.LoginType;

public class QuickLoginFragment extends AuthBaseFragment {

    /**
     * Assigned only in initViews, so they stay null until the view is built.
     */
    protected View guestLoginView;
    protected View googleLoginView;
    protected View facebookLoginView;
    protected View lineLoginView;
    protected View obmevioLoginView;
    protected View userPolicyView;
    protected View bulletinView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth_login_quickly;
    }

    @Override
    protected void initViews(View v) {
        guestLoginView = v.findViewById(R.id.textview_guest_login);
        guestLoginView.setOnClickListener(new ThrottledClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onGuestClick();
            }
        }));
        // Guest login appears only when WGSDK enables it; otherwise GONE removes it from the
        // layout.
        guestLoginView.setVisibility(WGSDK.get().isEnableGuest()? View.VISIBLE: View.GONE);

        googleLoginView = v.findViewById(R.id.view_google_login);
        googleLoginView.setOnClickListener(new ThrottledClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.loginWithProvider(LoginType.Google);
            }
        }));

        facebookLoginView = v.findViewById(R.id.view_fb_login);
        facebookLoginView.setOnClickListener(new ThrottledClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.loginWithProvider(LoginType.Facebook);
            }
        }));

        lineLoginView = v.findViewById(R.id.view_line_login);
        lineLoginView.setOnClickListener(new ThrottledClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.loginWithProvider(LoginType.Line);
            }
        }));
        // Same rule for Line, driven by the Line flag from WGSDK.
        lineLoginView.setVisibility(WGSDK.get().isEnableLine()? View.VISIBLE: View.GONE);

        obmevioLoginView = v.findViewById(R.id.view_obmevio_login);
        obmevioLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps to ManualLoginFragment through replaceFragment, unlike the policy and
                // bulletin buttons below, which use startFragment calls.
                replaceFragment(ManualLoginFragment.class);
            }
        });

        userPolicyView = v.findViewById(R.id.textview_user_policy);
        userPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle bundle = new Bundle();
                // The flag travels as an argument under the key EXTRA_VIEW_ONLY for PolicyFragment
                // to read.
                bundle.putBoolean("EXTRA_VIEW_ONLY", true);

                startFragmentWithArgs(PolicyFragment.class, bundle);
            }
        });

        bulletinView = v.findViewById(R.id.textview_bulletin);
        bulletinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // BulletinFragment loads its announcement text itself each time it resumes.
                startFragment(BulletinFragment.class);
            }
        });
    }
}
