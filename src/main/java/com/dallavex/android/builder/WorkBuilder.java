/*
 * Turns one work JSON object into a new Work, copying id, title, description and url under the
 * same key names.
 */
package com.dallavex.android.builder;

import com.dallavex.android.api.Work;

import org.json.JSONObject;

public class WorkBuilder extends BaseBuilder<Work> {

    @Override
    protected Work onBuild(JSONObject jsonObject) {
        Work work = new Work();
        work.setId(jsonObject.optInt("id"));
        work.setTitle(jsonObject.optString("title"));
        work.setDescription(jsonObject.optString("description"));
        work.setUrl(jsonObject.optString("url"));
        return work;
    }

}
