/*
 * Turns one agency JSON object into a new Agency, copying id, title, description and url under the
 * same key names.
 */
package com.dallavex.android.builder;

import com.dallavex.android.api.Agency;

import org.json.JSONObject;

public class AgencyBuilder extends BaseBuilder<Agency> {

    @Override
    protected Agency onBuild(JSONObject jsonObject) {
        Agency agency = new Agency();
        // optInt yields 0 for a missing or non-numeric id rather than throwing.
        agency.setId(jsonObject.optInt("id"));
        agency.setTitle(jsonObject.optString("title"));
        agency.setDescription(jsonObject.optString("description"));
        agency.setUrl(jsonObject.optString("url"));
        return agency;
    }
}
