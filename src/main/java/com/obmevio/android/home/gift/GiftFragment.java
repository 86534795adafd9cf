/*
 * Gift redemption page that shows the target server and role, and passes the typed gift code to
 * WGSDK when Submit is pressed. The server name comes from an asynchronous server-info request.
 * The role name is set straight from WGSDK. A text watcher keeps the Submit button enabled only
 * while the input holds text.
 */
package com.obmevio.android.home.gift;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.callback.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ApiManager;
import com.obmevio.android.event.EventError;
import com.obmevio.android.home.BaseHomeFragment;

public class GiftFragment extends BaseHomeFragment {

    /**
     * Filled asynchronously once the server-info request succeeds.
     */
    private TextView serverNameView;
    private EditText inputEdit;
    /**
     * Assigned later in initViews; the input's text watcher reads it through this field.
     */
    private Button submitButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_gift;
    }

    @Override
    protected void initViews(View rootView) {
        // server name
        serverNameView = rootView.findViewById(R.id.textview_server_name);

        // The server name is the entry in the response's groups map whose key is WGSDK's current
        // server code.
        ApiManager.getInstance().getMemberService().getServerInfo("")
                .enqueue(new ApiCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        onServerInfoResponse((ApiResponse) response);
                    }

                    public void onServerInfoResponse(ApiResponse gameServerInfoModel) {
                        try {
                            // Any failure here, such as a wrong response type, null data or no
                            // entry for the server code, is swallowed, so the view keeps its
                            // layout text.
                            serverNameView.setText(getString(R.string.wgstring_target_server_name,
                                    gameServerInfoModel.getData().getGroups().get(WGSDK.get().getServerCode())));
                        } catch (Exception e) {
                            // Server name stays unset when the info is missing
                        }
                    }

                    @Override
                    public void onFailed(EventError error) {
                        // A failed request only shows the error message; the role name and input
                        // still work.
                        showError(error.getMessage());
                    }
                });

        // Role Name
        TextView roleNameView = rootView.findViewById(R.id.textview_role_name);
        roleNameView.setText(getString(R.string.wgstring_target_role_name, WGSDK.get().getRoleName()));

        inputEdit = rootView.findViewById(R.id.edittext_input);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables Submit for any non-empty text, for example one character, and disables
                // it when the field becomes empty.
                submitButton.setEnabled(s.length() > 0);
            }
        });

        submitButton = rootView.findViewById(R.id.button_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WGSDK.get().clickGiftSend(inputEdit.getText().toString());
                // Clearing the field fires the watcher with length 0, which disables Submit until
                // the user types another code.
                inputEdit.getText().clear();
            }
        });

    }
}
