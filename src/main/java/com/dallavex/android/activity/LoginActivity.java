package com.dallavex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dallavex.android.R;
import com.dallavex.android.api.Response;
import com.dallavex.android.api.Session;
import com.dallavex.android.request.GetVerifyCodeRequest;
import com.dallavex.android.request.SignInRequest;
import com.dallavex.android.util.AppUtils;

/**
 * Signs in with a phone number or email and a password, and closes on success. It is also where a
 * password reset starts: a code is sent to the phone typed in the login field, then
 * ResetPasswordCheckActivity takes over.
 */
public class LoginActivity extends BaseActivity {
    public static final int REQUEST_RESET_PASSWORD = 1;

    private EditText mEditLogin;
    private EditText mEditPassword;

    /**
     * The phone the last verify code was sent to, handed on to the reset screens.
     */
    private String mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.login_title);

        mEditLogin = (EditText) findViewById(R.id.edit_login);
        mEditPassword = (EditText) findViewById(R.id.edit_password);

        View btnSignIn = findViewById(R.id.btn_sign_in);
        btnSignIn.setOnClickListener(mBtnSignInOnClickListener);
        View btnForgetPassword = findViewById(R.id.btn_forget_password);
        btnForgetPassword.setOnClickListener(mBtnForgetPasswordOnClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK means the whole reset went through; the old password typed here is void, so
        // the field is emptied for the new one.
        if (resultCode == RESULT_OK && requestCode == REQUEST_RESET_PASSWORD) {
            mEditPassword.setText("");
            mEditPassword.requestFocus();
        }
    }

    private View.OnClickListener mBtnSignInOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both fields are trimmed, and the first empty one is named in an alert.
            String login = mEditLogin.getText().toString().trim();
            if (TextUtils.isEmpty(login)) {
                AppUtils.showAlertDialog(LoginActivity.this, R.string.login_account_hint);
                return;
            }
            String password = mEditPassword.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                AppUtils.showAlertDialog(LoginActivity.this, R.string.login_password_hint);
                return;
            }
            showProgressDialog();
            SignInRequest signInRequest = new SignInRequest();
            signInRequest.setLogin(login);
            signInRequest.setPassword(password);
            signInRequest.setListener(mOnSignInFinishedListener);
            signInRequest.send(LoginActivity.this);
        }
    };

    private SignInRequest.OnFinishedListener mOnSignInFinishedListener = new SignInRequest.OnFinishedListener() {
        @Override
        public void onSuccess(Response response, Session session) {
            // The request has already stored the session, headers and chat login.
            AppUtils.showToast(LoginActivity.this, response.getMessage());
            hideProgressDialog();
            finish();
        }

        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(LoginActivity.this, response);
            hideProgressDialog();
        }
    };

    private View.OnClickListener mBtnForgetPasswordOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phone = mEditLogin.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                AppUtils.showAlertDialog(LoginActivity.this, R.string.login_forget_phone_hint);
                return;
            }
            mPhone = phone;
            showProgressDialog();
            GetVerifyCodeRequest verifyCodeRequest = new GetVerifyCodeRequest();
            verifyCodeRequest.setPhone(phone);
            verifyCodeRequest.setListener(mOnGetVerifyCodeFinishedListener);
            verifyCodeRequest.send(LoginActivity.this);
        }
    };

    private GetVerifyCodeRequest.OnFinishedListener mOnGetVerifyCodeFinishedListener
            = new GetVerifyCodeRequest.OnFinishedListener() {
        @Override
        public void onSuccess(Response response) {
            AppUtils.showToast(LoginActivity.this, response.getMessage());
            hideProgressDialog();
            // The check screen starts its resend countdown at once, as the code is already sent.
            Intent intent = new Intent(LoginActivity.this, ResetPasswordCheckActivity.class);
            intent.putExtra("phone", mPhone);
            startActivityForResult(intent, REQUEST_RESET_PASSWORD);
        }

        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(LoginActivity.this, response);
            hideProgressDialog();
        }
    };
}
