/*
 * Fetches one page of agencies by GET with the page number as the only parameter. The reply must
 * be a JSON object; its "page" object becomes pagination info and its "entries" array becomes the
 * agency list, and both reach the listener with the raw response.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Agency;
import com.dallavex.android.api.Page;
import com.dallavex.android.api.Response;
import com.dallavex.android.builder.AgencyBuilder;
import com.dallavex.android.builder.BuilderUnit;
import com.dallavex.android.builder.PageBuilder;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAgenciesRequest extends BaseRequest<GetAgenciesRequest.OnFinishedListener> {

    public GetAgenciesRequest() {
        super(ApiType.GET_AGENCIES, HttpManager.GET);
    }

    /**
     * If never called, mPage stays 0 and 0 is sent.
     */
    public void setPage(int page) {
        mPage = page;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("page", mPage);
        return object;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        JSONObject json = new JSONObject(response.getBody());
        // optJSONObject and optJSONArray return null instead of throwing when a key is missing or
        // has another type, so the builders may be handed null.
        Page page = BuilderUnit.build(PageBuilder.class, json.optJSONObject("page"));
        List<Agency> agencies = BuilderUnit.build(AgencyBuilder.class, json.optJSONArray("entries"));
        mListener.onSuccess(response, page, agencies);
    }

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        void onSuccess(Response response, Page page, List<Agency> agencies);
    }

    private int mPage;
}
