/*
 * Lists the statuses published by the user whose id arrives in the "id" intent extra, with
 * swipe-to-refresh, load-more paging and a tap that opens a status's detail screen. A runnable
 * posted from onCreate and each swipe both request page 1, while load-more requests the page after
 * mCurrentPage. One shared listener merges every reply: page 1 replaces the list, later pages are
 * appended, and mCurrentPage, the load-more flag and the spinner are updated together.
 */
package com.dallavex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;

import com.dallavex.android.R;
import com.dallavex.android.adapter.StatusAdapter;
import com.dallavex.android.api.Page;
import com.dallavex.android.api.Response;
import com.dallavex.android.api.StatusItem;
import com.dallavex.android.request.GetUserCreatedStatusesRequest;
import com.dallavex.android.util.AppUtils;
import com.dallavex.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户发布的帖子
 */
public class UserCreatedStatusActivity extends BaseActivity {

    private String mUserId;

    /**
     * Held by mStatusAdapter as its data; row clicks look items up here by position.
     */
    private List<StatusItem> mStatusList;
    private StatusAdapter mStatusAdapter;

    private SwipeRefreshLayout mLayoutRefresh;
    private LoadMoreListView mListView;

    /**
     * 帖子列表当前的页码
     */
    private int mCurrentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_created_status);

        mUserId = getIntent().getStringExtra("id");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.user_publish_status);

        mStatusList = new ArrayList<>();
        mStatusAdapter = new StatusAdapter(this, mStatusList);

        mListView = (LoadMoreListView) findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mStatusAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        // Runs after onCreate returns, on the UI thread, so the views are in place when the
        // spinner and first request start.
        mLayoutRefresh.post(mInitDataRunnable);
    }

    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            // Needed because only a swipe shows the spinner on its own; a load started in code
            // must switch it on.
            mLayoutRefresh.setRefreshing(true);
            getUserCreatedStatuses(1);
        }
    };

    /**
     * @param currentPage 请求第几页的数据
     */
    private void getUserCreatedStatuses(int currentPage) {
        // A new request is built for every page; the page number in the reply decides how it is
        // merged.
        GetUserCreatedStatusesRequest getUserCreatedStatusesRequest = new GetUserCreatedStatusesRequest(mUserId);
        getUserCreatedStatusesRequest.setPage(currentPage);
        getUserCreatedStatusesRequest.setListener(mOnGetStatusesFinishedListener);
        getUserCreatedStatusesRequest.send(this);
    }

    private GetUserCreatedStatusesRequest.OnFinishedListener mOnGetStatusesFinishedListener = new GetUserCreatedStatusesRequest.OnFinishedListener() {

        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(UserCreatedStatusActivity.this, response);

            // After a failure load-more stays off until a successful reply sets it from
            // page.hasMore(); the list keeps whatever it showed before.
            mListView.setHasMore(false);
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }

        @Override
        public void onSuccess(Response response, Page page, List<StatusItem> statusList) {
            // A load-more reply that comes after a refresh's page 1 no longer follows the list.
            if (page.getCurrentPage() > mCurrentPage + 1) {
                return;
            }
            // Replies can arrive out of order. Example: mCurrentPage 2, a load-more sends page 3,
            // then a refresh sends page 1; if page 1 lands first, mCurrentPage becomes 1 and page
            // 3 (3 > 2) is ignored.
            mCurrentPage = page.getCurrentPage();
            // A page 1 reply clears the list first, so refreshing never duplicates rows.
            if (mCurrentPage == 1) {
                mStatusList.clear();
                mStatusList.addAll(statusList);
                mStatusAdapter.notifyDataSetInvalidated();
            } else {
                mStatusList.addAll(statusList);
                mStatusAdapter.notifyDataSetChanged();
            }

            mListView.setHasMore(page.hasMore());
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        // The swipe gesture has already shown the spinner, so this only sends the request.
        @Override
        public void onRefresh() {
            /* 重新请求第一页数据 */
            getUserCreatedStatuses(1);
        }
    };

    private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {

        // mCurrentPage is 0 until the first reply, in which case this requests page 1.
        @Override
        public void onLoadMore() {
            /* 获取下一页数据 */
            getUserCreatedStatuses(mCurrentPage + 1);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position is used straight as an index into mStatusList to find the status id.
            Intent intent = new Intent(UserCreatedStatusActivity.this, StatusDetailActivity.class);
            intent.putExtra("id", mStatusList.get(position).getStatus().getId());
            startActivity(intent);
        }
    };

}
