/*
 * Turns a caller-owned list of Book objects into AdapterView rows. getView reuses a recycled row
 * when one is given and rebinds all four views from the book at that position. getCount reads the
 * live list size, so changes reach the screen after notifyDataSetChanged.
 */
package com.dallavex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavex.android.R;
import com.dallavex.android.api.Book;
import com.dallavex.android.base.BaseApplication;

import java.util.List;

/**
 * Binds each Book to a layout_book_item row (cover, name, author and description). The given list
 * is kept as is, not copied.
 */
public class BookAdapter extends BaseAdapter {

    private Context mContext;
    private List<Book> mBookList;

    public BookAdapter(Context context, List<Book> bookList) {
        mContext = context;
        mBookList = bookList;
    }

    @Override
    public int getCount() {
        return mBookList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer. getItemId likewise equals the position, so ids
        // shift whenever the list order changes.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_book_item, parent, false);
        }

        ImageView imgCover = (ImageView) convertView.findViewById(R.id.img_cover);
        TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
        TextView txtAuthor = (TextView) convertView.findViewById(R.id.txt_author);
        TextView txtDesc = (TextView) convertView.findViewById(R.id.txt_desc);

        Book book = mBookList.get(position);

        // Runs on every bind, including reused rows, so a recycled row's earlier cover is replaced
        // by this book's address. How the image is loaded is left to the image manager.
        BaseApplication.getImageManager().setImage(imgCover, book.getCover());
        txtName.setText(book.getName());
        // The same "author" label as on the book detail screen.
        txtAuthor.setText(mContext.getString(R.string.book_author_title, book.getAuthor()));
        txtDesc.setText(book.getDescription());

        return convertView;
    }
}
