/*
 * Loads a status in raw form by GET, with the status id formatted into the API type, and passes
 * the built StatusRaw to the listener with the raw response.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Response;
import com.dallavex.android.api.StatusRaw;
import com.dallavex.android.builder.BuilderUnit;
import com.dallavex.android.builder.StatusRawBuilder;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStatusRawRequest extends BaseRequest<GetStatusRawRequest.OnFinishedListener> {

    public GetStatusRawRequest(int statusId) {
        super(String.format(ApiType.GET_STATUS_RAW, statusId), HttpManager.GET);
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        JSONObject object = new JSONObject(response.getBody());
        // The status sits under the "status" key rather than at the top level; if that key is
        // missing optJSONObject gives the builder null.
        StatusRaw statusRaw = BuilderUnit.build(StatusRawBuilder.class, object.optJSONObject("status"));
        mListener.onSuccess(response, statusRaw);
    }

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        void onSuccess(Response response, StatusRaw statusRaw);
    }
}
