package com.dallavex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;

import com.dallavex.android.R;
import com.dallavex.android.adapter.HotspotAdapter;
import com.dallavex.android.api.Page;
import com.dallavex.android.api.Response;
import com.dallavex.android.api.Hotspot;
import com.dallavex.android.request.GetHotspotsRequest;
import com.dallavex.android.util.AppUtils;
import com.dallavex.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of hot topics. Pull-to-refresh reloads page 1, and scrolling to the end asks for the
 * next page. A row opens its page in WebActivity.
 */
public class HotspotActivity extends BaseActivity {
    private SwipeRefreshLayout mLayoutRefresh;
    private LoadMoreListView mListView;

    private List<Hotspot> mHotspotList;
    private HotspotAdapter mHotspotAdapter;
    /**
     * Holds the page number the server last returned; 0 until the first response arrives.
     */
    private int mCurrentPage;

    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            // This runs from a post on the refresh layout, so the spinner is set after the view
            // has been laid out.
            mLayoutRefresh.setRefreshing(true);
            getHotspots(1);
        }
    };

    private GetHotspotsRequest.OnFinishedListener mOnGetHotspotsFinishedListener = new GetHotspotsRequest.OnFinishedListener() {
        @Override
        public void onSuccess(Response response, Page page, List<Hotspot> hotspotList) {
            // A load-more reply that comes after a refresh's page 1 no longer follows the list.
            if (page.getCurrentPage() > mCurrentPage + 1) {
                return;
            }
            // The page number from the response is trusted over the one requested, so load-more
            // always follows the last page received.
            mCurrentPage = page.getCurrentPage();
            // Page 1 replaces the list, which covers the first load and refresh; any later page is
            // appended.
            if (mCurrentPage == 1) {
                mHotspotList.clear();
                mHotspotList.addAll(hotspotList);
                mHotspotAdapter.notifyDataSetInvalidated();
            } else {
                mHotspotList.addAll(hotspotList);
                mHotspotAdapter.notifyDataSetChanged();
            }
            mListView.setHasMore(page.hasMore());
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }

        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(HotspotActivity.this, response);
            // After a failure, further load-more attempts stop until a refresh succeeds and
            // restores hasMore.
            mListView.setHasMore(false);
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getHotspots(1);
        }
    };

    private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            getHotspots(mCurrentPage + 1);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Intent intent = new Intent(HotspotActivity.this, WebActivity.class);
            intent.putExtra("title", getString(R.string.study_hotspot));
            // Position indexes mHotspotList directly, so it must stay the same list the adapter
            // was given.
            intent.putExtra("url", mHotspotList.get(position).getUrl());
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotspot);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.study_hotspot);

        mCurrentPage = 0;
        mHotspotList = new ArrayList<Hotspot>();
        mHotspotAdapter = new HotspotAdapter(this, mHotspotList);

        mListView = (LoadMoreListView) findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mHotspotAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        mLayoutRefresh.post(mInitDataRunnable);
    }

    private void getHotspots(int page) {
        GetHotspotsRequest getHotspotsRequest = new GetHotspotsRequest();
        getHotspotsRequest.setPage(page);
        getHotspotsRequest.setListener(mOnGetHotspotsFinishedListener);
        getHotspotsRequest.send(this);
    }
}
