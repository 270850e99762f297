/*
 * Runs the last step of a password reset, taking a new password for the phone passed in the
 * "phone" extra. The "complete" menu item sends the trimmed password together with the phone
 * through ResetPasswordRequest. A successful reply shows the server message and finishes with
 * RESULT_OK, which ResetPasswordCheckActivity uses to close as well. A failed reply leaves the
 * screen open so the user can edit the password and submit again.
 */
package com.dallavex.android.activity;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.dallavex.android.R;
import com.dallavex.android.api.Response;
import com.dallavex.android.request.ResetPasswordRequest;
import com.dallavex.android.util.AppUtils;

public class ResetPasswordSubmitActivity extends BaseActivity {
    private EditText mEditPassword;

    /**
     * Phone from the starting intent; it is the only way this screen identifies the account being
     * reset.
     */
    private String mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_submit);

        mPhone = getIntent().getStringExtra("phone");

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.reset_password);

        mEditPassword = (EditText) findViewById(R.id.edit_password);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.add(0, R.id.btn_complete, 0, R.string.complete);
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.btn_complete) {
            resetPassword();
            handled = true;
        }
        return handled;
    }

    private ResetPasswordRequest.OnFinishedListener mOnResetPasswordFinishedListener
            = new ResetPasswordRequest.OnFinishedListener() {
        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(ResetPasswordSubmitActivity.this, response);
            hideProgressDialog();
        }

        @Override
        public void onSuccess(Response response) {
            AppUtils.showToast(ResetPasswordSubmitActivity.this, response.getMessage());
            hideProgressDialog();
            // RESULT_OK is what lets ResetPasswordCheckActivity finish too; leaving by back
            // returns no OK result.
            setResult(RESULT_OK);
            finish();
        }
    };

    private void resetPassword() {
        // Outer whitespace is removed before sending, so " abc " is submitted as "abc"; an empty
        // or all-space entry only shows the hint alert.
        final String password = mEditPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            AppUtils.showAlertDialog(this, R.string.new_password_hint);
        } else {
            // Dismissed by either callback of mOnResetPasswordFinishedListener.
            showProgressDialog();

            final ResetPasswordRequest resetPasswordRequest = new ResetPasswordRequest();
            resetPasswordRequest.setPhone(mPhone);
            resetPasswordRequest.setPassword(password);
            resetPasswordRequest.setListener(mOnResetPasswordFinishedListener);
            resetPasswordRequest.send(this);
        }
    }
}
