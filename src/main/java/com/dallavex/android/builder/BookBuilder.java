/*
 * Turns one book JSON object into a new Book, copying id, name, cover, author and description
 * under the same key names; the detailed view uses BookDetailBuilder instead.
 */
package com.dallavex.android.builder;

import com.dallavex.android.api.Book;

import org.json.JSONObject;

public class BookBuilder extends BaseBuilder<Book> {

    @Override
    protected Book onBuild(JSONObject jsonObject) {
        Book book = new Book();
        book.setId(jsonObject.optInt("id"));
        book.setName(jsonObject.optString("name"));
        book.setCover(jsonObject.optString("cover"));
        book.setAuthor(jsonObject.optString("author"));
        book.setDescription(jsonObject.optString("description"));
        return book;
    }
}
