/*
 * Fetches a list of users by GET with no parameters; the reply is a bare JSON array built into
 * users and handed to the listener with the raw response.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Response;
import com.dallavex.android.api.User;
import com.dallavex.android.builder.BuilderUnit;
import com.dallavex.android.builder.UserBuilder;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GetStarsRequest extends BaseRequest<GetStarsRequest.OnFinishedListener> {

    public GetStarsRequest() {
        super(ApiType.GET_STARS, HttpManager.GET);
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // Parses like the department members request: an object body here would throw
        // JSONException.
        JSONArray array = new JSONArray(response.getBody());
        List<User> users = BuilderUnit.build(UserBuilder.class, array);
        mListener.onSuccess(response, users);
    }

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        void onSuccess(Response response, List<User> users);
    }
}
