/*
 * Turns one episode JSON object into a new Episode, copying id, title, description and url under
 * the same key names.
 */
package com.dallavex.android.builder;

import com.dallavex.android.api.Episode;

import org.json.JSONObject;

public class EpisodeBuilder extends BaseBuilder<Episode> {

    @Override
    protected Episode onBuild(JSONObject jsonObject) {
        Episode episode = new Episode();
        episode.setId(jsonObject.optInt("id"));
        episode.setTitle(jsonObject.optString("title"));
        episode.setDescription(jsonObject.optString("description"));
        episode.setUrl(jsonObject.optString("url"));
        return episode;
    }
}
