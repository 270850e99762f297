/*
 * Turns one session JSON object into a Session with identity and contact fields, a department id
 * and an authentication token, each read under its snake_case or plain key.
 */
package com.dallavex.android.builder;

import com.dallavex.android.api.Session;

import org.json.JSONObject;

public class SessionBuilder extends BaseBuilder<Session> {

    @Override
    protected Session onBuild(JSONObject jsonObject) {
        Session session = new Session();
        session.setId(jsonObject.optInt("id"));
        session.setUid(jsonObject.optString("uid"));
        session.setName(jsonObject.optString("name"));
        session.setEmail(jsonObject.optString("email"));
        session.setAvatar(jsonObject.optString("avatar"));
        session.setMobilePhone(jsonObject.optString("mobile_phone"));
        session.setDepartmentId(jsonObject.optInt("department_id"));
        // A missing token comes back as optString's default string rather than null.
        session.setAuthenticationToken(jsonObject.optString("authentication_token"));
        return session;
    }
}
