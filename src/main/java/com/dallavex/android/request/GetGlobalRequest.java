/*
 * Fetches app-wide data by GET with no parameters beyond the base class's empty object, builds the
 * JSON object body into a Global and passes it to the listener with the raw response.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Global;
import com.dallavex.android.api.Response;
import com.dallavex.android.builder.BuilderUnit;
import com.dallavex.android.builder.GlobalBuilder;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGlobalRequest extends BaseRequest<GetGlobalRequest.OnFinishedListener> {

    public GetGlobalRequest() {
        super(ApiType.GET_GLOBAL, HttpManager.GET);
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // A body that is not a JSON object throws JSONException before the listener is reached.
        JSONObject object = new JSONObject(response.getBody());
        Global global = BuilderUnit.build(GlobalBuilder.class, object);
        mListener.onSuccess(response, global);
    }

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        void onSuccess(Response response, Global global);
    }
}
