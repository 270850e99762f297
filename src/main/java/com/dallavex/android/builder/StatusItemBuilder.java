/*
 * Builds a StatusItem like StatusDetailBuilder but without comments: status fields from the top
 * level, user from the user object and photo strings from photos.
 */
package com.dallavex.android.builder;

import com.dallavex.android.api.StatusItem;

import org.json.JSONObject;

public class StatusItemBuilder extends BaseBuilder<StatusItem> {

    @Override
    protected StatusItem onBuild(JSONObject jsonObject) {
        StatusItem statusItem = new StatusItem();
        statusItem.setStatus(BuilderUnit.build(StatusBuilder.class, jsonObject));
        statusItem.setUser(BuilderUnit.build(UserBuilder.class, jsonObject.optJSONObject("user")));
        statusItem.setPhotos(BuilderUnit.buildString(jsonObject.optJSONArray("photos")));
        return statusItem;
    }
}
