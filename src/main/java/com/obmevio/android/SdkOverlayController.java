/*
 * Runs the SDK overlay on one activity: a cover view added at construction, a floating ball that
 * opens a full-screen main view hosting fragments in R.id.container, a loading dialog, and an
 * optional billing client. The class implements FragmentControlCallback, so a
 * FragmentActionReceiver, registered here and again on each resume, can add, replace and pop
 * fragments and toggle the dialog from broadcasts. Activity lifecycle callbacks, filtered to this
 * activity, query purchases again on start, register the receiver and restart the WGSDK timer on
 * resume, undo both on pause, and release the ball and billing on destroy. release tears all of
 * this down and nulls the activity, so methods that touch the activity must not run after it.
 */
package com.obmevio.android;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obmevio.android.api.response.PollData;
import com.obmevio.android.billing.BeforePurchaseCallback;
import com.obmevio.android.billing.BillingApi;
import com.obmevio.android.billing.BillingManager;
import com.obmevio.android.billing.IapType;
import com.obmevio.android.billing.OneStoreIapManager;
import com.obmevio.android.billing.PurchaseCallback;
import com.obmevio.android.home.HomeListFragment;
import com.obmevio.android.home.questionnaire.QuestionnaireWidget;
import com.obmevio.android.utility.DialogUtils;
import com.obmevio.android.utility.SystemUtils;
import com.obmevio.android.widget.view.FloatBallView;
import com.obmevio.android.widget.view.FragmentControlCallback;

public final class SdkOverlayController implements View.OnKeyListener, View.OnTouchListener, FragmentControlCallback {

    private Activity activity;
    private FloatBallView floatButton;
    private BillingApi billingClient;
    private View mainView;
    private View coverView;
    private DialogUtils loadingIndicator;
    private FragmentActionReceiver fragmentReceiver;
    /**
     * Kept so release can unregister the same callbacks object.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    SdkOverlayController(Activity activity, int billingType, String publicKey) {
        this.activity = activity;
        activity.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity at) {
                // Application-level callbacks fire for every activity, so each handler first
                // checks that the activity is the one this controller owns.
                if (SdkOverlayController.this.activity == at && billingClient != null)
                    billingClient.queryPurchases();
            }

            @Override
            public void onActivityResumed(Activity at) {
                if (SdkOverlayController.this.activity != at || !WGSDK.isInit())
                    return;
                if (fragmentReceiver != null)
                    fragmentReceiver.register(at);
                if (floatButton != null)
                    floatButton.refreshLayout();
                // If WGSDK is still in the login state on resume, the login activity is started
                // again.
                if (WGSDK.get().isLoginState())
                    WGSDK.get().startLoginActivity();
                WGSDK.get().startLoginContinueTimer();
                WGSDK.get().loadCache();
            }

            @Override
            public void onActivityPaused(Activity at) {
                if (SdkOverlayController.this.activity != at || !WGSDK.isInit())
                    return;
                if (fragmentReceiver != null)
                    fragmentReceiver.unregister(at);
                WGSDK.get().stopLoginContinueTimer();
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity at) {
                if (SdkOverlayController.this.activity == at) {
                    // Unregistering here stops further notifications after the owner is gone;
                    // release unregisters the same object, so either path ends them.
                    at.getApplication().unregisterActivityLifecycleCallbacks(this);
                    if (floatButton != null)
                        floatButton.release();
                    if (billingClient != null)
                        billingClient.destroy();
                }
            }
        });
        // The cover view is added first, so a main view added later is drawn above it.
        showCoverView();
        floatButton = new FloatBallView(activity.getLayoutInflater().inflate(R.layout.layout_float_button, null), 2, activity);
        floatButton.setOnBallClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ball opens the home list only when no poll is showing. The list is placed
                // without a back-stack entry, so a later back press with an empty stack closes the
                // overlay.
                if (findPollFragment() == null) {
                    hideFloatButton();
                    showMainView();
                    replaceFragment(new HomeListFragment(), false);
                }
            }
        });
        // The ball starts hidden until showFloatButton is called.
        floatButton.hide();
        loadingIndicator = new DialogUtils(activity);

        // Class.forName checks that the billing library is on the classpath before the manager
        // that uses it is built. A missing class only logs, and an unknown billingType also leaves
        // billingClient null.
        try {
            if (billingType == IapType.GOOGLE) {
                Class.forName("com.android.billingclient.api.BillingClient");
                billingClient = new BillingManager(activity, publicKey);
            } else if (billingType == IapType.ONESTORE) {
                Class.forName("com.onestore.iap.api.PurchaseClient");
                billingClient = new OneStoreIapManager(activity, publicKey, SdkOverlayController.this);
            }
        } catch (ClassNotFoundException e) {
            Log.e(WGSDK.TAG, "Not support Billing Client.");
        }

        // The proxy fragment receives the activity's results and permission replies for WGSDK;
        // findProxyFragment looks it up by the same tag.
        activity.getFragmentManager().beginTransaction()
                .add(new ResultForwardFragment(), "proxy").commit();
        fragmentReceiver = new FragmentActionReceiver(this);
        // Registering now as well as on resume is harmless, because the receiver's registered flag
        // skips the second call.
        fragmentReceiver.register(activity);
    }


    void showFloatMessage(String message) {
        floatButton.moveToPosition(message);
    }

    void setFloatButtonOffset(int offset) {
        // Zero or negative offsets fall back to 12; for example, -5 becomes 12.
        if (offset <= 0)
            offset = 12;
        floatButton.resizeBall(offset);
    }

    void showFloatButton() {
        floatButton.show();
    }

    void hideFloatButton() {
        if (floatButton != null)
            floatButton.hide();
    }

    void setFloatButtonText(String text) {
        floatButton.setDockPosition(text);
    }

    void removeMainView() {
        // Detaches the view, then drops the reference, so a second call does nothing.
        if (mainView != null && mainView.getParent() != null)
            ((ViewGroup) mainView.getParent()).removeView(mainView);
        mainView = null;
    }

    private void showMainView() {
        // A new main view is inflated on every call. Focus is requested so onKey receives the back
        // key.
        mainView = activity.getLayoutInflater().inflate(R.layout.layout_main, null);
        mainView.setOnKeyListener(this);
        mainView.setOnTouchListener(this);
        mainView.requestFocus();
        activity.addContentView(mainView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void showCoverView() {
        coverView = activity.getLayoutInflater().inflate(R.layout.layout_main_cover, null);
        activity.addContentView(coverView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    void removeCoverView() {
        if (coverView != null && coverView.getParent() != null)
            ((ViewGroup) coverView.getParent()).removeView(coverView);
        coverView = null;
    }

    void setFloatButtonEnabled(boolean enabled) {
        floatButton.setAutoHide(enabled);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Consuming every touch on the full-screen main view keeps taps from reaching the game
        // underneath.
        return true;
    }

    @Override
    public void attachFragment(Fragment fragment) {
        // Stacks the fragment on top without a back-stack entry, so a back press will not remove
        // it by itself.
        activity.getFragmentManager()
                .beginTransaction()
                .add(R.id.container, fragment)
                .commit();
    }

    @Override
    public void detachFragment(Fragment fragment) {
        replaceFragment(fragment, true);
    }

    private void replaceFragment(Fragment fragment, boolean backStack) {
        replaceFragmentWithTag(fragment, backStack, null);
    }

    private void replaceFragmentWithTag(Fragment fragment, boolean backStack, String tag) {
        // Without the container the main view is not shown, and the replacement is skipped
        // silently.
        if (activity.findViewById(R.id.container) == null) {
            return;
        }
        FragmentManager mgr = activity.getFragmentManager();
        FragmentTransaction ftx = mgr.beginTransaction();
        ftx.replace(R.id.container, fragment, tag);
        if (backStack) {
            // The entry lets dismiss pop back to the previous fragment.
            ftx.addToBackStack(null);
        }
        ftx.commit();
    }

    Fragment findProxyFragment() {
        return activity.getFragmentManager().findFragmentByTag("proxy");
    }

    private Fragment findPollFragment() {
        return activity.getFragmentManager().findFragmentByTag("poll");
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only key-up events are handled. A back press while a poll is showing is consumed but
        // does nothing, so back does not close the poll.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (findPollFragment() == null) {
                    dismiss();
                }
                return true;
            }
        }
        return false;
    }


    @Override
    public void showProgress() {
        // Posted to the UI thread so callers on any thread can use it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingIndicator != null)
                    loadingIndicator.show();
            }
        });

    }

    @Override
    public void hide() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingIndicator != null)
                    loadingIndicator.hide();
            }
        });
    }

    @Override
    public void dismiss() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SystemUtils.hideSoftInput(activity);
                // An empty back stack closes the overlay and brings the ball back. A poll is
                // popped at once and the main view removed without showing the ball. Otherwise one
                // entry is popped. For example, home list plus one replaced fragment: the first
                // back returns to the list, the second closes the overlay.
                if (activity.getFragmentManager().getBackStackEntryCount() == 0) {
                    removeMainView();
                    showFloatButton();
                } else if (findPollFragment() != null) {
                    activity.getFragmentManager().popBackStackImmediate();
                    removeMainView();
                } else {
                    activity.getFragmentManager().popBackStack();
                }
            }
        });
    }

    @Override
    public void showMessage(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The loading dialog is hidden first so the message is not shown beneath it.
                loadingIndicator.hide();
                DialogUtils.showMessage(activity, message);
            }
        });
    }

    void setBeforePurchaseCallback(BeforePurchaseCallback beforePurchaseCallback) {
        billingClient.setBeforePurchaseCallback(beforePurchaseCallback);
    }

    void setPurchaseCallback(PurchaseCallback purchaseCallback) {
        billingClient.setPurchaseCallback(purchaseCallback);
    }

    void startPurchase(String productId, String productName, String producType, String gateway, String gameTrxId) {
        billingClient.launchPurchase(productId, productName, producType, gateway, gameTrxId);
    }

    void startPurchaseWithExtra(String productId, String productName, String producType, String gateway, String gameTrxId, String extraData) {
        billingClient.launchPurchase(productId, productName, producType, gateway, gameTrxId, extraData);
    }

    BillingApi getBillingClient() {
        return billingClient;
    }

    boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false without a billing client so the result can be handled elsewhere; otherwise
        // the billing client decides whether it consumed the result.
        if (billingClient == null)
            return false;
        return billingClient.onActivityResult(requestCode, resultCode, data);
    }

    void showPoll(PollData data) {
        // The poll gets its own main view. Its data travels as EXTRA_POLL, and the "poll" tag is
        // what findPollFragment and the back handling check for.
        showMainView();
        Fragment fragment = new QuestionnaireWidget();
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_POLL", data);
        fragment.setArguments(bundle);
        replaceFragmentWithTag(fragment, true, "poll");
    }

    void release() {
        // The receiver and lifecycle callbacks need the activity, so they are unregistered before
        // it is nulled.
        if (fragmentReceiver != null)
            fragmentReceiver.unregister(activity);
        if (activity != null)
            activity.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        activity = null;
        loadingIndicator = null;
        if (billingClient != null)
            billingClient.destroy();
        billingClient = null;
        removeMainView();
        if (floatButton != null)
            floatButton.hide();
        floatButton = null;
        removeCoverView();
    }

}
