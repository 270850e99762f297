/*
 * Base for every API request here: it fixes an API type string and an HTTP method code at
 * construction, keeps a typed listener, and hands itself to the application-wide HTTP manager on
 * send. Subclasses override onBuildRequest for parameters and onRequestSuccess to parse the reply.
 */
package com.dallavex.android.request;

import android.content.Context;

import com.dallavex.android.api.Response;
import com.dallavex.android.base.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T lets each subclass call its own success method on mListener without a cast.
 */
public class BaseRequest<T extends BaseRequest.OnFinishedListener> {

    public BaseRequest(String apiType, int httpMethod) {
        mApiType = apiType;
        mHttpMethod = httpMethod;
    }

    public String getApiType() {
        return mApiType;
    }

    public int getHttpMethod() {
        return mHttpMethod;
    }

    public void setListener(T l) {
        mListener = l;
    }

    public void send(Context context) {
        BaseApplication.getHttpManager().send(context, this);
    }

    public JSONObject onBuildRequest() throws JSONException {
        return new JSONObject();
    }

    public void onRequestSuccess(Response response) throws JSONException {
    }

    public void onRequestFailed(Response response) {
        mListener.onFailure(response);
    }

    public interface OnFinishedListener {
        void onFailure(Response response);
    }

    private String mApiType;
    private int mHttpMethod;

    protected T mListener;
}
