/*
 * Account and password login screen that also links to registration, an external password reset
 * page, and Facebook, Google and Line sign-in. Every action except navigation goes to the
 * presenter held in listener, which must be set before the first click.
 */
package com.obmevio.android.auth.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.services.ApiManager;
import com.obmevio.android.auth.AuthBaseFragment;
import com.obmevio.android.auth.quickregister.QuickRegisterFragment;
import com.obmevio.android.auth.storage.LoginType;

public class ManualLoginFragment extends AuthBaseFragment {

    private EditText accountInput;
    private EditText passwordInput;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth_manual_login;
    }

    @Override
    protected void initViews(View v) {

        accountInput = v.findViewById(R.id.edittext_account);
        passwordInput = v.findViewById(R.id.edittext_password);
        // Replaces whatever typeface the layout gives the password field with the default one.
        passwordInput.setTypeface(Typeface.DEFAULT);
        // Makes the keyboard offer a done action on the password field.
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        v.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both values are read at click time and passed on exactly as typed, including
                // empty strings; no checks happen here.
                String account = accountInput.getText().toString();
                String password = passwordInput.getText().toString();

                listener.loginWithPassword(account, password);
            }
        });

        v.findViewById(R.id.textview_register_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps this screen for the registration screen through replaceFragment.
                replaceFragment(QuickRegisterFragment.class);
            }
        });

        v.findViewById(R.id.textview_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reset page address comes from ApiManager and is opened by whichever app
                // handles ACTION_VIEW for it.
                String url = ApiManager.getInstance().getForgotPasswordUrl();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
        });

        v.findViewById(R.id.view_fb_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.loginWithProvider(LoginType.Facebook);
            }
        });

        v.findViewById(R.id.view_google_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.loginWithProvider(LoginType.Google);
            }
        });

        View lineLoginView = v.findViewById(R.id.view_line_login);
        lineLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.loginWithProvider(LoginType.Line);
            }
        });

        // Line login is shown only when WGSDK enables it; GONE also removes the button's space
        // from the layout.
        lineLoginView.setVisibility(WGSDK.get().isEnableLine() ? View.VISIBLE : View.GONE);
    }
}
