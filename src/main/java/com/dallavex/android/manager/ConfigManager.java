package com.dallavex.android.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallavex.android.api.Session;
import com.dallavex.android.base.BaseApplication;
import com.dallavex.android.builder.BuilderUnit;
import com.dallavex.android.builder.SessionBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the session and the sign-in flag in SharedPreferences, so both survive a restart. The
 * session is stored as JSON under the same keys the sign-in reply uses, and read back through
 * SessionBuilder.
 */
public class ConfigManager implements BaseManager {

    private static final String PREFS_NAME = "config";
    private static final String KEY_SESSION = "session";
    private static final String KEY_LOGINED = "logined";

    private SharedPreferences mPreferences;
    private Session mSession;
    private boolean mIsLogined;

    @Override
    public void onInit() {
        mPreferences = BaseApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mIsLogined = mPreferences.getBoolean(KEY_LOGINED, false);
        mSession = readSession();
    }

    @Override
    public void onExit() {

    }

    /**
     * Never null: with nobody signed in this is an empty Session.
     */
    public Session getSession() {
        return mSession;
    }

    /**
     * Replaces the session and writes it through at once.
     */
    public void setSession(Session session) {
        mSession = session;
        mPreferences.edit().putString(KEY_SESSION, toJson(mSession)).commit();
    }

    public boolean isLogined() {
        return mIsLogined;
    }

    public void setLogined(boolean isLogined) {
        mIsLogined = isLogined;
        mPreferences.edit().putBoolean(KEY_LOGINED, isLogined).commit();
    }

    private Session readSession() {
        Session session = null;
        String json = mPreferences.getString(KEY_SESSION, null);
        if (json != null) {
            try {
                session = BuilderUnit.build(SessionBuilder.class, new JSONObject(json));
            } catch (JSONException e) {
                // An unreadable entry counts as no session.
            }
        }
        return session != null ? session : new Session();
    }

    /**
     * put leaves out null values, which SessionBuilder reads back as empty strings.
     */
    private static String toJson(Session session) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", session.getId());
            jsonObject.put("uid", session.getUid());
            jsonObject.put("name", session.getName());
            jsonObject.put("email", session.getEmail());
            jsonObject.put("avatar", session.getAvatar());
            jsonObject.put("mobile_phone", session.getMobilePhone());
            jsonObject.put("department_id", session.getDepartmentId());
            jsonObject.put("authentication_token", session.getAuthenticationToken());
        } catch (JSONException e) {
            // put only throws for non-finite numbers, and every value here is an int or a string.
        }
        return jsonObject.toString();
    }
}
