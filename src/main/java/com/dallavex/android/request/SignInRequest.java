/*
 * Signs a user in with a login and password sent under a "user" object through a POST call. On
 * success the reply is built into a Session, which is stored as app-wide state, and the shared
 * HTTP and message managers are updated before the listener hears of it.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Response;
import com.dallavex.android.api.Session;
import com.dallavex.android.base.BaseApplication;
import com.dallavex.android.builder.BuilderUnit;
import com.dallavex.android.builder.SessionBuilder;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInRequest extends BaseRequest<SignInRequest.OnFinishedListener> {

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        public void onSuccess(Response response, Session session);
    }

    private String mLogin;
    private String mPassword;

    public SignInRequest() {
        super(ApiType.SIGN_IN, HttpManager.POST);
    }

    public void setLogin(String login) {
        mLogin = login;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // The credentials are nested, giving {"user": {"login": l, "password": p}}.
        JSONObject jsonUser = new JSONObject();
        jsonUser.put("login", mLogin);
        jsonUser.put("password", mPassword);
        jsonObject.put("user", jsonUser);
        return jsonObject;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response.getBody());
        Session session = BuilderUnit.build(SessionBuilder.class, jsonObject);
        // The session and logged-in flag are written before the HTTP headers are rebuilt and
        // before the message manager logs in, so those calls see the new session if they read it
        // from the config manager.
        BaseApplication.getConfigManager().setSession(session);
        BaseApplication.getConfigManager().setLogined(true);
        BaseApplication.getHttpManager().initDefaultHeaders();
        BaseApplication.getMessageManager().login();
        // The listener runs last, after all shared state is updated, so code it triggers observes
        // the signed-in state.
        mListener.onSuccess(response, session);
    }
}
