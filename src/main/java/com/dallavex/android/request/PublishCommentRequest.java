/*
 * Posts a new comment on a target item and returns the created comment. The target type and id sit
 * at the top level of the body, while the text and optional quote id are nested under "comment";
 * the reply object is built into a Comment for the listener.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Comment;
import com.dallavex.android.api.Response;
import com.dallavex.android.builder.BuilderUnit;
import com.dallavex.android.builder.CommentBuilder;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishCommentRequest extends BaseRequest<PublishCommentRequest.OnFinishedListener> {

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        public void onSuccess(Response response, Comment comment);
    }

    /**
     * Sent as 0 when setTargetId is not called, since int fields default to zero.
     */
    private int mTargetId;
    private String mTargetType;
    private String mBody;
    /**
     * Optional; when it stays null, putting it removes the key, so the nested object then carries
     * only "body".
     */
    private String mQuoteId;

    public PublishCommentRequest() {
        super(ApiType.PUBLISH_COMMENT, HttpManager.POST);
    }

    public void setTargetId(int targetId) {
        mTargetId = targetId;
    }

    public void setTargetType(String targetType) {
        mTargetType = targetType;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public void setQuoteId(String quoteId) {
        mQuoteId = quoteId;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("target_type", mTargetType);
        jsonObject.put("target_id", mTargetId);
        // Example body: {"target_type": type, "target_id": 7, "comment": {"body": text,
        // "quote_id": q}}, with the comment fields grouped under their own key.
        JSONObject jsonComment = new JSONObject();
        jsonComment.put("body", mBody);
        jsonComment.put("quote_id", mQuoteId);
        jsonObject.put("comment", jsonComment);
        return jsonObject;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response.getBody());
        // The entire reply object is parsed as the created comment; a non-object body throws
        // JSONException before the listener runs.
        Comment comment = BuilderUnit.build(CommentBuilder.class, jsonObject);
        mListener.onSuccess(response, comment);
    }
}
