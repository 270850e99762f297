package com.dallavex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.dallavex.android.R;
import com.dallavex.android.api.Response;
import com.dallavex.android.request.SignOutRequest;
import com.dallavex.android.util.AppUtils;

/**
 * Settings of the signed-in user: own profile, password change and sign out, opened from the
 * Profile tab's menu.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.profile_setting);

        View btnUserInfo = findViewById(R.id.btn_user_info);
        btnUserInfo.setOnClickListener(mBtnUserInfoOnClickListener);
        View btnUpdatePassword = findViewById(R.id.btn_update_password);
        btnUpdatePassword.setOnClickListener(mBtnUpdatePasswordOnClickListener);
        View btnSignOut = findViewById(R.id.btn_sign_out);
        btnSignOut.setOnClickListener(mBtnSignOutOnClickListener);
    }

    private View.OnClickListener mBtnUserInfoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(SettingActivity.this, UserInfoActivity.class));
        }
    };

    private View.OnClickListener mBtnUpdatePasswordOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(SettingActivity.this, UpdatePasswordActivity.class));
        }
    };

    private View.OnClickListener mBtnSignOutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showProgressDialog();
            SignOutRequest signOutRequest = new SignOutRequest();
            signOutRequest.setListener(mOnSignOutFinishedListener);
            signOutRequest.send(SettingActivity.this);
        }
    };

    private SignOutRequest.OnFinishedListener mOnSignOutFinishedListener = new SignOutRequest.OnFinishedListener() {
        @Override
        public void onSuccess(Response response) {
            // The request has already cleared the session, the login flag, the headers and the
            // chat login. The screen closes only now, since closing cancels its pending requests.
            AppUtils.showToast(SettingActivity.this, response.getMessage());
            hideProgressDialog();
            finish();
        }

        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(SettingActivity.this, response);
            hideProgressDialog();
        }
    };
}
