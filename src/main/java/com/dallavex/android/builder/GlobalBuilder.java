/*
 * Reads three boolean flags into a Global; a missing flag reads as false.
 */
package com.dallavex.android.builder;

import com.dallavex.android.api.Global;

import org.json.JSONObject;

public class GlobalBuilder extends BaseBuilder<Global> {

    @Override
    protected Global onBuild(JSONObject jsonObject) {
        Global global = new Global();
        global.setHasNewStatus(jsonObject.optBoolean("has_new_status"));
        // Keys differ from setters: has_new_t1_ann sets the notification flag and has_new_t2_ann
        // the announcement flag.
        global.setHasNewNotification(jsonObject.optBoolean("has_new_t1_ann"));
        global.setHasNewAnnouncement(jsonObject.optBoolean("has_new_t2_ann"));
        return global;
    }
}
