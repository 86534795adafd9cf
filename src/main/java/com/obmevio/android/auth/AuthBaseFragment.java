/*
 * Base for the login screens, holding the presenter their click handlers call; setListener must
 * run before any click.
 */
package com.obmevio.android.auth;

import com.obmevio.android.LoginContract;
import com.obmevio.android.home.BaseHomeFragment;

abstract public class AuthBaseFragment extends BaseHomeFragment {

    protected LoginContract.Presenter listener;

    public void setListener(LoginContract.Presenter listener){
        this.listener = listener;
    }
}
