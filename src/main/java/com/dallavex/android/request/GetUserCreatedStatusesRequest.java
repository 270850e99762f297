/*
 * Loads one page of the statuses a given user created. The user id is baked into the endpoint path
 * by the constructor, setPage chooses which page is asked for, and the reply is split into page
 * metadata and a list of status items for the listener.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Page;
import com.dallavex.android.api.Response;
import com.dallavex.android.api.StatusItem;
import com.dallavex.android.builder.BuilderUnit;
import com.dallavex.android.builder.PageBuilder;
import com.dallavex.android.builder.StatusItemBuilder;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserCreatedStatusesRequest extends
        BaseRequest<GetUserCreatedStatusesRequest.OnFinishedListener> {

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        public void onSuccess(Response response, Page page, List<StatusItem> statusList);
    }

    /**
     * Read by onBuildRequest at build time; if setPage was not called first, page 0 is sent.
     */
    private int mPage;

    public GetUserCreatedStatusesRequest(String id) {
        // The endpoint string from ApiType acts as a format pattern, and the id fills its
        // placeholder; the path is therefore fixed for the life of this object.
        super(String.format(ApiType.GET_USER_STATUS_CREATED, id), HttpManager.GET);
    }

    public void setPage(int page) {
        mPage = page;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("page", mPage);
        return jsonObject;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // The body must parse as a JSON object, otherwise JSONException is thrown before any
        // builder or listener call.
        JSONObject jsonObject = new JSONObject(response.getBody());
        Page page = BuilderUnit.build(PageBuilder.class, jsonObject.optJSONObject("page"));
        List<StatusItem> statusList = BuilderUnit.build(
                StatusItemBuilder.class, jsonObject.optJSONArray("entries"));
        mListener.onSuccess(response, page, statusList);
    }
}
