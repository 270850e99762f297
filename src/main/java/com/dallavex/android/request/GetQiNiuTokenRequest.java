/*
 * Fetches an upload token by GET with no parameters and passes only the token string from the JSON
 * object reply to the listener.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Response;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GetQiNiuTokenRequest extends BaseRequest<GetQiNiuTokenRequest.OnFinishedListener> {

    public GetQiNiuTokenRequest() {
        super(ApiType.QINIU_TOKEN, HttpManager.GET);
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        JSONObject object = new JSONObject(response.getBody());
        // optString returns a fallback instead of throwing when "upload_token" is absent, so the
        // listener still receives a string.
        String token = object.optString("upload_token");
        mListener.onSuccess(response, token);
    }

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        void onSuccess(Response response, String token);
    }
}
