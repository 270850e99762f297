package com.dallavex.android.activity;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

import com.dallavex.android.R;
import com.dallavex.android.base.BaseApplication;

/**
 * Common parent for the app's screens: one progress dialog per screen, Up that closes the screen,
 * and the screen's pending requests cancelled when it is destroyed.
 */
public class BaseActivity extends AppCompatActivity {
    private ProgressDialog mProgressDialog;

    @Override
    protected void onResume() {
        super.onResume();
        // The last resumed screen that is still alive counts as the top one.
        ActivityHelper.onActivityResumed(this);
    }

    @Override
    protected void onDestroy() {
        // Requests are keyed by the Context that sent them, so this drops every request this
        // screen (and its fragments, which send with getActivity()) still has pending.
        BaseApplication.getHttpManager().cancel(this);
        ActivityHelper.onActivityDestroyed(this);
        hideProgressDialog();
        super.onDestroy();
    }

    /**
     * Up reaches here from AppCompatActivity.onMenuItemSelected whenever onOptionsItemSelected
     * returns false for android.R.id.home, which screens overriding it do. It closes the screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Shows the "please wait" dialog. It cannot be cancelled by the user; hideProgressDialog closes it.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.progress_wait));
            mProgressDialog.setCancelable(false);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
