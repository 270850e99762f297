/*
 * Shows a paged list of works with pull-to-refresh and load-more; tapping a row opens that work's
 * URL in WebActivity. Page 1 is requested on first display and on each refresh, and load-more asks
 * for mCurrentPage + 1. All replies go through one listener, which replaces the list for page 1
 * and appends for later pages. mCurrentPage holds the last page applied, and the listener compares
 * against it to drop load-more replies that no longer follow the list. A failure switches
 * load-more off until a later success sets it again from the server's page.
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
import com.dallavex.android.adapter.WorkAdapter;
import com.dallavex.android.api.Page;
import com.dallavex.android.api.Response;
import com.dallavex.android.api.Work;
import com.dallavex.android.request.GetWorksRequest;
import com.dallavex.android.util.AppUtils;
import com.dallavex.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class WorkFragment extends BaseFragment {

    private SwipeRefreshLayout mLayoutRefresh;
    private LoadMoreListView mListView;
    private WorkAdapter mWorkAdapter;

    /**
     * Shared with WorkAdapter by reference: it is passed in at construction and then only changed
     * in place through clear and addAll, never reassigned.
     */
    private List<Work> mWorkList;
    /**
     * 0 means no page applied yet. After page 2 is applied it holds 2, so the next load-more asks
     * for page 3.
     */
    private int mCurrentPage = 0;

    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getWorks(1);
        }
    };

    private GetWorksRequest.OnFinishedListener mOnGetWorksFinishedListener = new GetWorksRequest.OnFinishedListener() {
        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(getActivity(), response);
            // Turns off load-more so a failing page is not requested again by scrolling; the next
            // successful reply sets it from page.hasMore().
            mListView.setHasMore(false);
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }
        @Override
        public void onSuccess(Response response, Page page, List<Work> workList) {
            // A load-more reply that comes after a refresh's page 1 no longer follows the list.
            if (page.getCurrentPage() > mCurrentPage + 1) {
                // Example: mCurrentPage is 3 and load-more asks for page 4; a refresh then applies
                // page 1 and sets mCurrentPage to 1; when page 4 arrives, 4 > 2, so it is dropped.
                return;
            }
            mCurrentPage = page.getCurrentPage();
            // Page 1 clears and refills the list and invalidates the adapter; later pages append
            // and only notify a change.
            if (mCurrentPage == 1) {
                mWorkList.clear();
                mWorkList.addAll(workList);
                mWorkAdapter.notifyDataSetInvalidated();
            } else {
                mWorkList.addAll(workList);
                mWorkAdapter.notifyDataSetChanged();
            }
            // Whether load-more stays on follows the server's page, not the size of workList.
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
            // Based on the last page applied, so a stale reply dropped above does not move it.
            getWorks(mCurrentPage + 1);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("title", getString(R.string.party_work));
            // position is used directly as the index into mWorkList.
            intent.putExtra("url", mWorkList.get(position).getUrl());
            startActivity(intent);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        mWorkList = new ArrayList<Work>();
        mWorkAdapter = new WorkAdapter(getActivity(), mWorkList);
        mListView = (LoadMoreListView) view.findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mWorkAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);

        mLayoutRefresh.post(mInitDataRunnable);

        return view;
    }

    /**
     * currentPage is 1-based; page 1 is the only value treated as a reset by the listener.
     */
    private void getWorks(int currentPage) {
        GetWorksRequest getWorksRequest = new GetWorksRequest();
        getWorksRequest.setPage(currentPage);
        getWorksRequest.setListener(mOnGetWorksFinishedListener);
        getWorksRequest.send(getActivity());
    }
}
