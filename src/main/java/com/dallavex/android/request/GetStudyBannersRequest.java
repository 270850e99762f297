/*
 * Fetches the banners shown on the study screen with a GET call. The reply body is parsed as a
 * top-level JSON array, and each element becomes a Banner through the shared builder before the
 * list and raw response go to the listener.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Banner;
import com.dallavex.android.api.Response;
import com.dallavex.android.builder.BannerBuilder;
import com.dallavex.android.builder.BuilderUnit;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GetStudyBannersRequest
        extends BaseRequest<GetStudyBannersRequest.OnFinishedListener> {

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        public void onSuccess(Response response, List<Banner> bannerList);
    }

    public GetStudyBannersRequest() {
        super(ApiType.GET_STUDY_BANNERS, HttpManager.GET);
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // Throws JSONException if the body is not a JSON array, so onSuccess is skipped for an
        // object or empty body.
        JSONArray jsonArray = new JSONArray(response.getBody());
        List<Banner> bannerList = BuilderUnit.build(BannerBuilder.class, jsonArray);
        mListener.onSuccess(response, bannerList);
    }
}
