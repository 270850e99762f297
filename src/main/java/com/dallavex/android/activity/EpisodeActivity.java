/*
 * Lists episodes fetched page by page from GetEpisodesRequest, opening an episode's address in
 * WebActivity when it is tapped. The first load (posted from onCreate) and each swipe refresh
 * request page 1, and reaching the list's end requests the page after mCurrentPage. One listener
 * handles every reply: page 1 replaces the shared list, later pages append to it, and the
 * load-more and refresh indicators are reset. mCurrentPage is only advanced by accepted replies,
 * so it always names the last page merged into the list.
 */
package com.dallavex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;

import com.dallavex.android.R;
import com.dallavex.android.adapter.EpisodeAdapter;
import com.dallavex.android.api.Episode;
import com.dallavex.android.api.Page;
import com.dallavex.android.api.Response;
import com.dallavex.android.request.GetEpisodesRequest;
import com.dallavex.android.util.AppUtils;
import com.dallavex.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class EpisodeActivity extends BaseActivity {
    private List<Episode> mEpisodeList;
    private EpisodeAdapter mEpisodeAdapter;
    private LoadMoreListView mListView;
    private SwipeRefreshLayout mLayoutRefresh;
    /**
     * Zero means no page has been merged yet, so the first load-more would ask for page 1.
     */
    private int mCurrentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_episode);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.study_episode);
        mEpisodeList = new ArrayList<Episode>();
        mEpisodeAdapter = new EpisodeAdapter(this, mEpisodeList);
        mListView = (LoadMoreListView) findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mEpisodeAdapter);
        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        // Posted so the refresh spinner is shown and page 1 requested once the layout is attached,
        // after onCreate returns.
        mLayoutRefresh.post(mInitDataRunnable);
    }

    private void getEpisodes(int page) {
        GetEpisodesRequest getEpisodesRequest = new GetEpisodesRequest();
        getEpisodesRequest.setPage(page);
        getEpisodesRequest.setListener(mOnGetEpisodesFinishedListener);
        getEpisodesRequest.send(this);
    }

    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getEpisodes(1);
        }
    };

    private GetEpisodesRequest.OnFinishedListener mOnGetEpisodesFinishedListener = new GetEpisodesRequest.OnFinishedListener() {
        @Override
        public void onFailure(Response errorResponse) {
            AppUtils.handleErrorResponse(EpisodeActivity.this, errorResponse);
            // Turning off load-more after an error stops repeated requests from scrolling; a later
            // successful reply sets it again from the page's hasMore flag.
            mListView.setHasMore(false);
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }

        @Override
        public void onSuccess(Response response, Page page, List<Episode> list) {
            // A load-more reply that comes after a refresh's page 1 no longer follows the list.
            if (page.getCurrentPage() > mCurrentPage + 1) {
                return;
            }
            // Example: after pages 1 to 3, a refresh reply for page 1 sets this to 1, and a late
            // page 4 reply is then dropped because 4 > 2.
            mCurrentPage = page.getCurrentPage();
            if (mCurrentPage == 1) {
                mEpisodeList.clear();
                mEpisodeList.addAll(list);
                // Invalidated rather than changed, since the list's whole contents were replaced.
                mEpisodeAdapter.notifyDataSetInvalidated();
            } else {
                mEpisodeList.addAll(list);
                mEpisodeAdapter.notifyDataSetChanged();
            }
            mListView.setHasMore(page.hasMore());
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }

    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getEpisodes(1);
        }
    };

    private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Asks for the page after the last accepted one; the reply handler decides whether it
            // is still in sequence when it arrives.
            getEpisodes(mCurrentPage + 1);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Intent intent = new Intent(EpisodeActivity.this, WebActivity.class);
            intent.putExtra("title", getString(R.string.study_episode));
            // The click position indexes the episode list directly to get the address for the web
            // page.
            intent.putExtra("url", mEpisodeList.get(position).getUrl());
            startActivity(intent);
        }
    };
}
