/*
 * Turns one announcement JSON object into a new Announcement, copying id, title, from, time, cover
 * and url under the same key names.
 */
package com.dallavex.android.builder;

import com.dallavex.android.api.Announcement;

import org.json.JSONObject;

public class AnnouncementBuilder extends BaseBuilder<Announcement> {

    @Override
    protected Announcement onBuild(JSONObject jsonObject) {
        Announcement announcement = new Announcement();
        announcement.setId(jsonObject.optInt("id"));
        announcement.setTitle(jsonObject.optString("title"));
        announcement.setFrom(jsonObject.optString("from"));
        // The time is kept as the raw string from the JSON; no date parsing happens here.
        announcement.setTime(jsonObject.optString("time"));
        announcement.setCover(jsonObject.optString("cover"));
        announcement.setUrl(jsonObject.optString("url"));
        return announcement;
    }
}
