/*
 * Turns one status JSON object into a StatusRaw with id, body and photo attributes built from the
 * photos_attributes array.
 */
package com.dallavex.android.builder;

import com.dallavex.android.api.StatusRaw;

import org.json.JSONObject;

public class StatusRawBuilder extends BaseBuilder<StatusRaw> {

    @Override
    protected StatusRaw onBuild(JSONObject jsonObject) {
        StatusRaw statusRaw = new StatusRaw();
        statusRaw.setId(jsonObject.optInt("id"));
        statusRaw.setBody(jsonObject.optString("body"));
        // A missing array gives an empty list, not null.
        statusRaw.setPhotoAttributes(BuilderUnit.build(PhotoAttributeBuilder.class, jsonObject.optJSONArray("photos_attributes")));
        return statusRaw;
    }
}
