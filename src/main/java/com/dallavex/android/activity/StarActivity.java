/*
 * Lists users from GetStarsRequest in a pull-to-refresh list. The first load is posted to the
 * refresh layout so the spinner can be shown, and swipe-to-refresh runs the same request again.
 * Each successful reply replaces the whole list, since no page is requested and no load-more
 * listener is set. A failed reply reports the error and stops the spinner without changing the
 * list.
 */
package com.dallavex.android.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;

import com.dallavex.android.R;
import com.dallavex.android.adapter.MemberAdapter;
import com.dallavex.android.api.Response;
import com.dallavex.android.api.User;
import com.dallavex.android.request.GetStarsRequest;
import com.dallavex.android.util.AppUtils;
import com.dallavex.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class StarActivity extends BaseActivity {
    private LoadMoreListView mListView;
    private SwipeRefreshLayout mLayoutRefresh;

    private MemberAdapter mUserAdapter;
    /**
     * The adapter was built on this list, so it is changed in place and never reassigned; a new
     * list would not reach the adapter.
     */
    private List<User> mUserList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.main_star);

        mUserList = new ArrayList<>();
        mUserAdapter = new MemberAdapter(this, mUserList);

        mListView = (LoadMoreListView) findViewById(R.id.list_view);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mUserAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        // Posted so it runs once the layout is attached and laid out, where setRefreshing(true)
        // actually shows the spinner.
        mLayoutRefresh.post(mInitDataRunnable);
    }

    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            // Only the first load sets the spinner by hand; a swipe turns it on by itself.
            mLayoutRefresh.setRefreshing(true);
            getStars();
        }
    };

    private GetStarsRequest.OnFinishedListener mOnGetStarsFinishedListener
            = new GetStarsRequest.OnFinishedListener() {
        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(StarActivity.this, response);
            mLayoutRefresh.setRefreshing(false);
        }

        @Override
        public void onSuccess(Response response, List<User> userList) {
            // Full replacement: an empty reply empties the list.
            mUserList.clear();
            mUserList.addAll(userList);
            mUserAdapter.notifyDataSetInvalidated();
            mLayoutRefresh.setRefreshing(false);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener
            mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            getStars();
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        }
    };

    private void getStars() {
        final GetStarsRequest request = new GetStarsRequest();
        request.setListener(mOnGetStarsFinishedListener);
        request.send(this);
    }
}
