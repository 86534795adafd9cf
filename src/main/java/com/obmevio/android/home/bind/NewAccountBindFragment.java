/*
 * Form for creating a new member account and binding the current guest to it. The submit handler
 * checks the fields locally and only then calls the presenter with isNewAccount true, so the
 * presenter registers before binding. The presenter is created in initViews with this fragment as
 * its view; the outcome later returns through setBindResult, which either closes the screens or
 * offers a retry dialog.
 */
package com.obmevio.android.home.bind;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.auth.policy.PolicyFragment;
import com.obmevio.android.home.BaseHomeFragment;
import com.obmevio.android.utility.DialogUtils;
import com.obmevio.android.utility.StringUtils;

public class NewAccountBindFragment extends BaseHomeFragment implements BindContract.BindView {

    private BindContract.BindPresenter presenter;
    private EditText accountInput, passwordInput, emailInput;
    private CheckBox termsCheckBox;

    @Override
    public void onResult(BindContract.BindPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_new_account_bind;
    }

    @Override
    protected void initViews(View view) {
        // The constructor already calls onResult with this presenter, so this stores the same
        // instance again; userContext serves as the AccountStore.
        onResult(new AccountBindPresenter(this, userContext));

        accountInput = (EditText) view.findViewById(R.id.edittext_account);
        passwordInput = (EditText) view.findViewById(R.id.edittext_password);
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        emailInput = (EditText) view.findViewById(R.id.edittext_email);
        Button submit = (Button) view.findViewById(R.id.button_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountInput.getText().toString();
                String password = passwordInput.getText().toString();
                String email = emailInput.getText().toString();

                // Checks run in this order and stop at the first failure with one message: terms,
                // account format, password format, account equal to password, then email format
                // only when an email was typed.
                if (!termsCheckBox.isChecked()) {
                    showMessage(getString(R.string.wgstring_terms_of_service_warning));
                } else if (!StringUtils.validAccount(account)) {
                    showMessage(getString(R.string.wgstring_account_error));
                } else if (!StringUtils.validPassword(password)) {
                    showMessage(getString(R.string.wgstring_password_error));
                } else if (account.equals(password)) {
                    showMessage(getString(R.string.wgstring_password_error2));
                } else if (!email.isEmpty() && !StringUtils.validEmail(email)) {
                    showMessage(getString(R.string.wgstring_email_error));
                } else {
                    // An empty email is sent as null; the current account from userContext becomes
                    // the old id to bind from.
                    presenter.bindAccount(userContext.getAccount(), account, password, email.isEmpty() ? null : email, true);
                }
            }
        });

        // Assigned after the listener is attached, which works because the click handler reads the
        // field only when tapped.
        termsCheckBox = (CheckBox) view.findViewById(R.id.checkbox_register);
        view.findViewById(R.id.textview_register_hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // View-only flag for the policy screen, which replaces this form.
                bundle.putBoolean("EXTRA_VIEW_ONLY", true);
                replaceFragmentWithArgs(PolicyFragment.class, bundle);
            }
        });
    }

    @Override
    public void setBindResult(boolean success) {
        // Called through the BindResultCallback that the presenter passes to WGSDK.onBindAccount.
        if (success) {
            WGSDK.get().removeCacheBind();
            showMessage(getString(R.string.wgstring_account_bind_success));
            dismiss();
            dismiss();
        } else {
            // After hide, a dialog offers Retry, which shows progress again and asks WGSDK to
            // repeat the bind; Cancel has no listener, so it only closes the dialog.
            hide();

            DialogUtils.show(new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.wgstring_bind_failed)
                    .setPositiveButton(R.string.wgstring_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NewAccountBindFragment.this.showProgress();
                            WGSDK.get().retryBind();
                        }
                    })
                    .setNegativeButton(R.string.wgstring_cancel, null));
        }
    }
}
