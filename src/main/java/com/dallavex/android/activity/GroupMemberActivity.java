/*
 * Shows the members of the group whose id arrives in the intent, loaded page by page from
 * GotyeAPI. Requests go out through getGroupMember, and answers arrive in onGetGroupMemberList,
 * which replaces the list for page 0 and appends for later pages. Pull-to-refresh asks for page 0,
 * and load-more asks for the page after mCurrentPage. In select mode a tap returns the member to
 * the caller; otherwise it opens that member's detail screen.
 */
package com.dallavex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeGroup;
import com.gotye.api.GotyeUser;
import com.dallavex.android.R;
import com.dallavex.android.base.BaseApplication;
import com.dallavex.android.widget.LoadMoreListView;
import com.dallavex.android.widget.LoadMoreListView.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberActivity extends BaseActivity {

    private List<GotyeUser> mUserList;

    private LoadMoreListView mListView;

    private UserAdapter mUserAdapter;

    /**
     * Taken from the selectMode extra, which GroupActivity sets when picking a member to mention.
     */
    private boolean mIsSelectMode = false;

    /**
     * Index of the last page received. It changes only on a successful response, so a failed
     * load-more asks for the same next page again.
     */
    private int mCurrentPage = 0;

    private GotyeAPI mGotyeAPI;

    private GotyeGroup mGotyeGroup;

    private SwipeRefreshLayout mLayoutRefresh;

    /**
     * Posted to the refresh layout in onCreate, so it runs after onCreate returns. It shows the
     * spinner and asks for page 0.
     */
    private Runnable mInitDataRunnable = new Runnable() {

        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getGroupMember(0);
        }
    };

    private OnRefreshListener mOnRefreshListener = new OnRefreshListener() {

        @Override
        public void onRefresh() {
            getGroupMember(0);
        }
    };

    private OnLoadMoreListener mOnLoadMoreListener = new OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            getGroupMember(mCurrentPage + 1);
        }
    };

    private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The position indexes mUserList directly. In select mode the member's name goes back
            // as id and the nickname as name, which GroupActivity turns into a mention.
            if (mIsSelectMode) {
                Intent intent = new Intent();
                intent.putExtra("id", mUserList.get(position).getName());
                intent.putExtra("name", mUserList.get(position).getNickname());
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Intent intent = new Intent(GroupMemberActivity.this, UserDetailActivity.class);
                intent.putExtra("id", mUserList.get(position).getName());
                startActivity(intent);
            }
        }
    };

    private GotyeDelegate mGotyeDelegate = new GotyeDelegate() {

        @Override
        public void onGetGroupMemberList(int code, GotyeGroup gotyeGroup, int pageIndex,
                List<GotyeUser> pendingUserList, List<GotyeUser> userList) {
            if (code == 0 && userList != null) {
                mCurrentPage = pageIndex;
                // Page 0, from the first load or a refresh, replaces the list and invalidates the
                // adapter. Later pages are appended.
                if (mCurrentPage == 0) {
                    mUserList.clear();
                    mUserList.addAll(pendingUserList);
                    mUserAdapter.notifyDataSetInvalidated();
                } else {
                    mUserList.addAll(pendingUserList);
                    mUserAdapter.notifyDataSetChanged();
                }
            }
            // Loading and refresh indicators are reset whether or not the request succeeded. More
            // pages are asked for only after a page that brought members.
            mListView.setHasMore(code == 0 && pendingUserList != null && pendingUserList.size() > 0);
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member);

        Intent intent = getIntent();
        long groupId = intent.getLongExtra("groupId", 0);
        mIsSelectMode = intent.getBooleanExtra("selectMode", false);

        mGotyeAPI = GotyeAPI.getInstance();
        mGotyeGroup = new GotyeGroup(groupId);
        // Paired with removeListener in onDestroy.
        mGotyeAPI.addListener(mGotyeDelegate);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.group_member);

        mUserList = new ArrayList<GotyeUser>();
        mUserAdapter = new UserAdapter();

        mListView = (LoadMoreListView) findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mUserAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        mLayoutRefresh.post(mInitDataRunnable);
    }

    @Override
    protected void onDestroy() {
        mGotyeAPI.removeListener(mGotyeDelegate);
        super.onDestroy();
    }

    private void getGroupMember(int pageIndex) {
        mGotyeAPI.reqGroupMemberList(mGotyeGroup, pageIndex);
    }

    /**
     * Rows over mUserList. getItem and getItemId both return the position itself.
     */
    private class UserAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mUserList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_group_member_item,
                        parent, false);
            }
            ImageView imgUser = (ImageView) convertView.findViewById(R.id.img_user);
            TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);

            GotyeUser user = mUserList.get(position);

            // The avatar is set from the user's info through the application's shared image
            // manager.
            BaseApplication.getImageManager().setImage(imgUser, user.getInfo());
            txtName.setText(user.getNickname());

            return convertView;
        }
    }

}
