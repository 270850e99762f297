/*
 * Requests one page of announcements by GET, filtered by a numeric type; both the page and the
 * type go out as parameters, and the JSON object reply is split into "page" pagination info and an
 * announcement list from "entries".
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Announcement;
import com.dallavex.android.api.Page;
import com.dallavex.android.api.Response;
import com.dallavex.android.builder.AnnouncementBuilder;
import com.dallavex.android.builder.BuilderUnit;
import com.dallavex.android.builder.PageBuilder;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAnnouncementsRequest extends BaseRequest<GetAnnouncementsRequest.OnFinishedListener> {

    public GetAnnouncementsRequest() {
        super(ApiType.GET_ANNOUNCEMENTS, HttpManager.GET);
    }

    public void setPage(int page) {
        mPage = page;
    }

    /**
     * Unset, mType is 0 and is still sent as "type", just as mPage is sent as "page".
     */
    public void setType(int type) {
        mType = type;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("page", mPage);
        object.put("type", mType);
        return object;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // Throws JSONException when the body is not a JSON object; a missing "page" or "entries"
        // only yields null for the builders.
        JSONObject json = new JSONObject(response.getBody());
        Page page = BuilderUnit.build(PageBuilder.class, json.optJSONObject("page"));
        List<Announcement> announcements = BuilderUnit.build(AnnouncementBuilder.class, json.optJSONArray("entries"));
        mListener.onSuccess(response, page, announcements);
    }

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        void onSuccess(Response response, Page page, List<Announcement> announcements);
    }

    private int mPage;
    private int mType;
}
