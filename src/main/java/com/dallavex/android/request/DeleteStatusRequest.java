/*
 * Posts a delete for one status whose id is part of the API type, sends the base class's empty
 * object as parameters, and forwards the raw reply on success.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Response;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import org.json.JSONException;

public class DeleteStatusRequest extends BaseRequest<DeleteStatusRequest.OnFinishedListener> {

    public DeleteStatusRequest(int statusId) {
        // String.format fills the id into the ApiType template.
        super(String.format(ApiType.DELETE_STATUS, statusId), HttpManager.POST);
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        mListener.onSuccess(response);
    }

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        void onSuccess(Response response);
    }
}
