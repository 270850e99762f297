/*
 * Turns one comment JSON object into a Comment, copying id, body and time and building the nested
 * user object with UserBuilder.
 */
package com.dallavex.android.builder;

import com.dallavex.android.api.Comment;

import org.json.JSONObject;

public class CommentBuilder extends BaseBuilder<Comment> {

    @Override
    protected Comment onBuild(JSONObject jsonObject) {
        Comment comment = new Comment();
        comment.setId(jsonObject.optInt("id"));
        comment.setBody(jsonObject.optString("body"));
        comment.setTime(jsonObject.optString("time"));
        // A missing or non-object user key leaves the user null.
        comment.setUser(BuilderUnit.build(UserBuilder.class, jsonObject.optJSONObject("user")));
        return comment;
    }
}
