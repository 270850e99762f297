/*
 * Shows a paged list of stations with pull-to-refresh and load-more, and opens a department detail
 * for a tapped station. onCreateView builds the adapter over mStationList, then posts a runnable
 * that starts the spinner and requests page 1. Refresh always asks for page 1 and load-more asks
 * for mCurrentPage + 1. Both replies go to one listener, which replaces the list on page 1,
 * appends any other page, and advances mCurrentPage.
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
import com.dallavex.android.activity.DepartmentDetailActivity;
import com.dallavex.android.adapter.StationAdapter;
import com.dallavex.android.api.Page;
import com.dallavex.android.api.Response;
import com.dallavex.android.api.Station;
import com.dallavex.android.request.GetStationsRequest;
import com.dallavex.android.util.AppUtils;
import com.dallavex.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class StationFragment extends BaseFragment {

    /**
     * Highest page merged into the list. It stays 0 until the first reply, so a load-more before
     * then would ask for page 1.
     */
    private int mCurrentPage = 0;
    /**
     * The adapter shares this list, so edits show only after the adapter is notified.
     */
    private List<Station> mStationList;
    private SwipeRefreshLayout mLayoutRefresh;
    private LoadMoreListView mListView;
    private StationAdapter mStationAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        mStationList = new ArrayList<Station>();
        mStationAdapter = new StationAdapter(getActivity(), mStationList);

        mListView = (LoadMoreListView) view.findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mStationAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        // View.post queues the first load on the UI thread instead of running it inside
        // onCreateView.
        mLayoutRefresh.post(mInitDataRunnable);

        return view;
    }

    private void getStations(int page) {
        GetStationsRequest getStationsRequest = new GetStationsRequest();
        getStationsRequest.setPage(page);
        getStationsRequest.setListener(mOnGetStationsFinishedListener);
        // The reply comes back through mOnGetStationsFinishedListener, the only place where
        // mCurrentPage and the list change.
        getStationsRequest.send(getActivity());
    }

    //-----------------------------------------------------------------------------
    // Event handlers.
    //-----------------------------------------------------------------------------

    // Load the first page on start.
    private Runnable mInitDataRunnable = new Runnable() {

        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getStations(1);
        }
    };

    private GetStationsRequest.OnFinishedListener mOnGetStationsFinishedListener = new GetStationsRequest.OnFinishedListener() {

        @Override
        public void onSuccess(Response response, Page page, List<Station> stationList) {
            // A load-more reply that comes after a refresh's page 1 no longer follows the list.
            if (page.getCurrentPage() > mCurrentPage + 1) {
                // Example: with pages 1 to 3 shown, a load-more asks for page 4. A refresh's page
                // 1 arrives first and sets mCurrentPage to 1. The later page 4 then meets 4 > 2
                // and is dropped.
                return;
            }
            mCurrentPage = page.getCurrentPage();
            // Page 1 replaces the list and invalidates the adapter; any later page is appended and
            // reported as a change.
            if (mCurrentPage == 1) {
                mStationList.clear();
                mStationList.addAll(stationList);
                mStationAdapter.notifyDataSetInvalidated();
            } else {
                mStationList.addAll(stationList);
                mStationAdapter.notifyDataSetChanged();
            }
            // The server's hasMore decides whether the list keeps offering load-more; the spinners
            // stop on the success path and on the failure path alike.
            mListView.setHasMore(page.hasMore());
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }

        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(getActivity(), response);
            // After a failure load-more stays off until a later successful reply sets hasMore
            // again.
            mListView.setHasMore(false);
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            getStations(1);
        }
    };

    private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            getStations(mCurrentPage + 1);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), DepartmentDetailActivity.class);
            // position indexes mStationList directly; the station's id and name become the "id"
            // and "title" extras.
            intent.putExtra("id", mStationList.get(position).getId());
            intent.putExtra("title", mStationList.get(position).getName());
            startActivity(intent);
        }
    };
}
