/*
 * Loads the home banners by GET with no parameters; the reply is a JSON array turned into a banner
 * list and handed to the listener.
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

public class GetHomeBannersRequest extends BaseRequest<GetHomeBannersRequest.OnFinishedListener>{

    public GetHomeBannersRequest() {
        super(ApiType.GET_HOME_BANNERS, HttpManager.GET);
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // The body must be a top-level array, not the object-with-entries shape of the paged
        // requests; otherwise JSONException is thrown.
        JSONArray array = new JSONArray(response.getBody());
        List<Banner> banners = BuilderUnit.build(BannerBuilder.class, array);
        mListener.onSuccess(response, banners);
    }

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        void onSuccess(Response response, List<Banner> banners);
    }
}
