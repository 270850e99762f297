/*
 * Turns one photo attribute JSON object into a PhotoAttribute with id, image and the _destroy
 * value.
 */
package com.dallavex.android.builder;

import com.dallavex.android.api.PhotoAttribute;

import org.json.JSONObject;

public class PhotoAttributeBuilder extends BaseBuilder<PhotoAttribute> {

    @Override
    protected PhotoAttribute onBuild(JSONObject jsonObject) {
        PhotoAttribute photoAttribute = new PhotoAttribute();
        photoAttribute.setId(jsonObject.optInt("id"));
        photoAttribute.setImage(jsonObject.optString("image"));
        // The _destroy value is kept as a string, not parsed to a boolean.
        photoAttribute.setDestroy(jsonObject.optString("_destroy"));
        return photoAttribute;
    }
}
