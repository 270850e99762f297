/* Stand-in for the JPush push SDK: nothing is sent or received, written from this app's callers. */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Entry of the push service. There is no push server here, so starting and pausing do nothing;
 * the actions and extras name what a push broadcast carries.
 */
public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";

    public static final String ACTION_NOTIFICATION_RECEIVED =
            "cn.jpush.android.intent.NOTIFICATION_RECEIVED";

    public static final String ACTION_NOTIFICATION_OPENED =
            "cn.jpush.android.intent.NOTIFICATION_OPENED";

    /**
     * int id of the posted notification.
     */
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    /**
     * The notification text.
     */
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    /**
     * The sender's extra fields as JSON text.
     */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void init(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setDefaultPushNotificationBuilder(BasicPushNotificationBuilder builder) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * Removes a posted push notification from the status bar.
     */
    public static void clearNotificationById(Context context, int notificationId) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }
}
