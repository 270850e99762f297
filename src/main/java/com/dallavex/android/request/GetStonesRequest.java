/*
 * Loads one page of stones with a GET call. The page number set by the caller becomes the only
 * request parameter, and the reply is split into page metadata and a list built from its "entries"
 * array before both reach the listener.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Page;
import com.dallavex.android.api.Response;
import com.dallavex.android.api.Stone;
import com.dallavex.android.builder.BuilderUnit;
import com.dallavex.android.builder.PageBuilder;
import com.dallavex.android.builder.StoneBuilder;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetStonesRequest extends BaseRequest<GetStonesRequest.OnFinishedListener> {

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        public void onSuccess(Response response, Page page, List<Stone> stoneList);
    }

    /**
     * Holds the requested page; it stays 0 unless setPage runs before the request is built,
     * because onBuildRequest reads it at that point.
     */
    private int mPage;

    public GetStonesRequest() {
        super(ApiType.GET_STONES, HttpManager.GET);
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
        // Unlike the category-style requests, this reply must be a JSON object; a missing "page"
        // or "entries" key gives null to the builder rather than an exception.
        JSONObject jsonObject = new JSONObject(response.getBody());
        Page page = BuilderUnit.build(PageBuilder.class, jsonObject.optJSONObject("page"));
        List<Stone> stoneList = BuilderUnit.build(
                StoneBuilder.class, jsonObject.optJSONArray("entries"));
        mListener.onSuccess(response, page, stoneList);
    }
}
