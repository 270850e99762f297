/*
 * Shows a paged list of agencies in a pull-to-refresh layout and opens a tapped entry's URL in
 * WebActivity. Every fetch goes through getAgencies, which sends a GetAgenciesRequest whose
 * replies all reach one shared listener. The initial load, a swipe refresh and a load-more at the
 * end of the list differ only in the page number they ask for. mCurrentPage holds the last page
 * applied and orders the replies: page 1 replaces the list, later pages are appended, and
 * load-more asks for the page after it.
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
import com.dallavex.android.adapter.AgencyAdapter;
import com.dallavex.android.api.Agency;
import com.dallavex.android.api.Page;
import com.dallavex.android.api.Response;
import com.dallavex.android.request.GetAgenciesRequest;
import com.dallavex.android.util.AppUtils;
import com.dallavex.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class AgencyFragment extends BaseFragment {

    private SwipeRefreshLayout mLayoutRefresh;

    private LoadMoreListView mListView;
    private List<Agency> mAgencyList;
    private AgencyAdapter mAgencyAdapter;

    /**
     * Starts at 0 so the first reply, page 1, passes the order check in onSuccess, since 1 is not
     * above 0 + 1.
     */
    private int mCurrentPage = 0;

    public AgencyFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        mAgencyList = new ArrayList<>();
        // The adapter is given this same list object, so the later clear and addAll calls change
        // what it shows once it is notified.
        mAgencyAdapter = new AgencyAdapter(getActivity(), mAgencyList);

        mListView = (LoadMoreListView)view.findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mAgencyAdapter);

        mLayoutRefresh = (SwipeRefreshLayout)view.findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        // Posted rather than run here, so the first load and its spinner start after the view is
        // attached.
        mLayoutRefresh.post(mInitDataRunnable);

        return view;
    }

    private Runnable mInitDataRunnable = new Runnable() {

        @Override
        public void run() {
            // The spinner is switched on by hand because only a user swipe starts it by itself.
            mLayoutRefresh.setRefreshing(true);

            getAgencies(1);
        }
    };

    private GetAgenciesRequest.OnFinishedListener mOnGetAgenciesFinishedListener =
            new GetAgenciesRequest.OnFinishedListener() {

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
        public void onSuccess(final Response response, final Page page, final List<Agency> agencyList) {
            // A load-more reply that comes after a refresh's page 1 no longer follows the list.
            if (page.getCurrentPage() > mCurrentPage + 1) {
                return;
            }
            // Example: with pages 1 to 3 loaded, a refresh reply for page 1 sets mCurrentPage to
            // 1; a late page 4 reply then fails 4 > 2 and is dropped.
            mCurrentPage = page.getCurrentPage();
            if (mCurrentPage == 1) {
                mAgencyList.clear();
                mAgencyList.addAll(agencyList);
                // Invalidated rather than changed, because page 1 replaces the whole list instead
                // of extending it.
                mAgencyAdapter.notifyDataSetInvalidated();
            } else {
                mAgencyList.addAll(agencyList);
                mAgencyAdapter.notifyDataSetChanged();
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
            getAgencies(1);
        }
    };

    private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener =
            new LoadMoreListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            // Asks for the page after the last one applied, so a reply for it passes the order
            // check and is appended.
            getAgencies(mCurrentPage + 1);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                final long id) {
            Intent intent = new Intent(getActivity(), WebActivity.class);

            intent.putExtra("title", getString(R.string.party_agency));
            // position indexes the backing list directly, so it must line up with the rows the
            // adapter shows.
            intent.putExtra("url", mAgencyList.get(position).getUrl());

            startActivity(intent);
        }
    };

    private void getAgencies(final int page) {
        GetAgenciesRequest request = new GetAgenciesRequest();

        request.setPage(page);
        request.setListener(mOnGetAgenciesFinishedListener);
        request.send(getActivity());
    }
}
