/*
 * Signs the current user out with a POST call. On success it logs out of the message manager,
 * replaces the stored session with an empty one, clears the logged-in flag and removes the default
 * HTTP headers, and only then notifies the listener.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Response;
import com.dallavex.android.api.Session;
import com.dallavex.android.base.BaseApplication;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import org.json.JSONException;

public class SignOutRequest extends BaseRequest<SignOutRequest.OnFinishedListener> {

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        public void onSuccess(Response response);
    }

    public SignOutRequest() {
        super(ApiType.SIGN_OUT, HttpManager.POST);
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // All local cleanup runs only after the server accepts the request; on failure the stored
        // session and headers are left as they were.
        BaseApplication.getMessageManager().logout();
        // An empty Session object is stored in place of null, so later reads of the session get an
        // object rather than null.
        BaseApplication.getConfigManager().setSession(new Session());
        BaseApplication.getConfigManager().setLogined(false);
        BaseApplication.getHttpManager().removeDefaultHeaders();
        mListener.onSuccess(response);
    }
}
