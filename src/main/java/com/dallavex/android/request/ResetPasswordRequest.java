/*
 * Sets a new password for the account tied to a phone number through a POST call. The phone and
 * password set by the caller are sent as two flat fields, and a successful reply is passed
 * straight to the listener without parsing.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Response;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordRequest
        extends BaseRequest<ResetPasswordRequest.OnFinishedListener> {

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        public void onSuccess(Response response);
    }

    private String mPhone;
    private String mPassword;

    public ResetPasswordRequest() {
        super(ApiType.RESET_PASSWORD, HttpManager.POST);
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Android's org.json drops a key whose value is null, so any setter not called before the
        // build leaves that field out of the body.
        jsonObject.put("mobile_phone", mPhone);
        jsonObject.put("password", mPassword);
        return jsonObject;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // No fields are read from the reply; the raw Response is the only result.
        mListener.onSuccess(response);
    }
}
