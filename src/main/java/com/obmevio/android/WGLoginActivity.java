/*
 * Runs the login flow in its own activity. onCreate wires up a presenter, then shows the first
 * page it needs, in a fixed order: policy agreement, bulletin, login page, or otherwise quick
 * login. The presenter drives the flow through the view callbacks (loading, messages, bind result,
 * finish), and the fragments reach it through onAttachFragment. finishWithResult hands the outcome
 * to both the calling activity's result and any registered LoginListener. finish always clears the
 * SDK's login state.
 */
package com.obmevio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.auth.AuthBaseFragment;
import com.obmevio.android.auth.bulletin.BulletinFragment;
import com.obmevio.android.auth.login.LoginFragment;
import com.obmevio.android.auth.login.ManualLoginFragment;
import com.obmevio.android.auth.login.QuickLoginFragment;
import com.obmevio.android.auth.policy.PolicyFragment;
import com.obmevio.android.utility.DialogUtils;
import com.obmevio.android.utility.FileUtils;
import com.obmevio.android.utility.SystemUtils;
import com.obmevio.android.widget.view.FragmentControlCallback;

/**
 * The login screen started by WGSDK.login: shows the policy agreement, the bulletin and the login page as the
 * LoginPresenter decides, and returns the login result to the game's activity.
 */
public class WGLoginActivity extends Activity implements LoginContract.LoginView, FragmentControlCallback {

    /**
     * Assigned only through setPresenter, never directly in this class.
     */
    private LoginContract.Presenter presenter;
    /**
     * Receives fragment actions only between onResume and onPause.
     */
    private FragmentActionReceiver fragmentReceiver;
    /**
     * One loading dialog shared by showProgress, hide, showMessage and onDestroy.
     */
    private DialogUtils loadingIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate and before the presenter is used below; the field is
        // filled only by setPresenter, so this constructor is what must call it.
        new LoginPresenter(this, WGSDK.get().getUserContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        // An absent or empty "background" extra, or a bitmap that fails to load, leaves the
        // window's default background.
        String background = getIntent().getStringExtra("background");
        Bitmap bitmap = TextUtils.isEmpty(background) ? null : FileUtils.loadBitmap(this, background);
        if (bitmap != null)
            getWindow().setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
        loadingIndicator = new DialogUtils(this);
        fragmentReceiver = new FragmentActionReceiver(this);
        // With an "account" extra, login starts at once using the "password" extra.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("account")))
            presenter.loginObmeVio(getIntent().getStringExtra("account"), getIntent().getStringExtra("password"));
        // On recreation the fragment manager restores the shown page, so a fresh page would
        // replace it and lose its state.
        if (savedInstanceState == null)
            showNextPage();
    }

    /**
     * Picks the first page the presenter still needs. For example, a user who has agreed to the
     * policy and has no bulletin but must log in gets LoginFragment.
     */
    private void showNextPage() {
        Fragment page;
        if (presenter.needsPolicyAgreement()) {
            page = new PolicyFragment();
        } else if (presenter.needsBulletin()) {
            page = new BulletinFragment();
        } else if (presenter.needsLogin()) {
            page = new LoginFragment();
            Bundle args = new Bundle();
            // "simple" is true when an account was passed in the intent.
            args.putBoolean("simple", !TextUtils.isEmpty(getIntent().getStringExtra("account")));
            page.setArguments(args);
        } else {
            page = new QuickLoginFragment();
        }
        // replace without a back stack, so these pages are never popped by back navigation.
        getFragmentManager().beginTransaction().replace(R.id.container, page).commit();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Every auth fragment reports to the same presenter, including fragments restored after
        // recreation.
        if (fragment instanceof AuthBaseFragment)
            ((AuthBaseFragment) fragment).setListener(presenter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragmentReceiver.register(this);
    }

    @Override
    protected void onPause() {
        fragmentReceiver.unregister(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        presenter.cancel();
        loadingIndicator.hide();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1002, 1003 and 1007 go to the presenter with only the data Intent, not resultCode;
        // any other code goes to WGSDK.
        switch (requestCode) {
            case 1002:
                presenter.handleGoogleResult(data);
                break;
            case 1003:
                presenter.handleGuestResult(data);
                break;
            case 1007:
                presenter.handleLineResult(data);
                break;
            default:
                WGSDK.get().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        // Runs on every path out of the activity, including finishWithResult.
        WGSDK.get().setLoginState(false);
        super.finish();
    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showLogin() {
        // Showing the login here means starting the guest sign-in.
        presenter.startGuestSignIn();
    }

    @Override
    public void showGuestRequired() {
        showMessage(getString(R.string.wgstring_guest_required));
        // Replaces the current page but keeps it on the back stack, so back returns to it.
        detachFragment(new ManualLoginFragment());
    }

    @Override
    public void showError(String message) {
        showMessage(message);
    }

    @Override
    public void showLoading() {
        showProgress();
    }

    @Override
    public void hideLoading() {
        hide();
    }

    @Override
    public void finishWithResult(ApiResponse response) {
        // The message and error code are always sent. The data goes in only when present.
        Intent data = new Intent()
                .putExtra("EXTRA_MESSAGE", response.getMessage())
                .putExtra("EXTRA_CODE", response.getErrorCode());
        if (response.getData() != null)
            data.putExtra("EXTRA_RESPONSE", response.getData());
        // Success is decided by data alone: a response with data gives RESULT_OK, and one without
        // gives RESULT_CANCELED.
        setResult(response.getData() != null ? RESULT_OK : RESULT_CANCELED, data);
        // The listener gets the full response before the activity finishes.
        if (WGSDK.get().getLoginListener() != null)
            WGSDK.get().getLoginListener().onLoginResult(response);
        finish();
    }

    @Override
    public void finishLogin(String loginTypeName, String displayName) {
        Toast.makeText(getApplicationContext(), getString(R.string.wgstring_login_welcome, loginTypeName, displayName), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setBindResult(boolean success) {
        // A successful bind goes straight on to completing the login; a failed one offers a retry.
        if (success) {
            presenter.completeLogin();
        } else {
            hide();
            // Cancel (null listener) only closes the dialog, leaving the user on the current page.
            DialogUtils.show(new AlertDialog.Builder(this)
                    .setMessage(R.string.wgstring_bind_failed)
                    .setPositiveButton(R.string.wgstring_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Progress is shown again because the failure path hid it.
                            showProgress();
                            WGSDK.get().retryBind();
                        }
                    })
                    .setNegativeButton(R.string.wgstring_cancel, null));
        }
    }

    @Override
    public void showProgress() {
        loadingIndicator.show();
    }

    @Override
    public void hide() {
        loadingIndicator.hide();
    }

    @Override
    public void showMessage(String message) {
        // The loading dialog is hidden first so the message is not covered.
        loadingIndicator.hide();
        DialogUtils.showMessage(this, message);
    }

    @Override
    public void dismiss() {
        // Closes the top stacked page if there is one. Otherwise it re-runs the page choice,
        // unless quick login is already showing.
        SystemUtils.hideSoftInput(this);
        if (getFragmentManager().getBackStackEntryCount() > 0)
            getFragmentManager().popBackStack();
        else if (!(getFragmentManager().findFragmentById(R.id.container) instanceof QuickLoginFragment))
            showNextPage();
    }

    @Override
    public void attachFragment(Fragment fragment) {
        // add stacks the fragment over the current page, while detachFragment replaces it; both
        // can be undone with back.
        getFragmentManager().beginTransaction().add(R.id.container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void detachFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }
}
