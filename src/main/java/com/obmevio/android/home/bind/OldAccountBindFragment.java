/*
 * Form for binding the current guest to an existing member account. Submit passes the typed
 * account and password straight to the presenter with no local checks, no email and isNewAccount
 * false, so the presenter starts at the bind call. setBindResult handles the outcome the same way
 * as the new-account form.
 */
package com.obmevio.android.home.bind;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.home.BaseHomeFragment;
import com.obmevio.android.utility.DialogUtils;

public class OldAccountBindFragment extends BaseHomeFragment implements BindContract.BindView {

    private BindContract.BindPresenter presenter;
    private EditText accountInput, passwordInput;

    @Override
    public void onResult(BindContract.BindPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_old_account_bind;
    }

    @Override
    protected void initViews(View view) {
        // The constructor already hands this presenter over via onResult; userContext is the
        // AccountStore.
        onResult(new AccountBindPresenter(this, userContext));

        accountInput = (EditText) view.findViewById(R.id.edittext_account);
        passwordInput = (EditText) view.findViewById(R.id.edittext_password);
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        Button submit = (Button) view.findViewById(R.id.button_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or malformed input is sent unchanged, and errors surface only through the
                // presenter's onFailed message.
                presenter.bindAccount(userContext.getAccount(), accountInput.getText().toString(), passwordInput.getText().toString(), null, false);
            }
        });
    }

    @Override
    public void setBindResult(boolean success) {
        // Reached via WGSDK.onBindAccount, which received this fragment as the BindResultCallback.
        if (success) {
            WGSDK.get().removeCacheBind();
            showMessage(getString(R.string.wgstring_account_bind_success));
            dismiss();
            dismiss();
        } else {
            // Retry shows progress and calls WGSDK.retryBind; Cancel has no listener and only
            // closes the dialog.
            hide();

            DialogUtils.show(new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.wgstring_bind_failed)
                    .setPositiveButton(R.string.wgstring_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            OldAccountBindFragment.this.showProgress();
                            WGSDK.get().retryBind();
                        }
                    })
                    .setNegativeButton(R.string.wgstring_cancel, null));
        }
    }
}
