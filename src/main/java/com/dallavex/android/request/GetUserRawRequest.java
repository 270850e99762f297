/*
 * Fetches the current user record with a GET call that takes no parameters. The whole reply object
 * is converted into a User through the shared builder and delivered to the listener with the raw
 * response.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Response;
import com.dallavex.android.api.User;
import com.dallavex.android.builder.BuilderUnit;
import com.dallavex.android.builder.UserBuilder;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserRawRequest extends BaseRequest<GetUserRawRequest.OnFinishedListener> {

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        public void onSuccess(Response response, User user);
    }

    public GetUserRawRequest() {
        super(ApiType.GET_USER_RAW, HttpManager.GET);
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // The reply must be a top-level JSON object; any other body throws JSONException, and the
        // listener is not called.
        JSONObject jsonObject = new JSONObject(response.getBody());
        User user = BuilderUnit.build(UserBuilder.class, jsonObject);
        mListener.onSuccess(response, user);
    }
}
