/*
 * Gets one page of hotspots by GET, sending the page number as its only parameter, and splits the
 * JSON object reply into pagination info under "page" and a hotspot list from "entries", both
 * passed to the listener with the raw response.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Hotspot;
import com.dallavex.android.api.Page;
import com.dallavex.android.api.Response;
import com.dallavex.android.builder.BuilderUnit;
import com.dallavex.android.builder.HotspotBuilder;
import com.dallavex.android.builder.PageBuilder;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetHotspotsRequest extends BaseRequest<GetHotspotsRequest.OnFinishedListener> {

    public GetHotspotsRequest() {
        super(ApiType.GET_HOTSPOTS, HttpManager.GET);
    }

    /**
     * Left unset, mPage is 0 and that value is sent.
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
        // optJSONObject and optJSONArray return null for missing or mistyped keys, so the builders
        // may get null here.
        Page page = BuilderUnit.build(PageBuilder.class, json.optJSONObject("page"));
        List<Hotspot> hotspots = BuilderUnit.build(HotspotBuilder.class, json.optJSONArray("entries"));
        mListener.onSuccess(response, page, hotspots);
    }

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        void onSuccess(Response response, Page page, List<Hotspot> hotspots);
    }

    private int mPage;
}
