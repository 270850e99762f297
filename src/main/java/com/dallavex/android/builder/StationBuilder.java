/*
 * Turns one station JSON object into a new Station, copying id, name, description and cover under
 * the same key names.
 */
package com.dallavex.android.builder;

import com.dallavex.android.api.Station;

import org.json.JSONObject;

public class StationBuilder extends BaseBuilder<Station> {

    @Override
    protected Station onBuild(JSONObject jsonObject) {
        Station station = new Station();
        station.setId(jsonObject.optInt("id"));
        station.setName(jsonObject.optString("name"));
        station.setDescription(jsonObject.optString("description"));
        station.setCover(jsonObject.optString("cover"));
        return station;
    }
}
