/*
 * Shows one paged list of announcements whose type and title come from the launching Intent. Page
 * 1 loads on start and on pull-to-refresh, and later pages load on load-more, all through
 * getAnnouncements with the stored type. One listener merges each reply into mAnnouncementList,
 * tracks progress in mCurrentPage, and broadcasts REFRESH_NOTIFY after every merge. Tapping a row
 * opens its URL in WebActivity under the same title.
 */
package com.dallavex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;

import com.dallavex.android.R;
import com.dallavex.android.adapter.AnnouncementAdapter;
import com.dallavex.android.api.Announcement;
import com.dallavex.android.api.Page;
import com.dallavex.android.api.Response;
import com.dallavex.android.constant.ActionType;
import com.dallavex.android.request.GetAnnouncementsRequest;
import com.dallavex.android.util.AppUtils;
import com.dallavex.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementActivity extends BaseActivity {

    /**
     * Values for mCurrentType, passed to each request through setType.
     */
    public static final int TYPE_NOTIFICATION = 1;
    public static final int TYPE_ANNOUNCEMENT = 2;

    /**
     * This initial value is overwritten in onCreate by the "index" extra.
     */
    private int mCurrentType = TYPE_NOTIFICATION;
    private String mCurrentTitle;
    /**
     * Last merged page. It starts at 0, so the first page-1 reply is accepted.
     */
    private int mCurrentPage = 0;

    private List<Announcement> mAnnouncementList;
    private AnnouncementAdapter mAnnouncementAdapter;
    private SwipeRefreshLayout mLayoutRefresh;
    private LoadMoreListView mListView;

    /**
     * Turns the spinner on by hand, since a programmatic refresh does not fire mOnRefreshListener.
     */
    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getAnnouncements(1);
        }
    };

    private GetAnnouncementsRequest.OnFinishedListener mOnGetAnnouncementsFinishedListener = new GetAnnouncementsRequest.OnFinishedListener() {
        @Override
        public void onSuccess(Response response, Page page, List<Announcement> announcementList) {
            // A load-more reply that comes after a refresh's page 1 no longer follows the list.
            if (page.getCurrentPage() > mCurrentPage + 1) {
                return;
            }
            // Example: the list is at page 3, load-more asks for page 4, and a refresh asks for
            // page 1. Page 1 resets this to 1, so a late page-4 reply fails 4 > 2 and returns
            // early.
            mCurrentPage = page.getCurrentPage();
            if (mCurrentPage == 1) {
                mAnnouncementList.clear();
                mAnnouncementList.addAll(announcementList);
                // Page 1 replaces everything, so the adapter is invalidated instead of being told
                // of appended rows.
                mAnnouncementAdapter.notifyDataSetInvalidated();
            } else {
                mAnnouncementList.addAll(announcementList);
                mAnnouncementAdapter.notifyDataSetChanged();
            }

            // Sent after every merged page, whether page 1 or later. A dropped stale reply returns
            // before this line and sends nothing.
            sendBroadcast(new Intent(ActionType.REFRESH_NOTIFY));

            mListView.setHasMore(page.hasMore());
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }

        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(AnnouncementActivity.this, response);
            // A failure leaves has-more false until a later success sets it from the reply's page.
            mListView.setHasMore(false);
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getAnnouncements(1);
        }
    };

    private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Requests the page after the last merged one, with the same type as every other
            // request.
            getAnnouncements(mCurrentPage + 1);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(AnnouncementActivity.this, WebActivity.class);
            // The activity's own title is reused as the title of the opened page.
            intent.putExtra("title", mCurrentTitle);
            intent.putExtra("url", mAnnouncementList.get(position).getUrl());
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);

        Intent intent = getIntent();
        // A missing "index" extra gives 0, which matches neither TYPE_NOTIFICATION nor
        // TYPE_ANNOUNCEMENT. The value is sent to requests as it is.
        mCurrentType = intent.getIntExtra("index", 0);
        // Null if the extra is absent. It is used for both the action bar and each opened page.
        mCurrentTitle = intent.getStringExtra("title");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(mCurrentTitle);

        mAnnouncementList = new ArrayList<>();
        mAnnouncementAdapter = new AnnouncementAdapter(this, mAnnouncementList);

        mListView = (LoadMoreListView) findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mAnnouncementAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        mLayoutRefresh.post(mInitDataRunnable);
    }

    /**
     * Each call sends an independent request. Overlapping replies are sorted out by the page check
     * in the listener.
     */
    private void getAnnouncements(int currentPage) {
        GetAnnouncementsRequest request = new GetAnnouncementsRequest();
        request.setPage(currentPage);
        request.setType(mCurrentType);
        request.setListener(mOnGetAnnouncementsFinishedListener);
        request.send(this);
    }
}
