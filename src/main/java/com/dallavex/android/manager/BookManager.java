/*
 * Tracks PDF downloads by URL, keeping an in-memory list of URLs in progress and a map from URL to
 * finished flag. onInit must run before initDownloads, which seeds the map from the stored
 * download rows. download marks the URL as started, stores it, and hands the transfer to
 * DownloadManager with the private listener. That listener updates both collections and the stored
 * row, then forwards each event to every registered callback.
 */
package com.dallavex.android.manager;

import com.dallavex.android.api.Download;
import com.dallavex.android.base.BaseApplication;
import com.dallavex.android.util.AppUtils;
import com.dallavex.android.util.Secret;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookManager implements BaseManager {

    /**
     * URLs with a transfer in flight; download appends and onFinished removes one matching entry.
     */
    private List<String> mDownloadingList;
    /**
     * URL to finished flag; false both while downloading and after a failed attempt.
     */
    private Map<String, Boolean> mDownloadMap;
    private List<DownloadManager.IDownloadListener> mCallbackList;

    @Override
    public void onInit() {
        mDownloadingList = new ArrayList<>();
        mDownloadMap = new HashMap<>();
        mCallbackList = new ArrayList<>();
    }

    @Override
    public void onExit() {

    }

    public void initDownloads() {
        List<Download> downloadList = BaseApplication.getSQLiteManager().getDownloads();
        for (Download download : downloadList) {
            mDownloadMap.put(download.getDataUrl(), download.isFinished());
        }
    }

    public void addCallback(DownloadManager.IDownloadListener listener) {
        mCallbackList.add(listener);
    }

    public void removeCallback(DownloadManager.IDownloadListener listener) {
        mCallbackList.remove(listener);
    }

    /**
     * Builds the file path from the MD5 of the URL plus ".pdf" inside external storage, so one URL
     * always maps to the same file. Returns null if the storage path is unavailable or its lookup
     * throws.
     */
    public String getCacheFilePath(String dataUrl) {
        File externalStoragePath = null;
        try {
            externalStoragePath = AppUtils.getExternalStoragePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(externalStoragePath == null) {
            return null;
        } else {
            String fileName = Secret.md5(dataUrl) + ".pdf";
            File external = new File(externalStoragePath, fileName);
            return external.getAbsolutePath();
        }
    }

    public boolean isFinished(String dataUrl) {
        Boolean isFinished = mDownloadMap.get(dataUrl);
        // An unknown URL gives a null Boolean, which counts as not finished instead of failing on
        // unboxing.
        return isFinished != null && isFinished;
    }

    public boolean isDownloading(String dataUrl) {
        return mDownloadingList.contains(dataUrl);

    }

    public void download(String dataUrl, String filePath) {
        mDownloadingList.add(dataUrl);
        // Set before the transfer starts so isFinished reports false while the file is partial.
        mDownloadMap.put(dataUrl, false);
        BaseApplication.getSQLiteManager().addDownload(dataUrl);
        BaseApplication.getDownloadManager().download(dataUrl, filePath, mDownloadListener);

    }

    /**
     * Runs on the thread DownloadManager's handler delivers on, and only then reaches the
     * registered callbacks.
     */
    private DownloadManager.IDownloadListener mDownloadListener = new DownloadManager.IDownloadListener() {
        @Override
        public void onProgress(String url, long currentSize, long totalSize) {
            for(DownloadManager.IDownloadListener callback : mCallbackList) {
                callback.onProgress(url, currentSize, totalSize);
            }

        }

        @Override
        public void onFinished(boolean isSuccessed, String url, String filePath) {
            mDownloadingList.remove(url);
            // A failed download is stored as unfinished, so a later download call can retry it.
            mDownloadMap.put(url, isSuccessed);
            BaseApplication.getSQLiteManager().updateDownload(url, isSuccessed);
            for(DownloadManager.IDownloadListener callback : mCallbackList) {
                callback.onFinished(isSuccessed, url, filePath);
            }
        }
    };

}
