/*
 * Builds a UserDetail from one JSON object that carries the user fields at top level and three
 * status arrays.
 */
package com.dallavex.android.builder;

import com.dallavex.android.api.UserDetail;

import org.json.JSONObject;

public class UserDetailBuilder extends BaseBuilder<UserDetail> {

    @Override
    protected UserDetail onBuild(JSONObject jsonObject) {
        UserDetail userDetail = new UserDetail();
        userDetail.setUser(BuilderUnit.build(UserBuilder.class, jsonObject));
        // Each array is built with StatusItemBuilder, so every element is read as a status list
        // item with nested user and photos; a missing array gives an empty list.
        userDetail.setFavouritedStatuses(BuilderUnit.build(StatusItemBuilder.class, jsonObject.optJSONArray("fav_statuses")));
        userDetail.setCommentedStatuses(BuilderUnit.build(StatusItemBuilder.class, jsonObject.optJSONArray("commented_statuses")));
        userDetail.setCreatedStatuses(BuilderUnit.build(StatusItemBuilder.class, jsonObject.optJSONArray("created_statuses")));
        return userDetail;
    }
}
