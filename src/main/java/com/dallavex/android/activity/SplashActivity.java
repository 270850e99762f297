/*
 * Shows a title-less splash layout, starts ShareSDK and Umeng's online config, then waits
 * AppConstant.SPLASH_DELAY_TIME before moving on. The delayed task opens MainActivity, hands the
 * "notification" extra to ActivityHelper.skipPush, and finishes the splash. JPush is told about
 * each resume and pause, and the pending task is removed on destroy so a splash closed early
 * launches nothing.
 */
package com.dallavex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.umeng.analytics.MobclickAgent;
import com.dallavex.android.R;
import com.dallavex.android.constant.AppConstant;

public class SplashActivity extends BaseActivity {
    private Handler mInitAppHandler;
    private InitAppTask mInitAppTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        ShareSDK.initSDK(this);

        MobclickAgent.updateOnlineConfig(this);

        mInitAppHandler = new Handler();
        mInitAppTask = new InitAppTask();
        mInitAppHandler.postDelayed(mInitAppTask, AppConstant.SPLASH_DELAY_TIME);
    }

    @Override
    protected void onDestroy() {
        // Without this, leaving during the delay would still open MainActivity afterwards.
        mInitAppHandler.removeCallbacks(mInitAppTask);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    private class InitAppTask implements Runnable {
        @Override
        public void run() {
            startNextActivity();
            // Finishing keeps the splash out of the back stack, so back from MainActivity does not
            // return here.
            finish();
        }
    }

    private void startNextActivity() {
        final Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // An opened push started this screen with its extras; what it names opens over MainActivity.
        ActivityHelper.skipPush(this, getIntent().getStringExtra("notification"));
    }
}
