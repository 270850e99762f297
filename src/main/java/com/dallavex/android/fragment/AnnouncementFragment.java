/*
 * Shows a paged list of announcements in a pull-to-refresh layout and opens a tapped entry's URL
 * in WebActivity. Each fetch is made by getAnnouncements, which sends a GetAnnouncementsRequest
 * and routes every reply to one shared listener. The first load posted from onCreateView and a
 * swipe refresh both ask for page 1, while load-more at the end of the list asks for mCurrentPage
 * + 1. mCurrentPage is the one piece of state that orders replies: page 1 replaces the list
 * contents and each later page is appended to them.
 */
package com.dallavex.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dallavex.android.R;
import com.dallavex.android.activity.WebActivity;
import com.dallavex.android.adapter.AnnouncementAdapter;
import com.dallavex.android.api.Announcement;
import com.dallavex.android.api.Page;
import com.dallavex.android.api.Response;
import com.dallavex.android.request.GetAnnouncementsRequest;
import com.dallavex.android.util.AppUtils;
import com.dallavex.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementFragment extends BaseFragment {

    private SwipeRefreshLayout mLayoutRefresh;

    private LoadMoreListView mListView;
    private List<Announcement> mAnnouncementList;
    private AnnouncementAdapter mAnnouncementAdapter;

    /**
     * Begins at 0, so the first reply for page 1 passes the check in onSuccess, because 1 is not
     * greater than 0 + 1.
     */
    private int mCurrentPage = 0;

    public AnnouncementFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        mAnnouncementList = new ArrayList<>();
        // The adapter holds this very list, so clearing and adding to it here is what changes the
        // rows once the adapter is notified.
        mAnnouncementAdapter = new AnnouncementAdapter(getActivity(), mAnnouncementList);

        mListView = (LoadMoreListView)view.findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mAnnouncementAdapter);

        mLayoutRefresh = (SwipeRefreshLayout)view.findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        // Posted so that the first load and the spinner begin only after the view is attached.
        mLayoutRefresh.post(mInitDataRunnable);

        return view;
    }

    private Runnable mInitDataRunnable = new Runnable() {

        @Override
        public void run() {
            // The spinner is turned on by hand because it starts by itself only for a user swipe.
            mLayoutRefresh.setRefreshing(true);

            getAnnouncements(1);
        }
    };

    private GetAnnouncementsRequest.OnFinishedListener mOnGetAnnouncementsFinishedListener =
            new GetAnnouncementsRequest.OnFinishedListener() {

        @Override
        public void onFailure(final Response response) {
            AppUtils.handleErrorResponse(getActivity(), response);

            // After a failure the has-more flag stays off until a later successful reply sets it
            // from the page again.
            mListView.setHasMore(false);
            mListView.setLoadingMore(false);

            mLayoutRefresh.setRefreshing(false);
        }

        @Override
        public void onSuccess(final Response response, final Page page,
                              final List<Announcement> announcementList) {
            // A load-more reply that comes after a refresh's page 1 no longer follows the list.
            if (page.getCurrentPage() > mCurrentPage + 1) {
                return;
            }
            // Example: with pages 1 to 3 shown, a refresh reply for page 1 resets mCurrentPage to
            // 1, so a late reply for page 4 fails 4 > 2 and is ignored.
            mCurrentPage = page.getCurrentPage();
            if (mCurrentPage == 1) {
                mAnnouncementList.clear();
                mAnnouncementList.addAll(announcementList);
                // Invalidated rather than changed, since page 1 replaces everything shown instead
                // of extending it.
                mAnnouncementAdapter.notifyDataSetInvalidated();
            } else {
                mAnnouncementList.addAll(announcementList);
                mAnnouncementAdapter.notifyDataSetChanged();
            }

            mListView.setHasMore(page.hasMore());
            mListView.setLoadingMore(false);

            mLayoutRefresh.setRefreshing(false);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener =
            new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            getAnnouncements(1);
        }
    };

    private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener =
            new LoadMoreListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            // Requests the page after the last one applied, so its reply passes the order check
            // and is appended.
            getAnnouncements(mCurrentPage + 1);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                final long id) {
            Intent intent = new Intent(getActivity(), WebActivity.class);

            intent.putExtra("title", getString(R.string.party_announcement));
            // position indexes the backing list directly, so it must match the rows the adapter
            // shows.
            intent.putExtra("url", mAnnouncementList.get(position).getUrl());

            startActivity(intent);
        }
    };

    private void getAnnouncements(final int page) {
        GetAnnouncementsRequest request = new GetAnnouncementsRequest();

        request.setPage(page);
        request.setListener(mOnGetAnnouncementsFinishedListener);
        request.send(getActivity());
    }
}
