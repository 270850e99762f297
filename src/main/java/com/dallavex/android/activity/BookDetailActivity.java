/*
 * Loads one book's details by the "id" extra, shows them, and drives a single button that
 * downloads the book's file or opens it as a PDF. The detail reply sets mDataUrl, the data URL
 * without its query string, which is the key for download state and cache path in the shared
 * BookManager. The button's label and enabled state follow that state on load, on click, and
 * through mDownloadListener's progress and finish events. The listener is added to the manager in
 * onCreate and removed in onDestroy. The content stays hidden behind a progress bar until the
 * detail arrives.
 */
package com.dallavex.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dallavex.android.R;
import com.dallavex.android.api.BookDetail;
import com.dallavex.android.api.Response;
import com.dallavex.android.base.BaseApplication;
import com.dallavex.android.manager.BookManager;
import com.dallavex.android.manager.DownloadManager;
import com.dallavex.android.request.GetBookDetailRequest;
import com.dallavex.android.util.AppUtils;

import java.io.File;

public class BookDetailActivity extends BaseActivity {

    /**
     * Read from the "id" extra, which gives 0 if the extra is absent, and sent as it is in the
     * detail request.
     */
    private int mBookId;
    /**
     * Null until the detail reply arrives. The button stays gone until then.
     */
    private String mDataUrl;
    private BookManager mBookManager;

    private ScrollView mScrollView;
    private ProgressBar mProgressBar;
    private ImageView mImgCover;
    private TextView mTxtName;
    private TextView mTxtAuthor;
    private TextView mTxtPublisher;
    private TextView mTxtTime;
    private TextView mTxtBody;
    private Button mBtnOpen;

    private GetBookDetailRequest.OnFinishedListener mOnGetBookDetailFinishedListener = new GetBookDetailRequest.OnFinishedListener() {
        @Override
        public void onSuccess(Response response, BookDetail bookDetail) {
            String dataUrl = bookDetail.getDataUrl();
            int index = dataUrl.indexOf("?");
            // Example: "book.pdf?v=2" becomes "book.pdf", and a URL with no '?' is kept whole. The
            // stripped form is used for every BookManager lookup and for matching download events.
            mDataUrl = index == -1 ? dataUrl : dataUrl.substring(0, index);

            BaseApplication.getImageManager().setImage(mImgCover, bookDetail.getCover());
            mTxtName.setText(bookDetail.getName());
            mTxtAuthor.setText(getString(R.string.book_author_title, bookDetail.getAuthor()));
            mTxtPublisher.setText(getString(R.string.book_publisher_title, bookDetail.getPublisher()));
            mTxtTime.setText(getString(R.string.book_date_title, bookDetail.getPublishedDate()));
            mTxtBody.setText(bookDetail.getBody());

            boolean isFinished = mBookManager.isFinished(mDataUrl);
            boolean isDownloading = mBookManager.isDownloading(mDataUrl);
            // A finished book shows Open even if a download is also reported. A download alone
            // shows Loading with the button disabled. Neither state shows Download.
            mBtnOpen.setText(isFinished ? R.string.open : (isDownloading ? R.string.loading : R.string.download));
            mBtnOpen.setEnabled(!isDownloading);
            mBtnOpen.setVisibility(View.VISIBLE);

            // Content and button appear only on success. On failure the scroll view stays hidden
            // and the button stays gone.
            mScrollView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onFailure(Response response) {
            AppUtils.handleErrorResponse(BookDetailActivity.this, response);
            mProgressBar.setVisibility(View.INVISIBLE);
        }
    };

    private View.OnClickListener mBtnOpenOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks run in this order: no URL, download already running, no cache path, then open
            // or download.
            if (TextUtils.isEmpty(mDataUrl)) {
                AppUtils.showAlertDialog(BookDetailActivity.this, R.string.download_url_empty);
                return;
            }

            if (mBookManager.isDownloading(mDataUrl)) {
                return;
            }

            // An empty path means no cache location is available, which is reported as a storage
            // card problem.
            String filePath = mBookManager.getCacheFilePath(mDataUrl);
            if (TextUtils.isEmpty(filePath)) {
                AppUtils.showAlertDialog(BookDetailActivity.this, R.string.sdcard_error);
                return;
            }

            File file = new File(filePath);
            // Both conditions must hold. A finished record whose file has since been removed falls
            // through to a fresh download.
            if (mBookManager.isFinished(mDataUrl) && file.exists()) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/pdf");
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // Label and enabled state are set right away. Later progress and finish events
                // from mDownloadListener update them.
                mBookManager.download(mDataUrl, filePath);
                mBtnOpen.setText(R.string.loading);
                mBtnOpen.setEnabled(false);
            }
        }
    };

    private DownloadManager.IDownloadListener mDownloadListener = new DownloadManager.IDownloadListener() {
        @Override
        public void onProgress(String downloadUrl, long downloadedSize, long totalSize) {
            // The manager reports every download to this listener, so events for other URLs are
            // ignored.
            if (TextUtils.equals(mDataUrl, downloadUrl)) {
                // Example: 512 of 2048 bytes gives 25.00%. A total of 0 shows 0.00% instead of
                // dividing by zero.
                float progress = (totalSize == 0 ? 0 : downloadedSize * 100f / totalSize);
                mBtnOpen.setText(String.format("%.2f%%", progress));
                mBtnOpen.setEnabled(false);
            }
        }

        @Override
        public void onFinished(boolean success, String downloadUrl, String saveFile) {
            if (TextUtils.equals(mDataUrl, downloadUrl)) {
                // A failed download goes back to Download and re-enables the button so the user
                // can retry.
                mBtnOpen.setText(success ? R.string.open : R.string.download);
                mBtnOpen.setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_detail);

        mBookId = getIntent().getIntExtra("id", 0);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.study_book);

        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        mImgCover = (ImageView) findViewById(R.id.img_cover);
        mTxtName = (TextView) findViewById(R.id.txt_name);
        mTxtAuthor = (TextView) findViewById(R.id.txt_author);
        mTxtPublisher = (TextView) findViewById(R.id.txt_publisher);
        mTxtTime = (TextView) findViewById(R.id.txt_time);
        mTxtBody = (TextView) findViewById(R.id.txt_body);

        mBtnOpen = (Button) findViewById(R.id.btn_open);
        mBtnOpen.setOnClickListener(mBtnOpenOnClickListener);
        // Hidden until the detail reply arrives, so it cannot be clicked before mDataUrl is set.
        mBtnOpen.setVisibility(View.GONE);

        mBookManager = BaseApplication.getBookManager();
        // Registered with the shared manager for this activity's lifetime. onDestroy removes it.
        mBookManager.addCallback(mDownloadListener);

        mScrollView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        getBookDetail();
    }

    @Override
    protected void onDestroy() {
        // Without this removal the shared manager would keep this listener and call into the
        // destroyed activity's views.
        mBookManager.removeCallback(mDownloadListener);
        super.onDestroy();
    }

    private void getBookDetail() {
        GetBookDetailRequest request = new GetBookDetailRequest(mBookId);
        request.setListener(mOnGetBookDetailFinishedListener);
        request.send(this);
    }
}
