/*
 * Runs the middle step of a password reset for the phone number passed in the "phone" extra. The
 * screen opens with the send button already locked by a 60-second countdown, and no code is
 * requested on entry. Tapping the button after the countdown asks for a new code, and a successful
 * reply restarts the countdown. The "next" menu item checks the typed code with the server and, on
 * success, opens ResetPasswordSubmitActivity for a result. When that screen reports RESULT_OK,
 * this one also returns RESULT_OK and closes, so the caller sees the whole reset finish at once.
 */
package com.dallavex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dallavex.android.R;
import com.dallavex.android.api.Response;
import com.dallavex.android.request.CheckVerifyCodeRequest;
import com.dallavex.android.request.GetVerifyCodeRequest;
import com.dallavex.android.util.AppUtils;

public class ResetPasswordCheckActivity extends BaseActivity {
    /**
     * Request code for the submit screen, matched in onActivityResult before this screen passes
     * its success on.
     */
    public static final int REQUEST_SUBMIT = 1;

    private TextView mBtnSend;
    private EditText mEditCode;

    private String mPhone;

    private Handler mCountdownHandler;
    private CountdownTask mCountdownTask;
    /**
     * Wall-clock time when the latest countdown began. CountdownTask works out the seconds left
     * from this value instead of counting ticks, so a late tick never stretches the 60 seconds.
     */
    private long mCountdownStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_check);

        mCountdownHandler = new Handler();
        mCountdownTask = new CountdownTask();
        mPhone = getIntent().getStringExtra("phone");

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.reset_password);

        final TextView txtPhone = (TextView) findViewById(R.id.txt_phone);
        txtPhone.setText(getString(R.string.verify_code_phone, mPhone));

        mBtnSend = (TextView) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(mBtnSendOnClickListener);

        mEditCode = (EditText) findViewById(R.id.edit_code);

        // Starts the countdown only; the button stays disabled for the first 60 seconds even
        // though nothing has been sent from this screen.
        sendVerifyCodeSuccess();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown reposts itself, so it ends with the screen.
        mCountdownHandler.removeCallbacks(mCountdownTask);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.add(0, R.id.btn_next, 0, R.string.next);
        MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than "next" return false, which leaves them, including the up arrow enabled
        // in onCreate, to other handlers.
        boolean handled = false;
        if (item.getItemId() == R.id.btn_next) {
            checkVerifyCode();
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the submit screen closes this one; backing out of it leaves the
        // user here to try another code.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_SUBMIT) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private CheckVerifyCodeRequest.OnFinishedListener mOnCheckVerifyCodeFinishedListener
            = new CheckVerifyCodeRequest.OnFinishedListener() {
        @Override
        public void onFailure(Response response) {
            // The screen stays as it is on failure; the progress dialog shown by checkVerifyCode
            // is dismissed in both callbacks.
            AppUtils.handleErrorResponse(ResetPasswordCheckActivity.this, response);
            hideProgressDialog();
        }

        @Override
        public void onSuccess(Response response) {
            AppUtils.showToast(ResetPasswordCheckActivity.this, response.getMessage());
            final Intent intent = new Intent(ResetPasswordCheckActivity.this,
                    ResetPasswordSubmitActivity.class);
            // Only the phone is forwarded; the checked code is not passed to the next screen.
            intent.putExtra("phone", mPhone);
            startActivityForResult(intent, REQUEST_SUBMIT);
            hideProgressDialog();
        }
    };

    private void checkVerifyCode() {
        // Trimmed so whitespace counts as empty: "  " shows the hint alert and sends nothing.
        final String code = mEditCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            AppUtils.showAlertDialog(this, R.string.verify_code_hint);
        } else {
            // Dismissed by whichever callback of mOnCheckVerifyCodeFinishedListener runs.
            showProgressDialog();

            final CheckVerifyCodeRequest verifyCodeRequest = new CheckVerifyCodeRequest();
            verifyCodeRequest.setPhone(mPhone);
            verifyCodeRequest.setCaptcha(code);
            verifyCodeRequest.setListener(mOnCheckVerifyCodeFinishedListener);
            verifyCodeRequest.send(this);
        }
    }

    private void sendVerifyCodeSuccess() {
        mBtnSend.setEnabled(false);
        mCountdownStartTime = System.currentTimeMillis();
        // Clearing a pending tick before posting keeps a single task running when a resend
        // succeeds mid-countdown; two tasks would each repost and update the text twice a second.
        mCountdownHandler.removeCallbacks(mCountdownTask);
        // The first tick comes after one second, so the button text changes only then.
        mCountdownHandler.postDelayed(mCountdownTask, 1000);
    }

    // Counts down 60 seconds on the send button before a new code can be requested.
    private class CountdownTask implements Runnable {
        @Override
        public void run() {
            final long currentTime = System.currentTimeMillis();
            final long duration = currentTime - mCountdownStartTime;
            if (duration < 60000L) {
                // Whole seconds left, rounded up by the integer division: 1000 ms elapsed gives 60
                // - 1 = 59, 1500 ms gives 59, 59999 ms gives 1, and 60000 ms falls to the else
                // branch.
                final int leftTime = 60 - (int) (duration / 1000L);
                mBtnSend.setText(getString(R.string.second_unit, leftTime));
                // Reposts itself until 60 s have passed; onDestroy removes it if the screen closes
                // first.
                mCountdownHandler.postDelayed(this, 1000);
            } else {
                mBtnSend.setEnabled(true);
                mBtnSend.setText(R.string.resend_verify_code);
            }
        }
    }

    private View.OnClickListener mBtnSendOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reachable only while the button is enabled, which means after a countdown has run
            // out.
            showProgressDialog();

            final GetVerifyCodeRequest verifyCodeRequest = new GetVerifyCodeRequest();
            verifyCodeRequest.setPhone(mPhone);
            verifyCodeRequest.setListener(mOnGetVerifyCodeFinishedListener);
            verifyCodeRequest.send(ResetPasswordCheckActivity.this);
        }
    };

    private GetVerifyCodeRequest.OnFinishedListener mOnGetVerifyCodeFinishedListener
            = new GetVerifyCodeRequest.OnFinishedListener() {
        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(ResetPasswordCheckActivity.this, response);
            hideProgressDialog();
        }

        @Override
        public void onSuccess(Response response) {
            AppUtils.showToast(ResetPasswordCheckActivity.this, response.getMessage());
            // Restarts the countdown and disables the button again; after a failure the button
            // stays enabled so the user can retry at once.
            sendVerifyCodeSuccess();
            hideProgressDialog();
        }
    };
}
