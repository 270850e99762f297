/*
 * Fetches the status categories with a GET call and hands the caller both the raw response and the
 * parsed list. The reply body is read as a bare JSON array and converted element by element
 * through the shared builder utility.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Category;
import com.dallavex.android.api.Response;
import com.dallavex.android.builder.BuilderUnit;
import com.dallavex.android.builder.CategoryBuilder;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GetStatusesCategoriesRequest
        extends BaseRequest<GetStatusesCategoriesRequest.OnFinishedListener> {

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        public void onSuccess(Response response, List<Category> categoryList);
    }

    public GetStatusesCategoriesRequest() {
        super(ApiType.GET_STATUSES_CATEGORIES, HttpManager.GET);
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // The body must be a top-level JSON array; an object or malformed text throws
        // JSONException here, so the listener is never called for that reply.
        JSONArray jsonArray = new JSONArray(response.getBody());
        List<Category> categoryList = BuilderUnit.build(CategoryBuilder.class, jsonArray);
        mListener.onSuccess(response, categoryList);
    }
}
