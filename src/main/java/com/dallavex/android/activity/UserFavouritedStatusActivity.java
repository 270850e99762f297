/*
 * Shows a paged list of the status items favourited by the user whose id arrives as the "id"
 * extra. onCreate puts an empty list behind the adapter and the list view, then posts a runnable
 * that shows the spinner and asks for page 1. Pull-to-refresh also asks for page 1, while
 * load-more asks for the page after mCurrentPage. Every reply goes to one listener, which replaces
 * the list for page 1 or appends for later pages, then resets the load-more and refresh
 * indicators. Tapping a row opens the status detail screen for that row's status id.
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
import com.dallavex.android.request.GetUserFavouritedStatusesRequest;
import com.dallavex.android.util.AppUtils;
import com.dallavex.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class UserFavouritedStatusActivity extends BaseActivity {

    /**
     * Null when the launching intent carries no "id" extra; it is passed unchanged into every
     * request.
     */
    private String mUserId;
    private SwipeRefreshLayout mLayoutRefresh;
    private LoadMoreListView mListView;
    private StatusAdapter mStatusAdapter;
    /**
     * The adapter holds this same list object, so it is only changed in place, and each change is
     * followed by a notify call.
     */
    private List<StatusItem> mStatusList;
    /**
     * Number of the last page applied to the list; 0 means nothing is loaded yet, so a load-more
     * before the first reply would ask for page 1.
     */
    private int mCurrentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_favourited_status);

        mUserId = getIntent().getStringExtra("id");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.user_favorite_status);

        mStatusList = new ArrayList<StatusItem>();
        mStatusAdapter = new StatusAdapter(this, mStatusList);

        mListView = (LoadMoreListView) findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mStatusAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);

        // 手动调用刷新操作。
        mLayoutRefresh.post(mInitDataRunnable);
    }
    
    /**
     * Requests one page for mUserId, and the reply arrives only through
     * mOnGetStatusesFinishedListener. Nothing records a pending request, so a refresh and a
     * load-more can be in flight at once, and the check in onSuccess sorts them out.
     */
    private void getUserFavouritedStatuses(final int page) {
        GetUserFavouritedStatusesRequest request = new GetUserFavouritedStatusesRequest(mUserId);
        request.setPage(page);
        request.setListener(mOnGetStatusesFinishedListener);
        request.send(this);
    }

    /********************************* 刷新 **************************************/
    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            // setRefreshing(true) only shows the spinner and does not fire the refresh listener,
            // so the first page is requested here directly.
            mLayoutRefresh.setRefreshing(true);
            getUserFavouritedStatuses(1);
        }
    };

    /******************************* Listener ***********************************/

    private GetUserFavouritedStatusesRequest.OnFinishedListener
            mOnGetStatusesFinishedListener = new GetUserFavouritedStatusesRequest.OnFinishedListener() {
        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(UserFavouritedStatusActivity.this, response);
            // Has-more is turned off after a failure; the next successful reply sets it again from
            // the server's page.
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
            // Example: with pages 1 to 3 shown, load-more asks for 4; a refresh's page 1 lands
            // first and sets mCurrentPage to 1, so when page 4 arrives 4 > 2 and it is dropped.
            // The page number is taken from the reply, not from the request.
            mCurrentPage = page.getCurrentPage();
            if (mCurrentPage == 1) {
                // 第一页需要全部刷新。
                mStatusList.clear();
                mStatusList.addAll(statusList);
                // Invalidated rather than changed, because the whole data set has been replaced.
                mStatusAdapter.notifyDataSetInvalidated();
            } else {
                // 其他页加载更多。
                mStatusList.addAll(statusList);
                mStatusAdapter.notifyDataSetChanged();
            }
            // Whether the server reports further pages decides if the list keeps offering
            // load-more.
            mListView.setHasMore(page.hasMore());
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener
            = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getUserFavouritedStatuses(1);
        }
    };

    private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener
            = new LoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Counts from the last page applied, not from the last page requested.
            getUserFavouritedStatuses(mCurrentPage + 1);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(UserFavouritedStatusActivity.this, StatusDetailActivity.class);
            // position is used directly as the index into mStatusList.
            intent.putExtra("id", mStatusList.get(position).getStatus().getId());
            startActivity(intent);
        }
    };

}
