/*
 * Retrieves one page of stations by GET, the page number being the only parameter. On success the
 * JSON object body gives pagination info from "page" and a station list from "entries", handed to
 * the listener together with the raw response.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Page;
import com.dallavex.android.api.Response;
import com.dallavex.android.api.Station;
import com.dallavex.android.builder.BuilderUnit;
import com.dallavex.android.builder.PageBuilder;
import com.dallavex.android.builder.StationBuilder;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStationsRequest extends BaseRequest<GetStationsRequest.OnFinishedListener> {

    public GetStationsRequest() {
        super(ApiType.GET_STATIONS, HttpManager.GET);
    }

    /**
     * Unset, the request asks for page 0.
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
        // Missing or mistyped "page" or "entries" keys give the builders null instead of throwing;
        // a body that is not a JSON object does throw.
        Page page = BuilderUnit.build(PageBuilder.class, json.optJSONObject("page"));
        List<Station> stations = BuilderUnit.build(StationBuilder.class, json.optJSONArray("entries"));
        mListener.onSuccess(response, page, stations);
    }

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        void onSuccess(Response response, Page page, List<Station> stations);
    }

    private int mPage;
}
