/*
 * Changes the password. Both fields are trimmed and must be non-empty, then one request carries
 * the old password and the new one, which is also sent as the confirmation. Success shows the
 * server message and closes the screen, while failure leaves it open with the progress dialog
 * hidden.
 */
package com.dallavex.android.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dallavex.android.R;
import com.dallavex.android.api.Response;
import com.dallavex.android.request.UpdatePasswordRequest;
import com.dallavex.android.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class UpdatePasswordActivity extends BaseActivity {
    private EditText mEditOldPassword;
    private EditText mEditNewPassword;

    private View.OnClickListener mBtnConfirmOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Because of trimming, leading or trailing spaces are never sent, and a field of only
            // spaces counts as empty and stops with an alert.
            String oldPassword = mEditOldPassword.getText().toString().trim();
            if (TextUtils.isEmpty(oldPassword)) {
                AppUtils.showAlertDialog(UpdatePasswordActivity.this,
                        R.string.old_password_hint);
                return;
            }
            String newPassword = mEditNewPassword.getText().toString().trim();
            if (TextUtils.isEmpty(newPassword)) {
                AppUtils.showAlertDialog(UpdatePasswordActivity.this,
                        R.string.new_password_hint);
                return;
            }
            // The progress dialog appears only after both checks pass, so the early returns never
            // leave it showing.
            showProgressDialog();
            UpdatePasswordRequest updatePasswordRequest = new UpdatePasswordRequest();
            updatePasswordRequest.setOldPassword(oldPassword);
            updatePasswordRequest.setNewPassword(newPassword);
            // The screen has no confirm field, so the new password fills the confirmation too.
            updatePasswordRequest.setConfirmPassword(newPassword);
            updatePasswordRequest.setListener(mOnUpdatePasswordFinishedListener);
            updatePasswordRequest.send(UpdatePasswordActivity.this);
        }
    };

    private UpdatePasswordRequest.OnFinishedListener mOnUpdatePasswordFinishedListener = new UpdatePasswordRequest.OnFinishedListener() {
        @Override
        public void onSuccess(Response response) {
            AppUtils.showToast(UpdatePasswordActivity.this, response.getMessage());
            hideProgressDialog();
            finish();
        }

        @Override
        public void onFailure(Response response) {
            // A failure keeps the typed values, so the user can correct them and retry.
            AppUtils.handleErrorResponse(UpdatePasswordActivity.this, response);
            hideProgressDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.update_password);

        Button btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(mBtnConfirmOnClickListener);
        mEditOldPassword = (EditText) findViewById(R.id.edit_old_password);
        mEditNewPassword = (EditText) findViewById(R.id.edit_new_password);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is first handed, together with the two password fields, to
        // ActivityHelper.checkNeedHideSoftInput, and then normal dispatch continues; the list is
        // rebuilt on every event.
        List<View> viewList = new ArrayList<View>();
        viewList.add(mEditOldPassword);
        viewList.add(mEditNewPassword);
        ActivityHelper.checkNeedHideSoftInput(this, ev, viewList);
        return super.dispatchTouchEvent(ev);
    }
}
