/* Stand-in for the Umeng analytics SDK: nothing is collected or sent, written from this app's callers. */
package com.umeng.analytics;

import android.content.Context;

/**
 * Analytics entry. There is no analytics server here, so this does nothing.
 */
public class MobclickAgent {

    public static void updateOnlineConfig(Context context) {
    }
}
