/*
 * Builds a Banner that holds only the string found under the snake_case image_url key.
 */
package com.dallavex.android.builder;

import com.dallavex.android.api.Banner;

import org.json.JSONObject;

public class BannerBuilder extends BaseBuilder<Banner> {

    @Override
    protected Banner onBuild(JSONObject jsonObject) {
        Banner banner = new Banner();
        banner.setImageUrl(jsonObject.optString("image_url"));
        return banner;
    }
}
