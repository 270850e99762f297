/*
 * Lists comments for one target by GET, one page at a time. The target type, target id and page
 * set by the caller form the parameters, and the JSON object reply is split into "page" pagination
 * info and comments from "entries".
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Comment;
import com.dallavex.android.api.Page;
import com.dallavex.android.api.Response;
import com.dallavex.android.builder.BuilderUnit;
import com.dallavex.android.builder.CommentBuilder;
import com.dallavex.android.builder.PageBuilder;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentsRequest extends BaseRequest<GetCommentsRequest.OnFinishedListener> {

    public GetCommentsRequest() {
        super(ApiType.GET_COMMENTS, HttpManager.GET);
    }

    public void setPage(int page) {
        mPage = page;
    }

    public void setTargetId(int targetId) {
        mTargetId = targetId;
    }

    public void setTargetType(String targetType) {
        mTargetType = targetType;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        // If the target type is never set it is null, and put then leaves "target_type" out, while
        // the int id and page default to 0 and are always sent.
        JSONObject object = new JSONObject();
        object.put("target_type", mTargetType);
        object.put("target_id", mTargetId);
        object.put("page", mPage);
        return object;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        JSONObject json = new JSONObject(response.getBody());
        Page page = BuilderUnit.build(PageBuilder.class, json.optJSONObject("page"));
        List<Comment> comments = BuilderUnit.build(CommentBuilder.class, json.optJSONArray("entries"));
        // The listener must be set before send, or this call throws NullPointerException.
        mListener.onSuccess(response, page, comments);
    }

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        void onSuccess(Response response, Page page, List<Comment> comments);
    }

    private int mTargetId;
    private String mTargetType;
    private int mPage;
}
