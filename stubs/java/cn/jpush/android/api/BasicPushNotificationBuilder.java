/* Stand-in for the JPush push SDK: nothing is sent or received, written from this app's callers. */
package cn.jpush.android.api;

import android.content.Context;

/**
 * Look of push notifications: status bar icon, Notification flags and defaults.
 */
public class BasicPushNotificationBuilder {

    public int statusBarDrawable;

    public int notificationFlags;

    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
