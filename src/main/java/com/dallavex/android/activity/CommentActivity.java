/*
 * Shows the comments on one target, named by the target id and type from the launching intent, and
 * lets the user post new ones. Pages are fetched through GetCommentsRequest: a swipe refresh or
 * the first load asks for page 1, and scrolling to the end asks for the page after mCurrentPage.
 * Replies land in mOnGetCommentsFinishedListener, which replaces or extends mCommentList, the list
 * the adapter reads. Tapping a row stores that comment's id in mQuoteId, so the next post is sent
 * as a reply to it. The editor's action key posts the text, and a successful post is appended to
 * the end of the list.
 */
package com.dallavex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dallavex.android.R;
import com.dallavex.android.adapter.CommentAdapter;
import com.dallavex.android.api.Comment;
import com.dallavex.android.api.Page;
import com.dallavex.android.api.Response;
import com.dallavex.android.base.BaseApplication;
import com.dallavex.android.request.GetCommentsRequest;
import com.dallavex.android.request.PublishCommentRequest;
import com.dallavex.android.util.AppUtils;
import com.dallavex.android.widget.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends BaseActivity {

    private EditText mEditContent;

    private FrameLayout mLayoutEmpty;
    private SwipeRefreshLayout mLayoutRefresh;
    private LoadMoreListView mListView;

    /**
     * Shared with mCommentAdapter, so every change here must be followed by a notify call on the
     * adapter.
     */
    private List<Comment> mCommentList;
    private CommentAdapter mCommentAdapter;

    private int mTargetId;
    private String mTargetType;
    /**
     * Id of the comment being replied to, sent with the next post; it is null until a row is
     * tapped and is reset to null after a successful post.
     */
    private String mQuoteId;

    /**
     * Last page number merged into the list; it is 0 before any page arrives, so the first
     * load-more asks for page 1.
     */
    private int mCurrentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        Intent intent = getIntent();
        mTargetId = intent.getIntExtra("target_id", 0);
        mTargetType = intent.getStringExtra("target_type");

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.comment);

        mLayoutEmpty = (FrameLayout) findViewById(R.id.layout_empty);
        mEditContent = (EditText) findViewById(R.id.edit_content);
        mEditContent.setOnEditorActionListener(mOnEditorActionListener);

        mCommentList = new ArrayList<Comment>();
        mCommentAdapter = new CommentAdapter(this, mCommentList);
        mListView = (LoadMoreListView) findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setAdapter(mCommentAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        // Posted rather than run directly, so the spinner and first request start from the view's
        // message queue once onCreate has returned.
        mLayoutRefresh.post(mInitDataRunnable);
    }

    /**
     * Fires one request for the given 1-based page; the result comes back asynchronously through
     * mOnGetCommentsFinishedListener.
     */
    private void getComments(int page) {
        GetCommentsRequest request = new GetCommentsRequest();
        request.setPage(page);
        request.setTargetId(mTargetId);
        request.setTargetType(mTargetType);
        request.setListener(mOnGetCommentsFinishedListener);
        request.send(this);
    }

    private Runnable mInitDataRunnable = new Runnable() {

        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getComments(1);
        }

    };

    private GetCommentsRequest.OnFinishedListener mOnGetCommentsFinishedListener = new GetCommentsRequest.OnFinishedListener() {

        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(CommentActivity.this, response);
            // Turning off hasMore stops the list from asking for further pages after an error; a
            // swipe refresh can still reload page 1.
            mListView.setHasMore(false);
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }

        @Override
        public void onSuccess(Response response, Page page, List<Comment> commentList) {
            // A load-more reply that comes after a refresh's page 1 no longer follows the list.
            if (page.getCurrentPage() > mCurrentPage + 1) {
                return;
            }
            // For example, with pages 1 to 3 shown, a refresh reply for page 1 sets this to 1, and
            // a page 4 reply arriving later fails the check above because 4 > 2.
            mCurrentPage = page.getCurrentPage();

            // Page 1 replaces the whole list, so the adapter is invalidated; later pages are
            // appended and only need a change notification.
            if (mCurrentPage == 1) {
                mCommentList.clear();
                mCommentList.addAll(commentList);
                mCommentAdapter.notifyDataSetInvalidated();
            } else {
                mCommentList.addAll(commentList);
                mCommentAdapter.notifyDataSetChanged();
            }

            // The empty view appears only when the merged list has no comments.
            mLayoutEmpty.setVisibility(mCommentList.size() == 0 ? View.VISIBLE : View.GONE);
            mListView.setHasMore(page.hasMore());
            mListView.setLoadingMore(false);
            mLayoutRefresh.setRefreshing(false);
        }

    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            getComments(1);
        }

    };

    private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            getComments(mCurrentPage + 1);
        }

    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list has no header, so the click position indexes mCommentList directly.
            Comment comment = mCommentList.get(position);
            mQuoteId = String.valueOf(comment.getId());
            String userName = comment.getUser().getName();
            mEditContent.setHint(getString(R.string.reply) + userName);
        }

    };

    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // A user who is not logged in is sent to LoginActivity and nothing is posted; the
            // typed text stays in the box.
            if (!BaseApplication.getConfigManager().isLogined()) {
                Intent intent = new Intent(CommentActivity.this, LoginActivity.class);
                startActivity(intent);
            } else {
                // Trimmed first, so text made only of spaces counts as empty and triggers the
                // alert instead of a request.
                String content = mEditContent.getText().toString().trim();
                if (content.length() == 0) {
                    AppUtils.showAlertDialog(CommentActivity.this, R.string.content_empty);
                } else {
                    PublishCommentRequest request = new PublishCommentRequest();
                    request.setTargetId(mTargetId);
                    request.setTargetType(mTargetType);
                    request.setBody(content);
                    request.setQuoteId(mQuoteId);
                    request.setListener(mOnPublishCommentFinishedListener);
                    request.send(CommentActivity.this);
                }
            }

            // Returning true consumes the editor action in every branch, so the keyboard's default
            // action does not also run.
            return true;
        }

    };

    private PublishCommentRequest.OnFinishedListener mOnPublishCommentFinishedListener = new PublishCommentRequest.OnFinishedListener() {

        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(CommentActivity.this, response);
        }

        @Override
        public void onSuccess(Response response, Comment comment) {
            // Clears the reply target and the hint so the next post is a plain comment, not
            // another reply to the same one.
            mQuoteId = null;
            mEditContent.setHint(R.string.comment_hint);
            mEditContent.setText("");

            // The new comment goes to the end of the list, and the selection below scrolls to that
            // last row.
            mCommentList.add(comment);
            mCommentAdapter.notifyDataSetChanged();
            mLayoutEmpty.setVisibility(View.GONE);
            mListView.setSelection(mCommentList.size() - 1);
            AppUtils.hideSoftInput(CommentActivity.this);
        }

    };

}
