package com.dallavex.android.builder;

import com.dallavex.android.api.UserDetail;

import org.json.JSONObject;

public class UserDetailBuilder extends BaseBuilder<UserDetail> {

    @Override
    protected UserDetail onBuild(JSONObject jsonObject) {
        UserDetail user = new UserDetail();
        // User fields come from the top level of this same object.
        user.setUser(BuilderUnit.build(UserBuilder.class, jsonObject));
        // Each status list is empty, not null, when its key is missing; "fav_statuses" fills the
        // favourited list.
        user.setFavouritedStatuses(BuilderUnit.build(StatusItemBuilder.class, jsonObject.optJSONArray("fav_statuses")));
        user.setCommentedStatuses(BuilderUnit.build(StatusItemBuilder.class, jsonObject.optJSONArray("commented_statuses")));
        user.setCreatedStatuses(BuilderUnit.build(StatusItemBuilder.class, jsonObject.optJSONArray("created_statuses")));
        return user;
    }
}
