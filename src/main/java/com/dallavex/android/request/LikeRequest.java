/*
 * Likes or unlikes a target item through a POST call. The caller sets the target id, the target
 * type and the action, which are sent as flat fields, and the reply's count and favourite flag are
 * handed to the listener.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Response;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeRequest extends BaseRequest<LikeRequest.OnFinishedListener> {

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        public void onSuccess(Response response, boolean isFavouriting, int count);
    }

    /**
     * The two action values intended for setAction; the field is sent as given, so any other
     * string reaches the server unchanged.
     */
    public static final String LIKE = "like";
    public static final String UNLIKE = "unlike";

    /**
     * An int field, so it is sent as 0 when setTargetId is not called.
     */
    private int mTargetId;
    private String mTargetType;
    private String mAction;

    public LikeRequest() {
        super(ApiType.LIKE, HttpManager.POST);
    }

    public void setTargetId(int targetId) {
        mTargetId = targetId;
    }

    public void setTargetType(String targetType) {
        mTargetType = targetType;
    }

    public void setAction(String action) {
        mAction = action;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // A null type or action is dropped from the body, because Android's org.json removes a key
        // when its value is null.
        jsonObject.put("target_type", mTargetType);
        jsonObject.put("target_id", mTargetId);
        jsonObject.put("action", mAction);
        return jsonObject;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response.getBody());
        // optInt and optBoolean fall back to 0 and false when a key is missing or not convertible,
        // so a reply without these fields reports an unliked item with a zero count.
        int count = jsonObject.optInt("count");
        boolean isFavouriting = jsonObject.optBoolean("is_favouriting");
        mListener.onSuccess(response, isFavouriting, count);
    }
}
