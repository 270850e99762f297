/*
 * Turns one stone JSON object into a new Stone, copying id, title, description, cover and url
 * under the same key names, with missing keys read as defaults.
 */
package com.dallavex.android.builder;

import com.dallavex.android.api.Stone;

import org.json.JSONObject;

public class StoneBuilder extends BaseBuilder<Stone> {

    @Override
    protected Stone onBuild(JSONObject jsonObject) {
        Stone stone = new Stone();
        stone.setId(jsonObject.optInt("id"));
        stone.setTitle(jsonObject.optString("title"));
        stone.setDescription(jsonObject.optString("description"));
        stone.setCover(jsonObject.optString("cover"));
        stone.setUrl(jsonObject.optString("url"));
        return stone;
    }
}
