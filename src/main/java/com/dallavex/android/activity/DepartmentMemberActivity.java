/*
 * Lists the members of one department, whose id comes from the launching intent, in a
 * pull-to-refresh list. The first load and each swipe refresh send the same
 * GetDepartmentMembersRequest, and a successful reply replaces mUserList, the list the adapter
 * reads, in full. Tapping a member opens UserDetailActivity with that user's uid.
 */
package com.dallavex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;

import com.dallavex.android.R;
import com.dallavex.android.adapter.MemberAdapter;
import com.dallavex.android.api.Response;
import com.dallavex.android.api.User;
import com.dallavex.android.request.GetDepartmentMembersRequest;
import com.dallavex.android.util.AppUtils;
import com.dallavex.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class DepartmentMemberActivity extends BaseActivity {

    private int mDepartmentId;

    private SwipeRefreshLayout mLayoutRefresh;
    private LoadMoreListView mListView;

    /**
     * Shared with mUserAdapter, so every change here must be followed by a notify call on the
     * adapter.
     */
    private List<User> mUserList;
    private MemberAdapter mUserAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department_member);

        Intent intent = getIntent();
        mDepartmentId = intent.getIntExtra("id", 0);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.department_members);

        mUserList = new ArrayList<User>();
        mUserAdapter = new MemberAdapter(this, mUserList);

        mListView = (LoadMoreListView) findViewById(R.id.list_view);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mUserAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        // Posted rather than run directly, so the spinner and first request start from the view's
        // message queue once onCreate has returned.
        mLayoutRefresh.post(mInitDataRunnable);
    }

    /**
     * Always asks for the whole member list; there is no page number, so each reply replaces what
     * is shown.
     */
    private void getDepartmentMembers() {
        GetDepartmentMembersRequest request = new GetDepartmentMembersRequest(mDepartmentId);
        request.setListener(mOnGetDepartmentMembersFinishedListener);
        request.send(this);
    }

    private Runnable mInitDataRunnable = new Runnable() {

        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getDepartmentMembers();
        }

    };

    private GetDepartmentMembersRequest.OnFinishedListener mOnGetDepartmentMembersFinishedListener = new GetDepartmentMembersRequest.OnFinishedListener() {

        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(DepartmentMemberActivity.this, response);
            // On failure only the spinner stops; the members already shown stay in the list.
            mLayoutRefresh.setRefreshing(false);
        }

        @Override
        public void onSuccess(Response response, List<User> userList) {
            // Cleared before adding, so a refresh replaces the list rather than adding duplicate
            // members.
            mUserList.clear();
            mUserList.addAll(userList);
            mUserAdapter.notifyDataSetInvalidated();
            mLayoutRefresh.setRefreshing(false);
        }

    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            getDepartmentMembers();
        }

    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(DepartmentMemberActivity.this, UserDetailActivity.class);
            // Passes the tapped member's uid under the "id" key; the list has no header, so the
            // position indexes mUserList directly.
            intent.putExtra("id", mUserList.get(position).getUid());
            startActivity(intent);
        }

    };

}
