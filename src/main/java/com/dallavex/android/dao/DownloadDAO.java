/*
 * Stores download records in the "download" table: createTable and dropTable run the schema SQL,
 * and the two onBuild overrides map dataUrl and isFinished between Download objects and rows for
 * the BaseDAO list, add and update methods. The id column is AUTOINCREMENT and is neither read nor
 * written here, so SQLite assigns it on each insert.
 */
package com.dallavex.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dallavex.android.api.Download;

/**
 * DownloadDAO
 *
 */
public class DownloadDAO extends BaseDAO<Download> {

    // 表名
    public static final String TABLE_NAME = "download";

    // 字段ID
    public static final String FIELD_ID = "id";

    // 字段DataUrl
    public static final String FIELD_DATA_URL = "dataUrl";

    // 字段IsFinished
    public static final String FIELD_IS_FINISHED = "isFinished";

    /**
     * 创建表
     */
    public static void createTable(SQLiteDatabase sqLiteDatabase) {
        StringBuilder sql = new StringBuilder();
        // IF NOT EXISTS lets this run on a database that already has the table without failing.
        sql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (");
        sql.append(FIELD_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append(FIELD_DATA_URL).append(" TEXT, ");
        sql.append(FIELD_IS_FINISHED).append(" INTEGER)");
        sqLiteDatabase.execSQL(sql.toString());
    }

    /**
     * 删除表
     */
    public static void dropTable(SQLiteDatabase sqLiteDatabase) {
        StringBuilder sql = new StringBuilder();
        sql.append("DROP TABLE IF EXISTS ").append(TABLE_NAME);
        sqLiteDatabase.execSQL(sql.toString());
    }

    /**
     * 构造函数
     */
    public DownloadDAO(SQLiteDatabase sqliteDatabase) {
        super(sqliteDatabase, TABLE_NAME);
    }

    @Override
    protected Download onBuild(Cursor cursor) {
        Download download = new Download();
        // Columns are looked up by name, so the column order returned by the query does not
        // matter.
        download.setDataUrl(cursor.getString(cursor.getColumnIndex(FIELD_DATA_URL)));
        // The flag is stored as an integer, and any positive value reads back as finished: 1 gives
        // true and 0 gives false.
        download.setFinished(cursor.getInt(cursor.getColumnIndex(FIELD_IS_FINISHED)) > 0);
        return download;
    }

    @Override
    protected ContentValues onBuild(Download download) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(FIELD_DATA_URL, download.getDataUrl());
        // SQLite has no boolean column type, so the flag is written as 1 or 0 to match the read in
        // the cursor overload.
        contentValues.put(FIELD_IS_FINISHED, download.isFinished() ? 1 : 0);
        return contentValues;
    }
}
