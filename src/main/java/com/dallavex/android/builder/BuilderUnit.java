/*
 * Static helpers that run the builders: build creates a builder from its class and applies onBuild
 * to one JSON object or to each element of a JSON array, while buildString and buildInteger copy
 * plain array values.
 */
package com.dallavex.android.builder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuilderUnit {

    /**
     * Returns null when the JSON object is null or the builder class cannot be instantiated, so
     * callers can pass optJSONObject results straight in.
     */
    public static <T, V extends BaseBuilder<T>> T build(Class<V> clz, JSONObject jsonObject) {
        T object = null;
        if (jsonObject != null) {
            V builder = createInstance(clz);
            if (builder != null) {
                object = builder.onBuild(jsonObject);
            }
        }
        return object;
    }

    /**
     * Never returns null: a null array or failed builder gives an empty list, otherwise one
     * builder instance converts the elements in array order.
     */
    public static <T, V extends BaseBuilder<T>> List<T> build(Class<V> clz, JSONArray jsonArray) {
        List<T> objectList = new ArrayList<T>();
        if (jsonArray != null) {
            V builder = createInstance(clz);
            if (builder != null) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    objectList.add(builder.onBuild(jsonArray.optJSONObject(i)));
                }
            }
        }
        return objectList;
    }

    /**
     * Needs an accessible no-argument constructor; any exception is swallowed and null returned.
     */
    public static <T, V extends BaseBuilder<T>> V createInstance(Class<V> clz) {
        V builder = null;
        try {
            builder = clz.newInstance();
        } catch (Exception e) {
            // builder stays null when the class cannot be instantiated
        }
        return builder;
    }

    public static List<String> buildString(JSONArray jsonArray) {
        List<String> objectList = new ArrayList<String>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                objectList.add(jsonArray.optString(i));
            }
        }
        return objectList;
    }

    public static List<Integer> buildInteger(JSONArray jsonArray) {
        List<Integer> objectList = new ArrayList<Integer>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                objectList.add(jsonArray.optInt(i));
            }
        }
        return objectList;
    }
}
