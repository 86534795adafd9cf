/*
 * Shows the result of a bonus exchange: the product's image and title, the remaining points and
 * the serial number, all read from arguments that BonusFragment sets. Without a product argument,
 * the screen dismisses itself. The copy button puts the serial on the clipboard and shows a toast.
 * The exchange button checks login state, guest status and role name in that order, then opens the
 * gift screen.
 */
package com.obmevio.android.home.bonus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.api.response.ProductItem;
import com.obmevio.android.home.BaseHomeFragment;
import com.obmevio.android.home.account.AccountInfoFragment;
import com.obmevio.android.home.bind.AccountBindFragment;
import com.obmevio.android.home.gift.GiftFragment;
import com.obmevio.android.utility.DialogUtils;
import com.obmevio.android.utility.SystemUtils;

public class UseBonusFragment extends BaseHomeFragment implements View.OnClickListener {

    private ProductItem product;
    private TextView pointsView;
    private ImageView iconView;
    private Button copySnButton;
    private Button exchangeButton;
    private TextView nameView;
    private TextView snView;
    private int points;
    private String sn;
    private View contentView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_use_bonus;
    }

    @Override
    protected void initViews(View root) {

        // The keys match those BonusFragment puts in its bundle after a successful buy.
        product = (ProductItem) getArguments().getSerializable("extra_product_info");
        points = getArguments().getInt("extra_points_info");
        sn = getArguments().getString("extra_sn_info");

        // Dismisses and skips view setup, so the view fields stay null in this case.
        if (product == null) {
            handleMissingArguments();
            return;
        }

        contentView = root.findViewById(R.id.content);
        pointsView = root.findViewById(R.id.textview_valid_points);
        iconView = root.findViewById(R.id.imageview_icon);
        copySnButton = root.findViewById(R.id.button_copy_sn);
        exchangeButton = root.findViewById(R.id.button_gift_exchange);
        nameView = root.findViewById(R.id.tv_product_name);
        snView = root.findViewById(R.id.tv_product_sn);

        nameView.setText(product.getTitle());

        copySnButton.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);

        Glide.with(this).load(product.getImage()).into(iconView);

        pointsView.setText(getString(R.string.wgstring_last_points, points));
        snView.setText(getString(R.string.wgstring_product_sn, sn));
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.button_copy_sn) {
            // Passes the title and serial to the clipboard helper; its boolean result picks the
            // success or error toast.
            if(SystemUtils.copyToClipboard(getActivity(), product.getTitle(), sn)) {
                Toast.makeText(getActivity().getApplicationContext(),
                        R.string.wgstring_copy_bonus_product_sn_result_ok, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity().getApplicationContext(),
                        R.string.wgstring_copy_bonus_product_sn_result_error, Toast.LENGTH_SHORT).show();
            }
        } else if(v.getId() == R.id.button_gift_exchange) {
            // A member who is not logged in gets an error and goes no further.
            if(! userContext.isLoggedIn()) {
                showError(getString(R.string.wgstring_not_login));
                return;
            }

            if(userContext.isGuest()) {
                // Guests have to bind an account first
                showGuestBindDialog();
            } else {
                // A null role name blocks the gift screen; an empty string does not.
                if (WGSDK.get().getRoleName() == null) {
                    showErrorRes(R.string.wgstring_empty_role_name);
                    return;
                }

                replaceFragment(GiftFragment.class);
            }

        }
    }

    private void handleMissingArguments() {
        dismiss();
    }

    private void showGuestBindDialog() {

        // The dialog has only a positive button, which leads to account binding.
        DialogUtils.show(new AlertDialog.Builder(getActivity())
                .setMessage(R.string.wgstring_guest_permission_not_allow)
                .setPositiveButton(R.string.wgstring_account_bind, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        replaceFragment(AccountInfoFragment.class);
                        // Replaces the screen with AccountInfoFragment first, then
                        // AccountBindFragment, so the bind screen shows last.
                        replaceFragment(AccountBindFragment.class);
                    }
                }));
    }
}
