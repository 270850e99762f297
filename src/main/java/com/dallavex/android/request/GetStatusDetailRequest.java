/*
 * Loads one status's detail by GET, the status id being formatted into the API type, and builds
 * the whole JSON object body into a StatusDetail for the listener.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Response;
import com.dallavex.android.api.StatusDetail;
import com.dallavex.android.builder.BuilderUnit;
import com.dallavex.android.builder.StatusDetailBuilder;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStatusDetailRequest extends BaseRequest<GetStatusDetailRequest.OnFinishedListener> {

    public GetStatusDetailRequest(int statusId) {
        super(String.format(ApiType.GET_STATUS_DETAIL, statusId), HttpManager.GET);
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // Unlike the raw-status request, the detail is read from the top-level object, not from a
        // nested key.
        JSONObject object = new JSONObject(response.getBody());
        StatusDetail statusDetail = BuilderUnit.build(StatusDetailBuilder.class, object);
        mListener.onSuccess(response, statusDetail);
    }

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        void onSuccess(Response response, StatusDetail statusDetail);
    }
}
