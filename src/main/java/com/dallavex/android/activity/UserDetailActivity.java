/*
 * Shows one user's profile: a header with avatar, department and bio, then three sections that
 * preview the statuses the user created, commented on and favourited. Each section has a button
 * that opens the full paged list for the same user id, taken from the "id" intent extra. One
 * GetUserDetailRequest, sent after onCreate by a posted runnable and again on every swipe refresh,
 * fills the header and all three sections in its onSuccess. updateStatusList rebuilds a section's
 * rows from scratch, inflating one row per status through initStatusView. A scroll listener moves
 * the header up and fades its content as the page scrolls.
 */
package com.dallavex.android.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.dallavex.android.R;
import com.dallavex.android.api.Response;
import com.dallavex.android.api.Status;
import com.dallavex.android.api.StatusItem;
import com.dallavex.android.api.User;
import com.dallavex.android.api.UserDetail;
import com.dallavex.android.base.BaseApplication;
import com.dallavex.android.request.GetUserDetailRequest;
import com.dallavex.android.util.AppUtils;
import com.dallavex.android.widget.FixedScrollView;

import java.util.List;

/**
 * 员工详情
 */
public class UserDetailActivity extends BaseActivity {

    /**
     * Header 的高度
     */
    private float mListHeaderHeight;

    /**
     * The only state passed on: sent with the detail request and forwarded to each list screen.
     */
    private String mUserId;

    private ImageView mImgUser;
    private TextView mTxtDepartment;
    private TextView mTxtUserBio;

    private FrameLayout mLayoutHeader;

    private RelativeLayout mLayoutContent;
    private LinearLayout mLayoutCreated;
    private LinearLayout mLayoutCommented;
    private LinearLayout mLayoutFavourited;

    private FixedScrollView mScrollView;
    private SwipeRefreshLayout mLayoutRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first;
        // the overlay lets the header show under the action bar.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_user_detail);

        mUserId = getIntent().getStringExtra("id");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The title stays hidden until onSuccess has a user name to show.
        actionBar.setDisplayShowTitleEnabled(false);
        Drawable drawable = getResources().getDrawable(R.color.transparent);
        actionBar.setBackgroundDrawable(drawable);

        // A float so that the fade division in onScroll is not truncated to an integer.
        mListHeaderHeight = AppUtils.dip2px(this, 240);

        mLayoutHeader = (FrameLayout) findViewById(R.id.layout_header);

        mLayoutContent = (RelativeLayout) findViewById(R.id.layout_content);
        mLayoutCreated = (LinearLayout) findViewById(R.id.layout_created_status);
        mLayoutCommented = (LinearLayout) findViewById(R.id.layout_commented_status);
        mLayoutFavourited = (LinearLayout) findViewById(R.id.layout_favourited_status);

        // All three sections share one layout, so each child is found inside its own section
        // rather than through the activity.
        TextView txtCreatedName = (TextView) mLayoutCreated.findViewById(R.id.txt_name);
        TextView txtCreatedDesc = (TextView) mLayoutCreated.findViewById(R.id.txt_desc);
        Button btnCreatedMore = (Button) mLayoutCreated.findViewById(R.id.btn_more);

        TextView txtCommentedName = (TextView) mLayoutCommented.findViewById(R.id.txt_name);
        TextView txtCommentedDesc = (TextView) mLayoutCommented.findViewById(R.id.txt_desc);
        Button btnCommentedMore = (Button) mLayoutCommented.findViewById(R.id.btn_more);

        TextView txtFavouritedName = (TextView) mLayoutFavourited.findViewById(R.id.txt_name);
        TextView txtFavouritedDesc = (TextView) mLayoutFavourited.findViewById(R.id.txt_desc);
        Button btnFavouritedMore = (Button) mLayoutFavourited.findViewById(R.id.btn_more);

        txtCreatedName.setText(R.string.user_publish_status);
        txtCreatedDesc.setText(R.string.user_publish_status_hint);

        txtCommentedName.setText(R.string.user_comment_status);
        txtCommentedDesc.setText(R.string.user_comment_status_hint);

        txtFavouritedName.setText(R.string.user_favorite_status);
        txtFavouritedDesc.setText(R.string.user_favorite_status_hint);

        btnCreatedMore.setOnClickListener(mBtnCreatedMoreOnClickListener);
        btnCommentedMore.setOnClickListener(mBtnCommentedMoreOnClickListener);
        btnFavouritedMore.setOnClickListener(mBtnFavouritedMoreOnClickListener);

        mImgUser = (ImageView) mLayoutHeader.findViewById(R.id.img_user);
        mTxtDepartment = (TextView) mLayoutHeader.findViewById(R.id.txt_department);
        mTxtUserBio = (TextView) mLayoutHeader.findViewById(R.id.txt_desc);

        mScrollView = (FixedScrollView) findViewById(R.id.scroll_view);
        mScrollView.setOnScrollListener(mOnScrollListener);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        // Posted so the spinner and request start on the UI thread after onCreate returns.
        mLayoutRefresh.post(mInitDataRunnable);
    }

    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            // A load started in code, unlike a swipe, does not show the spinner by itself.
            mLayoutRefresh.setRefreshing(true);
            getUserDetail();
        }
    };

    private void getUserDetail() {
        GetUserDetailRequest getUserDetailRequest = new GetUserDetailRequest(mUserId);
        getUserDetailRequest.setListener(mOnGetUserDetailFinishedListener);
        getUserDetailRequest.send(this);
    }

    private GetUserDetailRequest.OnFinishedListener mOnGetUserDetailFinishedListener = new GetUserDetailRequest.OnFinishedListener() {

        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(UserDetailActivity.this, response);

            // On failure the screen keeps what it showed before and the user can swipe to retry.
            mLayoutRefresh.setRefreshing(false);
        }

        @Override
        public void onSuccess(Response response, UserDetail userDetail) {
            User user = userDetail.getUser();

            ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle(user.getName());
            // Turned on here because onCreate hid the title while the name was still unknown.
            actionBar.setDisplayShowTitleEnabled(true);

            // Shows img_default_head as the fallback image for the avatar.
            BaseApplication.getImageManager().setImage(mImgUser, user.getAvatar(), R.drawable.img_default_head);
            mTxtDepartment.setText(user.getDepartmentName());
            mTxtUserBio.setText(user.getBio());

            // Each refresh rebuilds all three sections, so they always match the latest reply.
            updateStatusList(mLayoutCreated, userDetail.getCreatedStatuses());
            updateStatusList(mLayoutCommented, userDetail.getCommentedStatuses());
            updateStatusList(mLayoutFavourited, userDetail.getFavouritedStatuses());

            mLayoutRefresh.setRefreshing(false);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // The swipe already shows the spinner, so only the request is sent.
            getUserDetail();
        }

    };

    private FixedScrollView.OnScrollListener mOnScrollListener = new FixedScrollView.OnScrollListener() {
        @Override
        public void onScroll(int l, int t) {
            // Move background photo (parallax effect), at most by the header height
            float y = Math.max(-Math.max(t, 0), -mListHeaderHeight);
            // t is clamped to at least 0, so overscroll leaves the header in place. Example with
            // mListHeaderHeight 480: t = 120 gives y = -120; t = 600 gives y = -480.
            ViewHelper.setTranslationY(mLayoutHeader, y);

            // Fade header content out
            ViewHelper.setAlpha(mLayoutContent, 1.0f - Math.max(t, 0) / mListHeaderHeight);
        }
    };

    private View.OnClickListener mBtnCreatedMoreOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Each "more" button opens the full list screen for its section and passes the same
            // user id as the "id" extra.
            Intent intent = new Intent(UserDetailActivity.this, UserCreatedStatusActivity.class);
            intent.putExtra("id", mUserId);
            startActivity(intent);
        }

    };

    private View.OnClickListener mBtnCommentedMoreOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(UserDetailActivity.this, UserCommentedStatusActivity.class);
            intent.putExtra("id", mUserId);
            startActivity(intent);
        }

    };

    private View.OnClickListener mBtnFavouritedMoreOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(UserDetailActivity.this, UserFavouritedStatusActivity.class);
            intent.putExtra("id", mUserId);
            startActivity(intent);
        }

    };

    /**
     * 更新帖子列表
     */
    private void updateStatusList(LinearLayout layout, List<StatusItem> statusList) {
        // Each section has a container of rows, a "more" area and an empty-state area.
        LinearLayout layoutStatuses = (LinearLayout) layout.findViewById(R.id.layout_statuses);
        LinearLayout layoutMore = (LinearLayout) layout.findViewById(R.id.layout_more);
        LinearLayout layoutNone = (LinearLayout) layout.findViewById(R.id.layout_none);

        // Old rows are removed first; without this a refresh would add the same statuses again.
        layoutStatuses.removeAllViews();

        for (int i = 0; i < statusList.size(); i++) {
            initStatusView(layoutStatuses, statusList.get(i), i);
        }

        // Exactly one of these is visible: "more" when there are statuses, the empty state when
        // the list is empty.
        layoutMore.setVisibility(statusList.size() > 0 ? View.VISIBLE : View.GONE);
        layoutNone.setVisibility(statusList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 初始化发帖布局
     */
    private void initStatusView(LinearLayout layout, StatusItem item, int position) {
        // Inflated with the parent but not attached, so the row gets LinearLayout.LayoutParams
        // that can be cast and edited further down.
        View convertView = getLayoutInflater().inflate(R.layout.layout_status_item, layout, false);

        ImageView imgUser = (ImageView) convertView.findViewById(R.id.img_user);
        TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
        TextView txtTime = (TextView) convertView.findViewById(R.id.txt_time);
        TextView txtCategory = (TextView) convertView.findViewById(R.id.txt_category);
        TextView txtBody = (TextView) convertView.findViewById(R.id.txt_body);
        LinearLayout layoutImages = (LinearLayout) convertView.findViewById(R.id.layout_images);
        TextView txtCommentsCount = (TextView) convertView.findViewById(R.id.txt_comments_count);
        TextView txtViewsCount = (TextView) convertView.findViewById(R.id.txt_views_count);
        TextView txtFavouritesCount = (TextView) convertView.findViewById(R.id.txt_favourites_count);

        List<String> photos = item.getPhotos();
        Status status = item.getStatus();
        User user = item.getUser();

        BaseApplication.getImageManager().setImage(imgUser, user.getAvatar());

        txtName.setText(user.getName());
        txtTime.setText(status.getTime());
        txtCategory.setText(status.getCategoryName());
        // The category label is hidden when the status has no category name.
        txtCategory.setVisibility(TextUtils.isEmpty(status.getCategoryName()) ? View.GONE : View.VISIBLE);
        txtBody.setText(status.getBody());

        // The number of image views is fixed by the layout; the first photos.size() get a URL and
        // any remaining ones get null.
        for (int i = 0; i < layoutImages.getChildCount(); i++) {
            ImageView imageView = (ImageView) layoutImages.getChildAt(i);
            String photoUrl = (i < photos.size()) ? photos.get(i) : null;

            BaseApplication.getImageManager().setImage(imageView, photoUrl);
        }

        // The image strip is hidden when the status has no photos.
        layoutImages.setVisibility((photos.size() == 0) ? View.GONE : View.VISIBLE);

        txtCommentsCount.setText(String.valueOf(status.getCommentsCount()));
        txtViewsCount.setText(String.valueOf(status.getViewsCount()));
        txtFavouritesCount.setText(String.valueOf(status.getFansCount()));

        // Copied to a final local so the anonymous click listener can capture it.
        final int statusId = status.getId();
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserDetailActivity.this, StatusDetailActivity.class);
                intent.putExtra("id", statusId);
                startActivity(intent);
            }

        });

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) convertView.getLayoutParams();
        // Rows after the first are spaced 10 (through AppUtils.dip2px) from the row above; the
        // first sits flush at the top.
        layoutParams.topMargin = (position == 0) ? 0 : AppUtils.dip2px(this, 10);

        layout.addView(convertView);
    }

}
