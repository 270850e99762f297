/*
 * Turns one photo JSON object into a Photo with gallery and large image URLs, a description and a
 * numeric scale.
 */
package com.dallavex.android.builder;

import com.dallavex.android.api.Photo;

import org.json.JSONObject;

public class PhotoBuilder extends BaseBuilder<Photo> {

    @Override
    protected Photo onBuild(JSONObject jsonObject) {
        Photo departmentPhoto = new Photo();
        departmentPhoto.setGalleryImage(jsonObject.optString("gallery_image"));
        departmentPhoto.setLargeImage(jsonObject.optString("large_image"));
        departmentPhoto.setDescription(jsonObject.optString("description"));
        // A missing or non-numeric scale becomes NaN through optDouble.
        departmentPhoto.setScale(jsonObject.optDouble("scale"));
        return departmentPhoto;
    }

}
