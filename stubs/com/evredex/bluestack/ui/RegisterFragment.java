package com.evredex.bluestack.ui;

import android.view.View;
import android.widget.EditText;

import com.evredex.bluestack.entity.request.RegisterRequest;
import com.evredex.bluestack.ui.base.BaseFragment;

/**
 * Bluestack SDK stand-in: the register tab (account, password).
 */
public class RegisterFragment extends BaseFragment {

    public RegisterFragment(LoginActiviy activity) {
        super(activity, "bs_fragment_register");
    }

    @Override
    protected void bindViews(View root) {
        final EditText account = view(root, "bs_et_register_account");
        final EditText password = view(root, "bs_et_register_password");
        view(root, "bs_btn_register").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginActiviy) host).register(new RegisterRequest(account.getText().toString().trim(), password.getText().toString()));
            }
        });
    }
}
