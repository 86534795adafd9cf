/*
 * Shows a choice screen whose two buttons replace this fragment with either the existing-account
 * or the new-account bind form through replaceFragment. It keeps no state and makes no network
 * calls itself.
 */
package com.obmevio.android.home.bind;

import android.view.View;

import com.obmevio.android.R;
import com.obmevio.android.home.BaseHomeFragment;

public class AccountBindFragment extends BaseHomeFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_widget_account_bind;
    }

    @Override
    protected void initViews(View view) {
        view.findViewById(R.id.button_bind_old_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(OldAccountBindFragment.class);
            }
        });
        view.findViewById(R.id.button_bind_new_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(NewAccountBindFragment.class);
            }
        });
    }
}
