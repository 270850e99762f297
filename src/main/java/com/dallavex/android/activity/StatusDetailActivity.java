/*
 * Shows one status post, chosen by the "id" intent extra, and lets the user act on it. onCreate
 * binds the views and calls getStatusDetail(), and the success listener fills the header,
 * favourite state, photo list and comment list. That listener is the only place that sets
 * mStatusDetail. The favourite button (when logged in), the author avatar, photo taps and the
 * options menu all read it, so they rely on one load having succeeded. A broadcast receiver
 * reloads the post when it is updated and closes the screen when it is deleted, but only for
 * broadcasts that carry this post's id.
 */
package com.dallavex.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallavex.android.R;
import com.dallavex.android.api.Comment;
import com.dallavex.android.api.Response;
import com.dallavex.android.api.Status;
import com.dallavex.android.api.StatusDetail;
import com.dallavex.android.api.User;
import com.dallavex.android.base.BaseApplication;
import com.dallavex.android.constant.ActionType;
import com.dallavex.android.constant.TargetType;
import com.dallavex.android.request.GetStatusDetailRequest;
import com.dallavex.android.request.LikeRequest;
import com.dallavex.android.util.AppUtils;
import com.dallavex.android.widget.AdjustImageView;

import java.util.ArrayList;
import java.util.List;

public class StatusDetailActivity extends BaseActivity {
    /**
     * Read once in onCreate from the "id" extra, with 0 as the default when it is absent. It
     * selects which broadcasts apply, which detail is requested, and which id is passed to the
     * comment and edit screens.
     */
    private int mStatusId;
    private LinearLayout mLayoutContent;
    private ProgressBar mProgressBar;
    private ImageView mImgUser;
    private TextView mTxtName;
    private TextView mTxtTime;
    private TextView mTxtCategory;
    private TextView mTxtBody;

    private ImageView mImgFavourite;
    private TextView mTxtCommentsCount;

    private LinearLayout mLayoutImages;
    private LinearLayout mLayoutComments;
    private LinearLayout mLayoutComment;

    /**
     * Null until the first successful response, then replaced by each later load. The favourite
     * and like handlers read and change its Status.
     */
    private StatusDetail mStatusDetail;

    private BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without an "id" extra reads as 0, so it matches only when this screen
            // was also opened without an id.
            if (mStatusId == intent.getIntExtra("id", 0)) {
                String action = intent.getAction();
                if (TextUtils.equals(action, ActionType.UPDATE_STATUS)) {
                    // Reloading reuses the same listener, and the list builders clear their
                    // containers first, so a reload replaces the content rather than appending to
                    // it.
                    getStatusDetail();
                } else if (TextUtils.equals(action, ActionType.DELETE_STATUS)) {
                    // The post no longer exists, so the screen closes instead of keeping stale
                    // content.
                    finish();
                }
            }
        }
    };

    private GetStatusDetailRequest.OnFinishedListener mOnGetStatusDetailFinishedListener
            = new GetStatusDetailRequest.OnFinishedListener() {
        @Override
        public void onSuccess(Response response, StatusDetail statusDetail) {
            mStatusDetail = statusDetail;
            User user = statusDetail.getUser();
            Status status = statusDetail.getStatus();
            BaseApplication.getImageManager().setImage(mImgUser, user.getAvatar());
            mTxtName.setText(user.getName());
            mTxtTime.setText(status.getTime());
            mTxtCategory.setText(status.getCategoryName());
            // TextUtils.isEmpty treats both null and "" as empty, so a post without a category
            // shows no empty label.
            mTxtCategory.setVisibility(TextUtils.isEmpty(status.getCategoryName()) ? View.GONE : View.VISIBLE);
            mTxtBody.setText(status.getBody());
            mImgFavourite.setSelected(status.isFavouriting());
            // The count comes from the server's comment total, not from the size of the returned
            // comment list, so the two can differ.
            mTxtCommentsCount.setText(String.valueOf(status.getCommentsCount()));
            // The comment section is hidden when the list is empty. For example, zero comments
            // hides mLayoutComment, while one or more shows it.
            mLayoutComment.setVisibility(statusDetail.getComments().size() == 0 ? View.GONE : View.VISIBLE);
            mLayoutImages.setVisibility(statusDetail.getPhotos().size() == 0 ? View.GONE : View.VISIBLE);
            updateImageList(statusDetail.getPhotos());
            updateCommentList(statusDetail.getComments());
            // Forces onCreateOptionsMenu to run again now that mStatusDetail is set, so the edit
            // item can appear for the author.
            supportInvalidateOptionsMenu();
            mLayoutContent.setVisibility(View.VISIBLE);
            // The spinner is hidden only after the content has been made visible.
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(StatusDetailActivity.this, response);
            // On failure the content stays invisible. Only the spinner is hidden, so the user sees
            // the error handling and an empty screen.
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Shared by the comment button and the comment section. Both open the comment screen for this
     * status by type and id.
     */
    private View.OnClickListener mBtnCommentOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(StatusDetailActivity.this, CommentActivity.class);
            intent.putExtra("target_type", TargetType.STATUS);
            intent.putExtra("target_id", mStatusId);
            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnFavouriteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a login, the user is sent to the login screen and no like request is sent.
            if (!BaseApplication.getConfigManager().isLogined()) {
                Intent intent = new Intent(StatusDetailActivity.this, LoginActivity.class);
                startActivity(intent);
            } else {
                Status status = mStatusDetail.getStatus();
                int id = status.getId();
                boolean isFavouriting = status.isFavouriting();
                LikeRequest likeRequest = new LikeRequest();
                likeRequest.setTargetId(id);
                likeRequest.setTargetType(TargetType.STATUS);
                // The action is chosen from the cached flag. If it is true, UNLIKE is sent; if it
                // is false, LIKE is sent. Each click therefore toggles the state.
                likeRequest.setAction(isFavouriting ? LikeRequest.UNLIKE : LikeRequest.LIKE);
                likeRequest.setListener(mOnLikeFinishedListener);
                likeRequest.send(StatusDetailActivity.this);
            }
        }
    };

    private LikeRequest.OnFinishedListener mOnLikeFinishedListener = new LikeRequest.OnFinishedListener() {
        @Override
        public void onSuccess(Response response, boolean liked, int likesCount) {
            AppUtils.showToast(StatusDetailActivity.this, response.getMessage());
            // The cached flag is updated from the server's answer, so the next click sends the
            // opposite action.
            mStatusDetail.getStatus().setFavouriting(liked);
            mImgFavourite.setSelected(liked);
        }

        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(StatusDetailActivity.this, response);
        }
    };

    private View.OnClickListener mImgUserOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(StatusDetailActivity.this, UserDetailActivity.class);
            // Passes the author's getUid() value under the "id" key expected by the user screen.
            intent.putExtra("id", mStatusDetail.getUser().getUid());
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_status_detail);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ActionType.UPDATE_STATUS);
        intentFilter.addAction(ActionType.DELETE_STATUS);
        // This registration is paired with unregisterReceiver in onDestroy, which keeps the
        // receiver tied to this activity's lifetime.
        registerReceiver(mHandleMessageReceiver, intentFilter);

        mStatusId = getIntent().getIntExtra("id", 0);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.status_detail);

        LinearLayout btnComment = (LinearLayout) findViewById(R.id.btn_comment);
        btnComment.setOnClickListener(mBtnCommentOnClickListener);

        LinearLayout btnFavourite = (LinearLayout) findViewById(R.id.btn_favourite);
        btnFavourite.setOnClickListener(mBtnFavouriteOnClickListener);

        mLayoutContent = (LinearLayout) findViewById(R.id.layout_content);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        mImgUser = (ImageView) findViewById(R.id.img_user);
        mImgUser.setOnClickListener(mImgUserOnClickListener);

        mTxtName = (TextView) findViewById(R.id.txt_name);
        mTxtTime = (TextView) findViewById(R.id.txt_time);
        mTxtCategory = (TextView) findViewById(R.id.txt_category);
        mTxtBody = (TextView) findViewById(R.id.txt_body);
        mImgFavourite = (ImageView) findViewById(R.id.img_favourite);
        mTxtCommentsCount = (TextView) findViewById(R.id.txt_comments_count);
        mLayoutImages = (LinearLayout) findViewById(R.id.layout_images);
        mLayoutComments = (LinearLayout) findViewById(R.id.layout_comments);

        mLayoutComment = (LinearLayout) findViewById(R.id.layout_comment);
        // The comment section reuses the comment button's listener, so tapping either opens the
        // same screen.
        mLayoutComment.setOnClickListener(mBtnCommentOnClickListener);

        // The content stays hidden behind the spinner until the first successful load fills it.
        mLayoutContent.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);

        getStatusDetail();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Before the detail has loaded, no edit item is added. After loading, it is added only
        // when the post's user id equals the logged-in session id.
        if (mStatusDetail != null) {
            int userId = mStatusDetail.getUser().getId();
            int loginUserId = BaseApplication.getConfigManager().getSession().getId();
            if (userId == loginUserId) {
                MenuItem menuItem = menu.add(0, R.id.btn_edit, 0, R.string.edit);
                MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
            }
        }
        // Returning true lets the menu display, even when it has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.btn_edit) {
            startStatusPublishActivity();
            return true;
        }
        // Returning false reports that the item was not handled here, leaving it to other
        // handling.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Removes the receiver registered in onCreate. This runs before super.onDestroy().
        unregisterReceiver(mHandleMessageReceiver);
        super.onDestroy();
    }

    /**
     * Sends the request asynchronously. The result arrives through
     * mOnGetStatusDetailFinishedListener. It is called from onCreate and from the update
     * broadcast.
     */
    private void getStatusDetail() {
        GetStatusDetailRequest getStatusDetailRequest = new GetStatusDetailRequest(mStatusId);
        getStatusDetailRequest.setListener(mOnGetStatusDetailFinishedListener);
        getStatusDetailRequest.send(this);
    }

    private void updateImageList(List<String> imageList) {
        // Clearing first keeps the rows from being duplicated when a reload happens.
        mLayoutImages.removeAllViews();
        for (int i = 0; i < imageList.size(); i++) {
            initImageView(mLayoutImages, imageList.get(i), i);
        }
    }

    private void initImageView(LinearLayout parent, final String image, final int position) {
        LayoutInflater inflater = getLayoutInflater();
        // Inflating with the parent but without attaching gives the view LayoutParams generated by
        // that LinearLayout. That is why the cast to LinearLayout.LayoutParams below works, and
        // the view is added by hand later.
        View view = inflater.inflate(R.layout.layout_image_item, parent, false);
        AdjustImageView imgCover = (AdjustImageView) view.findViewById(R.id.img_cover);

        BaseApplication.getImageManager().setImage(imgCover, image);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StatusDetailActivity.this, PreviewImageActivity.class);
                // The whole photo list and the tapped position are passed, so the preview can open
                // at the chosen image and page through the rest.
                intent.putStringArrayListExtra("images", (ArrayList<String>) mStatusDetail.getPhotos());
                intent.putExtra("index", position);
                startActivity(intent);
            }
        });

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Only rows after the first get a top gap. For example, three photos get margins of 0,
        // 10dp and 10dp, with each 10dp converted to pixels by dip2px.
        layoutParams.topMargin = position == 0 ? 0 : AppUtils.dip2px(this, 10.0F);

        parent.addView(view);
    }

    private void updateCommentList(List<Comment> comments) {
        // Rebuilt from scratch on each load, just like the image list.
        mLayoutComments.removeAllViews();
        for (int i = 0; i < comments.size(); i++) {
            initCommentView(mLayoutComments, comments.get(i));
        }
    }

    private void initCommentView(LinearLayout parent, final Comment comment) {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without attaching, like the image rows, and then added explicitly at the end.
        View view = inflater.inflate(R.layout.layout_comment_item, parent, false);

        ImageView imgUser = (ImageView) view.findViewById(R.id.img_user);
        TextView txtUserName = (TextView) view.findViewById(R.id.txt_name);
        TextView txtTime = (TextView) view.findViewById(R.id.txt_time);
        TextView txtBody = (TextView) view.findViewById(R.id.txt_body);

        // Each row shows the comment author's avatar and name along with the comment's time and
        // body.
        BaseApplication.getImageManager().setImage(imgUser, comment.getUser().getAvatar());
        txtUserName.setText(comment.getUser().getName());
        txtTime.setText(comment.getTime());
        txtBody.setText(comment.getBody());

        parent.addView(view);
    }

    private void startStatusPublishActivity() {
        Intent intent = new Intent(this, StatusPublishActivity.class);
        // The editor receives the same status id this screen was opened with.
        intent.putExtra("id", mStatusId);
        startActivity(intent);
    }
}
