/*
 * Asks the server to send a verification code to a phone number through a POST call. The number
 * set by the caller is the only field in the body, and a successful reply is passed through
 * without parsing, since the listener gets only the raw response.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Response;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVerifyCodeRequest
        extends BaseRequest<GetVerifyCodeRequest.OnFinishedListener> {

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        public void onSuccess(Response response);
    }

    private String mPhone;

    public GetVerifyCodeRequest() {
        super(ApiType.GET_VERIFY_CODE, HttpManager.POST);
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // With Android's org.json, putting a null value removes the key, so if setPhone was never
        // called the body is an empty object.
        jsonObject.put("mobile_phone", mPhone);
        return jsonObject;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // The body is not read here; callers that need details must inspect the Response
        // themselves.
        mListener.onSuccess(response);
    }
}
