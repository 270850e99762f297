/*
 * Downloads a URL to a file path on a fixed pool of worker threads and reports progress and
 * outcome through a listener. Each download call wraps its arguments in a DownloadTask and queues
 * it. The task's run does the directory checks and network copy on a pool thread and posts
 * PROGRESS, SUCCESS or FAILED messages carrying itself to InternalHandler. The handler then calls
 * the task's dispatch methods, which call the listener. onInit must run first, on a thread with a
 * Looper, since the pool, the HTTP client and the handler are all created there.
 */
package com.dallavex.android.manager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dallavex.android.http.HttpClientProxy;
import com.dallavex.android.http.HttpResponseProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpStatus;

public class DownloadManager implements BaseManager {

    private static final String TAG = "DownloadManager";

    /**
     * Each read fills at most this many bytes and sends one PROGRESS message, so a 10,240-byte
     * body yields at least ten.
     */
    private static final int READ_LENGTH = 1024;

    /**
     * At most five downloads run at once; further tasks wait in the pool's queue.
     */
    private static final int MAX_THREADS = 5;

    /**
     * Message codes switched on in InternalHandler; each message's obj is the task that sent it.
     */
    private static final int PROGRESS = 1;
    private static final int SUCCESS = 2;
    private static final int FAILED = 3;
    private HttpClientProxy mHttpClientProxy;
    private ExecutorService mExecutorService;
    /**
     * Created with no Looper argument, so it delivers on the thread that ran onInit, and every
     * listener call happens there.
     */
    private InternalHandler mHandler;

    private static class InternalHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            DownloadTask task = (DownloadTask)message.obj;
            switch (message.what) {
                case PROGRESS:
                    Bundle bundle = message.getData();
                    long currentSize = bundle.getLong("current_size");
                    long totalSize = bundle.getLong("total_size");
                    task.dispatchProgress(currentSize, totalSize);
                    break;
                case SUCCESS:
                    task.dispatchSuccess();
                    break;
                case FAILED:
                    task.dispatchFailed();
                    break;
            }
        }

    }

    private class DownloadTask implements Runnable {

        private String mUrl;
        private String mFilePath;
        private IDownloadListener mListener;

        public DownloadTask(String url, String filePath, IDownloadListener listener) {
            mUrl = url;
            mFilePath = filePath;
            mListener = listener;
        }

        public void dispatchSuccess() {
            mListener.onFinished(true, mUrl, mFilePath);
        }

        public void dispatchFailed() {
            mListener.onFinished(false, mUrl, mFilePath);
        }

        public void dispatchProgress(long currentSize, long totalSize) {
            mListener.onProgress(mUrl, currentSize, totalSize);
        }

        @Override
        public void run() {
            // The directory is everything before the last '/', e.g. "/sdcard/x/a.pdf" gives
            // "/sdcard/x". filePath must contain '/', since an index of -1 makes substring throw
            // here, outside the try.
            int index = mFilePath.lastIndexOf("/");
            File saveDirectory = new File(mFilePath.substring(0, index));
            if(!saveDirectory.exists()) {
                if(!saveDirectory.mkdirs()) {
                    mHandler.obtainMessage(FAILED, this).sendToTarget();
                    return;
                }
            }
            // Catches a path that exists but is a regular file.
            if(!saveDirectory.isDirectory()) {
                mHandler.obtainMessage(FAILED, this).sendToTarget();
                return;
            }
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            try {
                HttpResponseProxy response = mHttpClientProxy.sendGetRequest(mUrl);
                int statusCode = response.getStatusCode();
                // Taken whatever the status, so that the catch below closes it and the pooled
                // connection is freed.
                inputStream = response.asStream();
                // A non-200 status is thrown into the catch so it takes the same cleanup and
                // FAILED path as an I/O error.
                if(statusCode != HttpStatus.SC_OK) {
                    throw new Exception("StatusCode : " + statusCode);
                }
                // Passed unchanged with every progress message.
                long totalSize = response.getContentLength();
                // false truncates any existing file, so a retry starts from an empty file.
                outputStream = new FileOutputStream(mFilePath, false);
                long currentSize = 0;
                byte[] readBuffer = new byte[READ_LENGTH];
                int realReadLength;
                // read returns -1 at end of stream, which ends the loop.
                while ((realReadLength = inputStream.read(readBuffer)) > 0) {
                    outputStream.write(readBuffer, 0, realReadLength);
                    currentSize = currentSize + realReadLength;
                    // A fresh message per chunk carries the running byte count and the total in
                    // its data bundle.
                    Message message = mHandler.obtainMessage(PROGRESS, this);
                    Bundle bundle = message.getData();
                    bundle.putLong("current_size", currentSize);
                    bundle.putLong("total_size", totalSize);
                    message.sendToTarget();
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
                // SUCCESS is posted only after both streams are closed, so the listener sees the
                // complete file.
                mHandler.obtainMessage(SUCCESS, this).sendToTarget();
            } catch (Exception e) {
                Log.e(TAG, e.toString() + "url : " + mUrl);
                // A failed copy closes what it opened; the success path closes both above.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException ignored) {
                }
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException ignored) {
                }
                mHandler.obtainMessage(FAILED, this).sendToTarget();
            }
        }

    }

    @Override
    public void onInit() {
        mHttpClientProxy = new HttpClientProxy();
        mExecutorService = Executors.newFixedThreadPool(MAX_THREADS);
        mHandler = new InternalHandler();
    }

    @Override
    public void onExit() {
    }

    /**
     * Returns at once; the listener hears back later on the handler's thread.
     */
    public void download(String dataUrl, String filePath, IDownloadListener listener) {
        DownloadTask task = new DownloadTask(dataUrl, filePath, listener);
        mExecutorService.execute(task);
    }

    public interface IDownloadListener {
        void onProgress(String url, long currentSize, long totalSize);

        void onFinished(boolean isSuccessed, String url, String filePath);
    }

}
