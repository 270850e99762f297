/*
 * Generic base whose onBuild subclasses override; the default returns null.
 */
package com.dallavex.android.builder;

import org.json.JSONObject;

public class BaseBuilder<T> {

    protected T onBuild(JSONObject jsonObject) {
        return null;
    }
}
