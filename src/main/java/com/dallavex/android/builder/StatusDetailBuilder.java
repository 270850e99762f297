/*
 * Builds a StatusDetail from one flat JSON object: status fields come from the top level, while
 * user, photos and comments come from nested keys.
 */
package com.dallavex.android.builder;

import com.dallavex.android.api.StatusDetail;

import org.json.JSONObject;

public class StatusDetailBuilder extends BaseBuilder<StatusDetail> {

    @Override
    protected StatusDetail onBuild(JSONObject jsonObject) {
        StatusDetail statusDetail = new StatusDetail();
        statusDetail.setStatus(BuilderUnit.build(StatusBuilder.class, jsonObject));
        statusDetail.setUser(BuilderUnit.build(UserBuilder.class, jsonObject.optJSONObject("user")));
        // Photos here are plain strings, unlike the Photo objects used for departments; a missing
        // array gives an empty list.
        statusDetail.setPhotos(BuilderUnit.buildString(jsonObject.optJSONArray("photos")));
        statusDetail.setComments(BuilderUnit.build(CommentBuilder.class, jsonObject.optJSONArray("comments")));
        return statusDetail;
    }
}
