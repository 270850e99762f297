/*
 * Shows a paged feed of statuses with pull-to-refresh and load-more, opens a status detail on tap,
 * and offers a publish item that leads to the publish screen or to login. A broadcast receiver
 * registered in onCreate and unregistered in onDestroy reloads page 1 when a status is updated or
 * deleted. All loads go through getStatuses and end in one reply listener. That listener replaces
 * the list on page 1, appends other pages, tracks mCurrentPage and then broadcasts REFRESH_STATUS.
 * The first load is posted from onCreateView so it runs after the view is built.
 */
package com.dallavex.android.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dallavex.android.R;
import com.dallavex.android.activity.LoginActivity;
import com.dallavex.android.activity.StatusDetailActivity;
import com.dallavex.android.activity.StatusPublishActivity;
import com.dallavex.android.adapter.StatusAdapter;
import com.dallavex.android.api.Page;
import com.dallavex.android.api.Response;
import com.dallavex.android.api.StatusItem;
import com.dallavex.android.base.BaseApplication;
import com.dallavex.android.constant.ActionType;
import com.dallavex.android.request.GetStatusesRequest;
import com.dallavex.android.util.AppUtils;
import com.dallavex.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class StatusFragment extends BaseFragment {

    /**
     * Highest page merged into mStatusList. It is 0 before any reply and goes back to 1 after each
     * refresh or broadcast-triggered reload.
     */
    private int mCurrentPage = 0;
    private List<StatusItem> mStatusList;
    private SwipeRefreshLayout mLayoutRefresh;
    private LoadMoreListView mListView;
    private StatusAdapter mStatusAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionType.UPDATE_STATUS);
        filter.addAction(ActionType.DELETE_STATUS);
        // Registered on the host activity, so it must be unregistered on that same activity, which
        // onDestroy does with getActivity().
        getActivity().registerReceiver(mHandleMessageReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status, container, false);

        mStatusList = new ArrayList<StatusItem>();
        mStatusAdapter = new StatusAdapter(getActivity(), mStatusList);

        mListView = (LoadMoreListView) view.findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mStatusAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        mLayoutRefresh.post(mInitDataRunnable);

        // Needed so the host calls onCreateOptionsMenu and shows the publish item.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem subMenuItem = menu.add(Menu.NONE, R.id.btn_publish, 0, R.string.publish);
        MenuItemCompat.setShowAsAction(subMenuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Any other item id returns false and is left to the host or other fragments.
        if (item.getItemId() == R.id.btn_publish) {
            startStatusPublishActivity();
            result = true;
        }

        return result;
    }

    @Override
    public void onDestroy() {
        // Matches the registerReceiver call in onCreate; both use the host activity as the
        // context.
        getActivity().unregisterReceiver(mHandleMessageReceiver);
        super.onDestroy();
    }

    private void getStatuses(int page) {
        GetStatusesRequest getStatusesRequest = new GetStatusesRequest();
        getStatusesRequest.setPage(page);
        getStatusesRequest.setListener(mOnGetStatusesFinishedListener);
        getStatusesRequest.send(getActivity());
    }

    private void startStatusPublishActivity() {
        boolean isLogined = BaseApplication.getConfigManager().isLogined();
        // The login check runs on each tap, so a user who has since logged in goes to the publish
        // screen.
        Class<?> activityClass = isLogined ? StatusPublishActivity.class : LoginActivity.class;
        Intent intent = new Intent(getActivity(), activityClass);
        startActivity(intent);
    }

    //-----------------------------------------------------------------------------
    // Event handlers.
    //-----------------------------------------------------------------------------

    // Load the first page on start.
    private Runnable mInitDataRunnable = new Runnable() {

        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getStatuses(1);
        }
    };

    private BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any UPDATE_STATUS or DELETE_STATUS broadcast reloads from page 1, and its reply
            // replaces the whole list with that page.
            getStatuses(1);
        }
    };

    private GetStatusesRequest.OnFinishedListener mOnGetStatusesFinishedListener = new GetStatusesRequest.OnFinishedListener() {

        @Override
        public void onSuccess(Response response, Page page, List<StatusItem> statusList) {
            // A load-more reply that comes after a refresh's page 1 no longer follows the list.
            if (page.getCurrentPage() > mCurrentPage + 1) {
                return;
            }
            mCurrentPage = page.getCurrentPage();
            if (mCurrentPage == 1) {
                mStatusList.clear();
                mStatusList.addAll(statusList);
                mStatusAdapter.notifyDataSetInvalidated();
            } else {
                mStatusList.addAll(statusList);
                mStatusAdapter.notifyDataSetChanged();
            }
            // Sent after every successful page, including appended ones. REFRESH_STATUS is not in
            // this fragment's own filter, so the broadcast does not trigger another reload here.
            getActivity().sendBroadcast(new Intent(ActionType.REFRESH_STATUS));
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
            getStatuses(1);
        }
    };

    private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            // Example: with pages 1 and 2 shown this asks for page 3. Its reply meets 3 > 3, which
            // is false, so the page passes the check and is appended.
            getStatuses(mCurrentPage + 1);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), StatusDetailActivity.class);
            // The detail screen receives the id of the status wrapped by the StatusItem at the
            // tapped position.
            intent.putExtra("id", mStatusList.get(position).getStatus().getId());
            startActivity(intent);
        }
    };
}
