/*
 * Owns the app's SQLite database and exposes download records through DownloadDAO. onInit opens
 * the database, creating its table on first use, and builds the DAO; every other method depends on
 * it. onExit closes the database and its helper. Rows pair a data URL with a finished flag;
 * BookManager reads them at startup and writes them when a download starts and ends.
 */
package com.dallavex.android.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dallavex.android.api.Download;
import com.dallavex.android.base.BaseApplication;
import com.dallavex.android.dao.DownloadDAO;

import java.util.List;

public class SQLiteManager implements BaseManager {

    private DownloadDAO mDownloadDAO;

    private SQLiteDatabase mSQLiteDatabase;

    private DatabaseHelper mDatabaseHelper;

    public class DatabaseHelper extends SQLiteOpenHelper {

        private static final int DB_VERSION = 1;

        private static final String DB_NAME = "dallavex.db";

        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            DownloadDAO.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops the download table and recreates it, so stored records are lost
            // whenever DB_VERSION rises.
            DownloadDAO.dropTable(db);
            onCreate(db);
        }
    }

    @Override
    public void onInit() {
        mDatabaseHelper = new DatabaseHelper(BaseApplication.getInstance());
        // Opening the writable database is what triggers onCreate on first run.
        mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
        mDownloadDAO = new DownloadDAO(mSQLiteDatabase);
    }

    @Override
    public void onExit() {
        mSQLiteDatabase.close();
        mDatabaseHelper.close();
    }

    public List<Download> getDownloads() {
        return mDownloadDAO.getList();
    }

    public long addDownload(String dataUrl) {
        Download download = new Download();
        download.setDataUrl(dataUrl);
        download.setFinished(false);
        // Inserts a new row on each call without checking for an existing row with the same URL.
        return mDownloadDAO.add(download);
    }

    public int updateDownload(String dataUrl, boolean isFinished) {
        Download download = new Download();
        download.setDataUrl(dataUrl);
        download.setFinished(isFinished);
        // Escape quotes so the URL stays a single SQL string literal
        String escapedUrl = dataUrl == null ? null : dataUrl.replace("'", "''");
        // Matches every row whose dataUrl equals the URL, so all of them get the new flag.
        String whereClause = "dataUrl = '" + escapedUrl + "'";
        return mDownloadDAO.update(download, whereClause);
    }

}
