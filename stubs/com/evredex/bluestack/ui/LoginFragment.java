package com.evredex.bluestack.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evredex.bluestack.entity.request.LoginRequest;
import com.evredex.bluestack.ui.base.BaseFragment;

/**
 * Bluestack SDK stand-in: the login tab (account, password, remember me), filled with the last
 * account name.
 */
public class LoginFragment extends BaseFragment {

    public LoginFragment(LoginActiviy activity) {
        super(activity, "bs_fragment_login");
    }

    @Override
    protected void bindViews(View root) {
        final EditText account = view(root, "bs_et_login_account");
        final EditText password = view(root, "bs_et_login_password");
        final CheckBox remember = view(root, "bs_cb_login_remember");
        account.setText(host.getPreference(LoginActiviy.LOGIN_FILE, LoginActiviy.LOGIN_FILE_USERNAME_KEY, ""));
        view(root, "bs_btn_login").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginRequest request = new LoginRequest(account.getText().toString().trim(), password.getText().toString());
                ((LoginActiviy) host).login(request, remember.isChecked());
            }
        });
    }
}
