/*
 * Requests one page of episodes by GET with the page number as the only parameter, then turns the
 * JSON object reply into pagination info from "page" and an episode list from "entries" for the
 * listener.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Episode;
import com.dallavex.android.api.Page;
import com.dallavex.android.api.Response;
import com.dallavex.android.builder.BuilderUnit;
import com.dallavex.android.builder.EpisodeBuilder;
import com.dallavex.android.builder.PageBuilder;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetEpisodesRequest extends BaseRequest<GetEpisodesRequest.OnFinishedListener> {

    public GetEpisodesRequest() {
        super(ApiType.GET_EPISODES, HttpManager.GET);
    }

    /**
     * The page is sent as set, with no range check; unset it is 0.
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
        JSONObject object = new JSONObject(response.getBody());
        // A missing or non-object "page" or non-array "entries" gives the builder null rather than
        // failing here; only an unparsable body throws.
        Page page = BuilderUnit.build(PageBuilder.class, object.optJSONObject("page"));
        List<Episode> episodes = BuilderUnit.build(EpisodeBuilder.class, object.optJSONArray("entries"));
        mListener.onSuccess(response, page, episodes);
    }

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        void onSuccess(Response response, Page page, List<Episode> episodes);
    }

    private int mPage;
}
