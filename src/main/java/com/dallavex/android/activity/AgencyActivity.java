/*
 * Shows a paged list of agencies that loads page 1 on start and on pull-to-refresh, and the next
 * page when the list asks for more. Every request goes through getAgencies. Every reply lands in
 * one shared listener, which either replaces the list (page 1) or appends to it, using
 * mCurrentPage to know where the list stands. Tapping a row opens its URL in WebActivity under the
 * agency heading.
 */
package com.dallavex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;

import com.dallavex.android.R;
import com.dallavex.android.adapter.AgencyAdapter;
import com.dallavex.android.api.Agency;
import com.dallavex.android.api.Page;
import com.dallavex.android.api.Response;
import com.dallavex.android.request.GetAgenciesRequest;
import com.dallavex.android.util.AppUtils;
import com.dallavex.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class AgencyActivity extends BaseActivity {

    /**
     * Last page merged into the list. It starts at 0, so the first page-1 reply passes the stale
     * check (1 > 0 + 1 is false).
     */
    private int mCurrentPage = 0;

    private List<Agency> mAgencyList;
    private AgencyAdapter mAgencyAdapter;
    private SwipeRefreshLayout mLayoutRefresh;
    private LoadMoreListView mListView;

    /**
     * Posted from onCreate, so it runs after setup. It turns the spinner on itself because
     * setRefreshing(true) does not call mOnRefreshListener.
     */
    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getAgencies(1);
        }
    };

    private GetAgenciesRequest.OnFinishedListener mOnGetAgenciesFinishedListener = new GetAgenciesRequest.OnFinishedListener() {
        @Override
        public void onSuccess(Response response, Page page, List<Agency> agencyList) {
            // A load-more reply that comes after a refresh's page 1 no longer follows the list.
            if (page.getCurrentPage() > mCurrentPage + 1) {
                return;
            }
            // Example: the list is at page 2, load-more asks for page 3, then a refresh asks for
            // page 1. Page 1 arrives and sets this to 1, so the late page-3 reply fails 3 > 1 + 1
            // and is dropped.
            mCurrentPage = page.getCurrentPage();
            if (mCurrentPage == 1) {
                mAgencyList.clear();
                mAgencyList.addAll(agencyList);
                // Page 1 replaces the whole list, so the adapter is invalidated rather than only
                // told of added rows.
                mAgencyAdapter.notifyDataSetInvalidated();
            } else {
                mAgencyList.addAll(agencyList);
                mAgencyAdapter.notifyDataSetChanged();
            }

            // Each reply resets both busy indicators, whichever of refresh or load-more sent the
            // request.
            mListView.setHasMore(page.hasMore());
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }

        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(AgencyActivity.this, response);
            // After a failure the has-more flag stays false until a later successful reply sets it
            // from its page.
            mListView.setHasMore(false);
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getAgencies(1);
        }
    };

    private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Asks for the page after the last one merged. The reply is merged only if it still
            // follows mCurrentPage.
            getAgencies(mCurrentPage + 1);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(AgencyActivity.this, WebActivity.class);
            intent.putExtra("title", getString(R.string.party_agency));
            // The row position is used directly as an index into mAgencyList, the list the adapter
            // was built on.
            intent.putExtra("url", mAgencyList.get(position).getUrl());
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.party_agency);

        mAgencyList = new ArrayList<>();
        mAgencyAdapter = new AgencyAdapter(this, mAgencyList);

        mListView = (LoadMoreListView) findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mAgencyAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        mLayoutRefresh.post(mInitDataRunnable);
    }

    /**
     * Sends one request per call without cancelling earlier ones, so replies can arrive in any
     * order. The listener's page check decides which replies to merge.
     */
    private void getAgencies(int currentPage) {
        GetAgenciesRequest request = new GetAgenciesRequest();
        request.setPage(currentPage);
        request.setListener(mOnGetAgenciesFinishedListener);
        request.send(this);
    }
}
