/*
 * Shows the user agreement and privacy policy texts fetched from the game data service, and
 * records the time of agreement once the user ticks both boxes and accepts a confirmation dialog.
 * getLayoutId reads the view-only flag from the arguments and picks the layout, and initViews
 * later reads that flag to decide whether to show the policy-updated alert, so getLayoutId must
 * run first. The confirm button is enabled in the fetch success callback. The agreement time
 * already stored in the user context fills a label on every load.
 */
package com.obmevio.android.auth.policy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.response.PolicyResponse;
import com.obmevio.android.api.services.ApiManager;
import com.obmevio.android.auth.AuthBaseFragment;
import com.obmevio.android.event.EventError;
import com.obmevio.android.utility.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PolicyFragment extends AuthBaseFragment {
    /**
     * Shared by all instances; the English locale keeps the digits and separators the same on any
     * device locale, and the same text is shown to the user and stored.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    private CheckBox agreementCheck;
    private CheckBox policyCheck;
    private TextView agreementText;
    private TextView policyText;
    private boolean viewOnly;

    private Button confirmButton;

    @Override
    protected int getLayoutId() {
        // Without arguments viewOnly keeps its previous value, false on a fresh instance, which
        // selects the regular policy layout.
        if(getArguments() != null) {
            this.viewOnly = getArguments().getBoolean("EXTRA_VIEW_ONLY");
        }
        return this.viewOnly ? R.layout.fragment_auth_policy_for_register : R.layout.fragment_auth_policy;
    }

    @Override
    protected void initViews(View view) {
        this.agreementText = view.findViewById(R.id.textview_agreement);
        // ScrollingMovementMethod lets each TextView scroll long policy text inside its own
        // bounds.
        this.agreementText.setMovementMethod(ScrollingMovementMethod.getInstance());
        this.policyText = view.findViewById(R.id.textview_policy);
        this.policyText.setMovementMethod(ScrollingMovementMethod.getInstance());
        this.agreementCheck = view.findViewById(R.id.checkbox_agreement);
        this.policyCheck = view.findViewById(R.id.checkbox_policy);

        view.findViewById(R.id.button_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the fragment without recording any agreement.
                dismiss();
            }
        });
        view.findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is inherited from AuthBaseFragment and decides what cancelling means.
                listener.onPolicyCanceled();
            }
        });
        this.confirmButton = view.findViewById(R.id.button_confirm);
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both boxes are required; if either is unticked the user sees the warning text
                // and nothing is stored.
                if(agreementCheck.isChecked() && policyCheck.isChecked()) {
                    // The time is taken when confirm is tapped, so the dialog text and the stored
                    // value match even if the user accepts the dialog later.
                    final String agreeTime = dateFormat.format(System.currentTimeMillis());
                    DialogUtils.show(new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.wgstring_remind)
                            .setMessage(getString(R.string.wgstring_agree_action, agreeTime))
                            .setPositiveButton(R.string.wgstring_confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Only the positive button stores the time;
                                            // setAgreeTimestamp also records the current policy
                                            // version. Closing the dialog any other way stores
                                            // nothing.
                                            WGSDK.get().getUserContext().setAgreeTimestamp(agreeTime);
                                            dismiss();
                                        }
                                    })
                    );
                }
                else {
                    showErrorRes(R.string.wgstring_policy_warning);
                }
            }
        });

        // 取得協議條款
        ApiManager.getInstance().getGameDataService().getPolicy(WGSDK.get().getGameCode())
                .enqueue(new ApiCallback<PolicyResponse>() {
                    @Override
                    public void onSuccess(PolicyResponse policyResponse) {
                        // The fetched texts replace whatever placeholder the layout shows.
                        agreementText.setText(policyResponse.getAgreement());
                        policyText.setText(policyResponse.getPolicy());
                        confirmButton.setEnabled(true);
                    }

                    @Override
                    public void onFailed(EventError error) {
                        // On failure the texts stay unfilled, and this callback does not enable
                        // the confirm button.
                        showError(error.getMessage());
                    }
                });

        // 顯示同意時間
        String agree = WGSDK.get().getUserContext().getAgreeTimestamp();
        ((TextView) view.findViewById(R.id.textview_agree_timestamp))
                .setText(getString(R.string.wgstring_agree_action, agree));

        // 顯示先前已同意的使用者更新協議的提示
        if(!TextUtils.isEmpty(agree) && !viewOnly) {
            // Shown only when a previous agreement time exists and the screen is not view-only. It
            // cannot be cancelled, and its button has no listener, so tapping it just closes the
            // dialog.
            DialogUtils.show(new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.wgstring_system_alert)
                    .setMessage(R.string.wgstring_policy_updated)
                    .setPositiveButton(R.string.wgstring_go, null)
                    .setCancelable(false)
            );
        }
    }
}
