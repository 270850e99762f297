/*
 * Turns one user JSON object into a User with id, uid, name, email, avatar, gender, bio and
 * department data; CommentBuilder, StatusItemBuilder and others call it for nested user objects.
 */
package com.dallavex.android.builder;

import com.dallavex.android.api.User;

import org.json.JSONObject;

public class UserBuilder extends BaseBuilder<User> {

    @Override
    protected User onBuild(JSONObject jsonObject) {
        User user = new User();
        user.setId(jsonObject.optInt("id"));
        user.setUid(jsonObject.optString("uid"));
        user.setName(jsonObject.optString("name"));
        user.setEmail(jsonObject.optString("email"));
        user.setAvatar(jsonObject.optString("avatar"));
        user.setGender(jsonObject.optString("gender"));
        user.setBio(jsonObject.optString("bio"));
        // department_id reads as 0 when missing.
        user.setDepartmentId(jsonObject.optInt("department_id"));
        user.setDepartmentName(jsonObject.optString("department_name"));
        return user;
    }
}
