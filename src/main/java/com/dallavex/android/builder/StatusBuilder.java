/*
 * Turns one status JSON object into a Status with id, body, counters, category, time and the
 * favourite flag; StatusItemBuilder and StatusDetailBuilder reuse it on their top-level objects.
 */
package com.dallavex.android.builder;

import com.dallavex.android.api.Status;

import org.json.JSONObject;

public class StatusBuilder extends BaseBuilder<Status> {

    @Override
    protected Status onBuild(JSONObject jsonObject) {
        Status status = new Status();
        status.setId(jsonObject.optInt("id"));
        status.setBody(jsonObject.optString("body"));
        status.setCommentsCount(jsonObject.optInt("comments_count"));
        status.setViewsCount(jsonObject.optInt("views_count"));
        status.setFansCount(jsonObject.optInt("fans_count"));
        status.setCategoryId(jsonObject.optInt("category_id"));
        status.setCategoryName(jsonObject.optString("category_name"));
        status.setTime(jsonObject.optString("time"));
        // is_favouriting reads as false when absent.
        status.setFavouriting(jsonObject.optBoolean("is_favouriting"));
        return status;
    }
}
