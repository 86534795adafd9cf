/*
 * Builds the quick-registration screen. On submit it reads the account, password and optional
 * email fields and checks them in a fixed order, stopping at the first failure with an error
 * message. If all checks pass, a dialog asks the user to confirm the account name. Confirming
 * hands the values to the inherited listener's registerWithPassword. Tapping the hint text opens
 * PolicyFragment with a view-only flag in its arguments.
 */
package com.obmevio.android.auth.quickregister;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obmevio.android.R;
import com.obmevio.android.auth.AuthBaseFragment;
import com.obmevio.android.auth.policy.PolicyFragment;
import com.obmevio.android.utility.DialogUtils;
import com.obmevio.android.utility.StringUtils;

public class QuickRegisterFragment extends AuthBaseFragment {

    /**
     * Assigned in initViews and read later by the submit click handler, so initViews must run
     * before any click arrives.
     */
    private EditText accountInput, passwordInput, emailInput;
    private CheckBox termsCheckBox;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_auth_quick_register;
    }

    @Override
    protected void initViews(View view) {
        accountInput = view.findViewById(R.id.edittext_account);

        passwordInput = view.findViewById(R.id.edittext_password);
        // Sets the password field back to the default typeface so it looks like the other inputs.
        passwordInput.setTypeface(Typeface.DEFAULT);
        // The keyboard shows a Done action on the password field.
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        emailInput = view.findViewById(R.id.edittext_email);

        view.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String account = accountInput.getText().toString();
                final String password = passwordInput.getText().toString();
                final String email = emailInput.getText().toString();

                // termsCheckBox is assigned further down in initViews, after this listener is
                // registered; that works because the handler only runs on a later click, when the
                // field is set.
                if (!termsCheckBox.isChecked()) {
                    showErrorRes(R.string.wgstring_terms_of_service_warning);
                    return;
                }

                if (!StringUtils.validAccount(account)) {
                    showErrorRes(R.string.wgstring_account_error);
                    return;
                }

                if (!StringUtils.validPassword(password)) {
                    showErrorRes(R.string.wgstring_password_error);
                    return;
                }

                // A password equal to the account is rejected even when both pass their own format
                // checks, for example account "abc123" with password "abc123".
                if (account.equals(password)) {
                    showErrorRes(R.string.wgstring_password_error2);
                    return;
                }

                // Email is optional: an empty field skips validation, and only a non-empty invalid
                // address blocks submission. This error goes through showMessage rather than
                // showErrorRes.
                if (!email.isEmpty() && !StringUtils.validEmail(email)) {
                    showMessage(getString(R.string.wgstring_email_error));
                    return;
                }

                DialogUtils.show(new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.wgstring_check_again_title)
                        .setMessage(getString(R.string.wgstring_check_again_message, account))
                        .setPositiveButton(R.string.wgstring_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty email is passed as null, so the listener never receives
                                // an empty string for it.
                                listener.registerWithPassword(account, password, email.isEmpty() ? null : email);
                            }
                        })
                        .setNegativeButton(R.string.wgstring_cancel, null));
            }
        });

        termsCheckBox = view.findViewById(R.id.checkbox_register);
        view.findViewById(R.id.textview_register_hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // PolicyFragment receives EXTRA_VIEW_ONLY set to true in its arguments bundle.
                bundle.putBoolean("EXTRA_VIEW_ONLY", true);
                startFragmentWithArgs(PolicyFragment.class, bundle);
            }
        });
    }
}
