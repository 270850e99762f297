/*
 * Callers set phone and captcha, attach a listener, then send; the request body is built from
 * whatever the setters last stored, and failures go through the base class's onFailure.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Response;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends phone and captcha by POST. On success only the raw response is forwarded.
 */
public class CheckVerifyCodeRequest extends BaseRequest<CheckVerifyCodeRequest.OnFinishedListener> {

    public CheckVerifyCodeRequest() {
        super(ApiType.CHECK_VERIFY_CODE, HttpManager.POST);
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setCaptcha(String captcha) {
        mCaptcha = captcha;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        // org.json's put drops the key for a null value, so a field whose setter was never called
        // is left out of the body rather than sent as null.
        JSONObject object = new JSONObject();
        object.put("mobile_phone", mPhone);
        object.put("captcha", mCaptcha);
        return object;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        mListener.onSuccess(response);
    }

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        void onSuccess(Response response);
    }

    private String mPhone;
    private String mCaptcha;
}
