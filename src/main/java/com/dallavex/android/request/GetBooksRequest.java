/*
 * Pages through books by GET: the caller's page number is the sole parameter, and a successful
 * JSON object reply yields pagination info from "page" and a book list from "entries", which go to
 * the listener with the raw response.
 */
package com.dallavex.android.request;

import com.dallavex.android.api.Book;
import com.dallavex.android.api.Page;
import com.dallavex.android.api.Response;
import com.dallavex.android.builder.BookBuilder;
import com.dallavex.android.builder.BuilderUnit;
import com.dallavex.android.builder.PageBuilder;
import com.dallavex.android.constant.ApiType;
import com.dallavex.android.manager.HttpManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBooksRequest extends BaseRequest<GetBooksRequest.OnFinishedListener> {

    public GetBooksRequest() {
        super(ApiType.GET_BOOKS, HttpManager.GET);
    }

    /**
     * Without this call the request asks for page 0.
     */
    public void setPage(int page) {
        mPage = page;
    }

    @Override
    public JSONObject onBuildRequest() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("page", mPage);
        return object;
    }

    @Override
    public void onRequestSuccess(Response response) throws JSONException {
        JSONObject json = new JSONObject(response.getBody());
        // Pagination is read before the list, and a JSONException from parsing the body skips both
        // and the listener call.
        Page page = BuilderUnit.build(PageBuilder.class, json.optJSONObject("page"));
        List<Book> books = BuilderUnit.build(BookBuilder.class, json.optJSONArray("entries"));
        mListener.onSuccess(response, page, books);
    }

    public interface OnFinishedListener extends BaseRequest.OnFinishedListener {
        void onSuccess(Response response, Page page, List<Book> books);
    }

    private int mPage;
}
