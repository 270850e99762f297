/*
 * Turns one hotspot JSON object into a new Hotspot, copying id, title, description, cover and url
 * under the same key names, with missing keys read as defaults.
 */
package com.dallavex.android.builder;

import com.dallavex.android.api.Hotspot;

import org.json.JSONObject;

public class HotspotBuilder extends BaseBuilder<Hotspot> {

    @Override
    protected Hotspot onBuild(JSONObject jsonObject) {
        Hotspot hotspot = new Hotspot();
        hotspot.setId(jsonObject.optInt("id"));
        hotspot.setTitle(jsonObject.optString("title"));
        hotspot.setDescription(jsonObject.optString("description"));
        hotspot.setCover(jsonObject.optString("cover"));
        hotspot.setUrl(jsonObject.optString("url"));
        return hotspot;
    }
}
