/*
 * Reads a success flag, a message and a response body into a Response.
 */
package com.dallavex.android.builder;

import com.dallavex.android.api.Response;

import org.json.JSONObject;

public class ResponseBuilder extends BaseBuilder<Response> {

    @Override
    protected Response onBuild(JSONObject jsonObject) {
        Response response = new Response();
        response.setSuccess(jsonObject.optBoolean("success"));
        response.setMessage(jsonObject.optString("message"));
        // The body is read from the response key, not from a body key.
        response.setBody(jsonObject.optString("response"));
        return response;
    }
}
