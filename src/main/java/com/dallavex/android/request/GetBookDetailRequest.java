/*
 * Loads the detail of one book by GET, with the book id formatted into the API type and no
 * parameters beyond the base class's empty object.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.BookDetail;
import com.dallavex.android.api.Response;
import com.dallavex.android.builder.BookDetailBuilder;
import com.dallavex.android.builder.BuilderUnit;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBookDetailRequest extends BaseRequest<GetBookDetailRequest.OnFinishedListener> {

    public GetBookDetailRequest(int bookId) {
        super(String.format(ApiType.GET_BOOK_DETAIL, bookId), HttpManager.GET);
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        // The whole body is one JSON object mapped straight to BookDetail; a body that is not an
        // object throws JSONException from here.
        JSONObject object = new JSONObject(response.getBody());
        BookDetail bookDetail = BuilderUnit.build(BookDetailBuilder.class, object);
        mListener.onSuccess(response, bookDetail);
    }

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        void onSuccess(Response response, BookDetail detail);
    }
}
