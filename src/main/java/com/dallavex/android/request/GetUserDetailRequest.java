/*
 * Fetches the detail record for one user with a GET call. The id chosen at construction is
 * formatted into the endpoint path, and the whole reply object is turned into a UserDetail that
 * reaches the listener with the raw response.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Response;
import com.dallavex.android.api.UserDetail;
import com.dallavex.android.builder.BuilderUnit;
import com.dallavex.android.builder.UserDetailBuilder;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserDetailRequest extends BaseRequest<GetUserDetailRequest.OnFinishedListener> {

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        public void onSuccess(Response response, UserDetail userDetail);
    }

    public GetUserDetailRequest(String id) {
        // Each instance is bound to the id given here; the path cannot be changed afterwards.
        super(String.format(ApiType.GET_USER_DETAIL, id), HttpManager.GET);
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // The full body, not a nested key, is handed to the builder, so the reply must be a JSON
        // object at top level.
        JSONObject jsonObject = new JSONObject(response.getBody());
        UserDetail userDetail = BuilderUnit.build(UserDetailBuilder.class, jsonObject);
        mListener.onSuccess(response, userDetail);
    }
}
