/*
 * Robolectric tests that send push broadcasts shaped like the push service's, each naming status
 * 1, and check how the app reacts. With MainActivity in front, a received push cancels the posted
 * notification and shows a dialog whose confirm button opens the status detail. With no activity
 * alive, an opened push starts only SplashActivity, which after three seconds goes on to
 * MainActivity and the status detail.
 */
package com.dallavex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dallavex.android.AppDriver;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Push broadcasts as the push service sends them, naming seed status 1. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * The status text that the detail screen must show once status 1 has loaded.
     */
    private static final String BODY = "城关社区党支部召开五月主题党日活动。";

    @After
    public void finishRequests() throws Exception {
        AppDriver.finishRequests();
    }

    /**
     * This builds the intent the receiver gets: notification id 7, an alert text, and extra JSON
     * naming a target of type Status with id 1.
     */
    private static Intent push(String action) {
        return new Intent(action).addCategory("com.dallavex.android")
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7)
                .putExtra(JPushInterface.EXTRA_ALERT, "社区党支部有新动态")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"target_type\":\"Status\",\"target_id\":1}");
    }

    @Test
    public void receivedInFrontShowsDialog() {
        Application app = RuntimeEnvironment.getApplication();
        Activity main = AppDriver.launch();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test posts notification 7 first so it can check that receiving the push while in
        // front removes it.
        manager.notify(7, new Notification());
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED));
        AppDriver.settle();
        assertNull(shadowOf(manager).getNotification(7));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("社区党支部有新动态", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog opens the detail for target_id 1, which is checked through the
        // "id" extra.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        Activity detail = AppDriver.next(main);
        assertEquals(1, detail.getIntent().getIntExtra("id", 0));
        AppDriver.idleUntil(() -> AppDriver.screen(detail).contains(BODY));
    }

    @Test
    public void openedStartsSplashThenStatus() {
        // No screen is alive, as when the app is not running (earlier tests leave theirs listed).
        while (ActivityHelper.getTopActivity() != null) {
            ActivityHelper.onActivityDestroyed(ActivityHelper.getTopActivity());
        }
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED));
        AppDriver.settle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // Only the splash is started; the status detail must wait for it.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The splash's 3 s, then MainActivity with the status opened over it.
        SplashActivity splash = AppDriver.start(SplashActivity.class, intent);
        // This advances the main looper clock by three seconds, so the splash's delayed step runs
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        Activity detail = AppDriver.next(splash);
        assertEquals(StatusDetailActivity.class, detail.getClass());
        // The splash also starts MainActivity, so the status detail has a main screen to return
        // to.
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        AppDriver.idleUntil(() -> AppDriver.screen(detail).contains(BODY));
    }
}
