/*
 * Shows a paged list of stations with pull-to-refresh and load-more. Page 1, from the first load
 * or a swipe, replaces the list; later pages are appended. mCurrentPage holds the last page
 * applied, and load-more always asks for the page after it. Tapping a row opens
 * DepartmentDetailActivity with that station's id and name.
 */
package com.dallavex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;

import com.dallavex.android.R;
import com.dallavex.android.adapter.StationAdapter;
import com.dallavex.android.api.Page;
import com.dallavex.android.api.Response;
import com.dallavex.android.api.Station;
import com.dallavex.android.request.GetStationsRequest;
import com.dallavex.android.util.AppUtils;
import com.dallavex.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class StationActivity extends BaseActivity {
    private LoadMoreListView mListView;
    private SwipeRefreshLayout mLayoutRefresh;

    private StationAdapter mStationAdapter;
    private List<Station> mStationList;

    /**
     * Stays 0 until the first reply is applied; load-more requests mCurrentPage + 1, which is page
     * 3 after page 2 has been shown.
     */
    private int mCurrentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.party_station);

        mStationList = new ArrayList<>();
        mStationAdapter = new StationAdapter(this, mStationList);

        mListView = (LoadMoreListView) findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mStationAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        mLayoutRefresh.post(mInitDataRunnable);
    }

    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            // Always page 1, so the reply goes down the replace branch.
            getStations(1);
        }
    };

    private GetStationsRequest.OnFinishedListener mOnGetStationsFinishedListener
            = new GetStationsRequest.OnFinishedListener() {
        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(StationActivity.this, response);
            // Turning load-more off stops repeated failing requests; the next successful reply
            // sets it again from page.hasMore().
            mListView.setHasMore(false);
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }

        @Override
        public void onSuccess(Response response, Page page, List<Station> stationList) {
            // A load-more reply that comes after a refresh's page 1 no longer follows the list.
            if (page.getCurrentPage() > mCurrentPage + 1) {
                // Example: with page 2 shown, load-more asks for 3 and a refresh asks for 1; page
                // 1 lands first and sets mCurrentPage to 1, then page 3 arrives, 3 > 2, and it is
                // dropped.
                return;
            }
            mCurrentPage = page.getCurrentPage();
            if (mCurrentPage == 1) {
                mStationList.clear();
                mStationList.addAll(stationList);
                // Invalidated rather than changed, as the whole list was replaced.
                mStationAdapter.notifyDataSetInvalidated();
            } else {
                // Later pages are appended in arrival order after the rows already shown.
                mStationList.addAll(stationList);
                mStationAdapter.notifyDataSetChanged();
            }
            mListView.setHasMore(page.hasMore());
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener
            = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getStations(1);
        }
    };

    private LoadMoreListView.OnLoadMoreListener
            mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            getStations(mCurrentPage + 1);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            final Intent intent = new Intent(StationActivity.this, DepartmentDetailActivity.class);
            // The click position is used directly as the index into mStationList, which the
            // adapter also reads.
            intent.putExtra("id", mStationList.get(position).getId());
            intent.putExtra("title", mStationList.get(position).getName());
            startActivity(intent);
        }
    };

    private void getStations(int currentPage) {
        final GetStationsRequest request = new GetStationsRequest();
        request.setPage(currentPage);
        request.setListener(mOnGetStationsFinishedListener);
        request.send(this);
    }
}
