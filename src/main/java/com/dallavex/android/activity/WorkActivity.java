/*
 * Shows a paged list of works, and tapping one opens its URL in WebActivity. onCreate puts an
 * empty list behind the adapter and posts a runnable that shows the spinner and asks for page 1.
 * Pull-to-refresh asks for page 1 again and load-more asks for the page after mCurrentPage. Both
 * feed one listener that replaces the list on page 1, appends otherwise, and resets the
 * indicators.
 */
package com.dallavex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;

import com.dallavex.android.R;
import com.dallavex.android.adapter.WorkAdapter;
import com.dallavex.android.api.Page;
import com.dallavex.android.api.Response;
import com.dallavex.android.api.Work;
import com.dallavex.android.request.GetWorksRequest;
import com.dallavex.android.util.AppUtils;
import com.dallavex.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class WorkActivity extends BaseActivity {

    private SwipeRefreshLayout mLayoutRefresh;
    private LoadMoreListView mListView;
    private WorkAdapter mWorkAdapter;
    /**
     * Same object as the adapter's data, so it is changed in place and each change is followed by
     * a notify call.
     */
    private List<Work> mWorkList;
    /**
     * Last page applied; it starts at 0, so the first page asked for is 1.
     */
    private int mCurrentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.party_work);

        mWorkList = new ArrayList<Work>();
        mWorkAdapter = new WorkAdapter(this, mWorkList);

        mListView = (LoadMoreListView) findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mWorkAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);

        // 手动调用刷新操作。
        mLayoutRefresh.post(mInitDataRunnable);
    }

    /**
     * Sends one page request, and replies arrive only through mOnGetWorksFinishedListener. No
     * pending request is tracked, so a refresh and a load-more can overlap.
     */
    private void getWorks(int page) {
        GetWorksRequest getWorksRequest = new GetWorksRequest();
        getWorksRequest.setPage(page);
        getWorksRequest.setListener(mOnGetWorksFinishedListener);
        getWorksRequest.send(this);
    }

    /********************************* 刷新 **************************************/
    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            // Showing the spinner this way does not call onRefresh, so page 1 is requested right
            // after.
            mLayoutRefresh.setRefreshing(true);
            getWorks(1);
        }
    };

    /******************************* Listener ***********************************/

    private GetWorksRequest.OnFinishedListener mOnGetWorksFinishedListener
            = new GetWorksRequest.OnFinishedListener() {
        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(WorkActivity.this, response);
            // After a failure load-more stays off until a later reply reports more pages.
            mListView.setHasMore(false);
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }

        @Override
        public void onSuccess(Response response, Page page, List<Work> workList) {

            // A load-more reply that comes after a refresh's page 1 no longer follows the list.
            if (page.getCurrentPage() > mCurrentPage + 1) {
                return;
            }
            // Example: with page 2 shown and page 3 requested, a refresh brings page 1 first and
            // mCurrentPage becomes 1. Page 3 then fails the check (3 > 2) and is ignored.
            mCurrentPage = page.getCurrentPage();
            if (mCurrentPage == 1) {
                // 第一页需要全部刷新。
                mWorkList.clear();
                mWorkList.addAll(workList);
                // The whole set was replaced, so the adapter is invalidated rather than just told
                // of a change.
                mWorkAdapter.notifyDataSetInvalidated();
            } else {
                // 其他页加载更多。
                mWorkList.addAll(workList);
                mWorkAdapter.notifyDataSetChanged();
            }
            // The reply's hasMore flag decides whether reaching the end asks for another page.
            mListView.setHasMore(page.hasMore());
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getWorks(1);
        }
    };

    private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Counts from the last page applied.
            getWorks(mCurrentPage + 1);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(WorkActivity.this, WebActivity.class);
            // The web screen gets the same title as this list, plus the work's URL.
            intent.putExtra("title", getString(R.string.party_work));
            // position indexes mWorkList directly.
            intent.putExtra("url", mWorkList.get(position).getUrl());
            startActivity(intent);
        }
    };

}
