/*
 * Turns one share JSON object into a Share with image, title, desc and url;
 * DepartmentDetailBuilder uses it for its nested share object.
 */
package com.dallavex.android.builder;

import com.dallavex.android.api.Share;

import org.json.JSONObject;

public class ShareBuilder extends BaseBuilder<Share> {

    @Override
    protected Share onBuild(JSONObject jsonObject) {
        Share share = new Share();
        share.setImage(jsonObject.optString("image"));
        share.setTitle(jsonObject.optString("title"));
        share.setDesc(jsonObject.optString("desc"));
        share.setUrl(jsonObject.optString("url"));
        return share;
    }
}
