/*
 * Base for the home panel's fragments: it inflates the layout a subclass names, wires an optional
 * header button to close the panel, and hands the root to the subclass's initViews once the SDK is
 * initialised. Navigation, closing and the progress indicator are not handled here; each is
 * requested by a local broadcast whose action string and extras describe the step. The fragment
 * must therefore be attached, since getActivity() supplies the context for the broadcast manager.
 * The message and error helpers hide progress before showing a dialog through DialogUtils.
 */
package com.obmevio.android.home;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.auth.storage.AccountStore;
import com.obmevio.android.utility.DialogUtils;
import com.obmevio.android.widget.view.ControlCallback;

public abstract class BaseHomeFragment extends Fragment implements ControlCallback {
    /**
     * Account state read from the SDK in onCreateView just before initViews, so subclasses may use
     * it from initViews onward; it stays null when the SDK is not initialised.
     */
    protected AccountStore userContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        View headerButton = root.findViewById(R.id.button_header);
        // Layouts without a header button are allowed; the lookup then returns null and no
        // listener is set.
        if (headerButton != null) {
            headerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        // If the SDK is not initialised the fragment gets no view at all and initViews is never
        // called.
        if (!WGSDK.isInit()) {
            return null;
        }
        this.userContext = WGSDK.get().getUserContext();
        initViews(root);
        return root;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews(View root);

    protected void startFragment(Class<?> clazz) {
        startFragmentWithArgs(clazz, null);
    }

    /**
     * Only broadcasts the target class and the optional args; a null bundle is still put in as the
     * args extra, and the fragment performs no transaction itself.
     */
    protected void startFragmentWithArgs(Class<?> clazz, Bundle bundle) {
        LocalBroadcastManager.getInstance(getActivity())
                .sendBroadcast(new Intent("com.obmevio.android.action.ADD_FRAGMENT")
                .putExtra("EXTRA_FRAGMENT", clazz)
                .putExtra("EXTRA_ARGS", bundle));
    }

    protected void replaceFragment(Class<?> clazz) {
        replaceFragmentWithArgs(clazz, null);
    }

    protected void replaceFragmentWithArgs(Class<?> clazz, Bundle bundle) {
        LocalBroadcastManager.getInstance(getActivity())
                .sendBroadcast(new Intent("com.obmevio.android.action.REPLACE_FRAGMENT")
                .putExtra("EXTRA_FRAGMENT", clazz)
                .putExtra("EXTRA_ARGS", bundle));
    }

    @Override
    public void dismiss() {
        LocalBroadcastManager.getInstance(getActivity())
                .sendBroadcast(new Intent("com.obmevio.android.action.POP_BACK_STACK"));
    }

    @Override
    public void showProgress() {
        LocalBroadcastManager.getInstance(getActivity())
                .sendBroadcast(new Intent("com.obmevio.android.action.SHOW_PROGRESS"));
    }

    @Override
    public void hide() {
        LocalBroadcastManager.getInstance(getActivity())
                .sendBroadcast(new Intent("com.obmevio.android.action.HIDE_PROGRESS"));
    }

    public void showErrorRes(int id) {
        showError(getString(id));
    }

    @Override
    public void showMessage(String message) {
        // Progress is hidden first so it does not stay up behind the message dialog.
        hide();
        DialogUtils.showMessage(getActivity(), message);
    }

    public void showError(String message) {
        showMessage(message);
    }

    public void showErrorDialog(String message, DialogInterface.OnClickListener listener) {
        hide();
        DialogUtils.showMessageWithListener(getActivity(), message, listener);
    }
}
