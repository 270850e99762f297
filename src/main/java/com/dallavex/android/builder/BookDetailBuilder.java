/*
 * Turns one book detail JSON object into a BookDetail, repeating the fields BookBuilder reads and
 * adding body, publisher and the snake_case data_url and published_date keys.
 */
package com.dallavex.android.builder;

import com.dallavex.android.api.BookDetail;

import org.json.JSONObject;

public class BookDetailBuilder extends BaseBuilder<BookDetail> {

    @Override
    protected BookDetail onBuild(JSONObject jsonObject) {
        BookDetail bookDetail = new BookDetail();
        bookDetail.setId(jsonObject.optInt("id"));
        bookDetail.setName(jsonObject.optString("name"));
        bookDetail.setCover(jsonObject.optString("cover"));
        bookDetail.setAuthor(jsonObject.optString("author"));
        bookDetail.setBody(jsonObject.optString("body"));
        bookDetail.setDataUrl(jsonObject.optString("data_url"));
        bookDetail.setPublisher(jsonObject.optString("publisher"));
        // The published date stays a string; no date parsing is done.
        bookDetail.setPublishedDate(jsonObject.optString("published_date"));
        return bookDetail;
    }
}
