/*
 * Shows a paged list of books, loading page 1 on start and on pull-to-refresh and the next page on
 * load-more, all through getBooks. A shared listener replaces or extends mBookList depending on
 * the reply's page number. mCurrentPage records the last merged page. Tapping a row opens
 * BookDetailActivity for that book's id.
 */
package com.dallavex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;

import com.dallavex.android.R;
import com.dallavex.android.adapter.BookAdapter;
import com.dallavex.android.api.Book;
import com.dallavex.android.api.Page;
import com.dallavex.android.api.Response;
import com.dallavex.android.request.GetBooksRequest;
import com.dallavex.android.util.AppUtils;
import com.dallavex.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class BookActivity extends BaseActivity {

    /**
     * Last merged page. At 0 the first page-1 reply passes the check, since 1 is not greater than
     * 1.
     */
    private int mCurrentPage = 0;

    private List<Book> mBookList;
    private BookAdapter mBookAdapter;
    private SwipeRefreshLayout mLayoutRefresh;
    private LoadMoreListView mListView;

    /**
     * Posted so it runs after onCreate finishes. It shows the spinner itself, because
     * setRefreshing(true) does not trigger onRefresh.
     */
    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getBooks(1);
        }
    };

    private GetBooksRequest.OnFinishedListener mOnGetBooksFinishedListener = new GetBooksRequest.OnFinishedListener() {
        @Override
        public void onSuccess(Response response, Page page, List<Book> bookList) {
            // A load-more reply that comes after a refresh's page 1 no longer follows the list.
            if (page.getCurrentPage() > mCurrentPage + 1) {
                return;
            }
            // Example: pages 1 and 2 are shown, load-more asks for page 3, then a refresh asks for
            // page 1. Once page 1 sets this to 1, the page-3 reply fails 3 > 2 and is skipped.
            mCurrentPage = page.getCurrentPage();
            if (mCurrentPage == 1) {
                mBookList.clear();
                mBookList.addAll(bookList);
                // Invalidation fits page 1, because the whole list was just replaced.
                mBookAdapter.notifyDataSetInvalidated();
            } else {
                mBookList.addAll(bookList);
                mBookAdapter.notifyDataSetChanged();
            }

            // Both the load-more footer state and the refresh spinner are cleared on every
            // accepted reply.
            mListView.setHasMore(page.hasMore());
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }

        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(BookActivity.this, response);
            // The has-more flag stays false until a later successful reply sets it again.
            mListView.setHasMore(false);
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getBooks(1);
        }
    };

    private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Builds on mCurrentPage, so it asks for the page after whatever reply was last
            // merged.
            getBooks(mCurrentPage + 1);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(BookActivity.this, BookDetailActivity.class);
            // BookDetailActivity reads this back as the "id" int extra, with 0 when it is absent.
            intent.putExtra("id", mBookList.get(position).getId());
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.study_book);

        mBookList = new ArrayList<>();
        mBookAdapter = new BookAdapter(this, mBookList);

        mListView = (LoadMoreListView) findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mBookAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        mLayoutRefresh.post(mInitDataRunnable);
    }

    /**
     * Sends one request without cancelling earlier ones. Reply order is left to the listener's
     * page check.
     */
    private void getBooks(int currentPage) {
        GetBooksRequest request = new GetBooksRequest();
        request.setPage(currentPage);
        request.setListener(mOnGetBooksFinishedListener);
        request.send(this);
    }
}
