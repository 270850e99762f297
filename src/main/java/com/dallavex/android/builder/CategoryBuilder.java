package com.dallavex.android.builder;

import com.dallavex.android.api.Category;

import org.json.JSONObject;

/**
 * Maps a status category; a missing "id" reads as 0 and a missing "name" as an empty string.
 */
public class CategoryBuilder extends BaseBuilder<Category> {

    @Override
    protected Category onBuild(JSONObject jsonObject) {
        Category category = new Category();
        category.setId(jsonObject.optInt("id"));
        category.setName(jsonObject.optString("name"));
        return category;
    }
}
