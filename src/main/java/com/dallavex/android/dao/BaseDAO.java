/*
 * Reads and writes one SQLite table for any row type: subclasses override the two onBuild hooks to
 * turn a cursor row into an object and an object into ContentValues, and getList, add and update
 * send every row through those hooks. The base hooks return null, so a subclass that skips them
 * yields null list entries and passes null ContentValues to insert and update.
 */
package com.dallavex.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseDAO
 *
 */
public class BaseDAO<T> {

    private SQLiteDatabase mSQLiteDatabase;

    // 表名
    private String mTableName;

    /**
     * 构造函数
     */
    public BaseDAO(SQLiteDatabase sqliteDatabase, String tableName) {
        mSQLiteDatabase = sqliteDatabase;
        mTableName = tableName;
    }

    /**
     * 构建对象
     */
    protected T onBuild(Cursor cursor) {
        return null;
    }

    /**
     * 构建ContentValues
     */
    protected ContentValues onBuild(T t) {
        return null;
    }

    /**
     * 获取列表
     */
    public List<T> getList() {
        List<T> tList = new ArrayList<>();
        Cursor cursor = mSQLiteDatabase.query(mTableName, null, null, null, null, null, null);
        if (cursor != null) {
            // On an empty result moveToFirst leaves the cursor after the last row, so the loop
            // adds nothing and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                tList.add(onBuild(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return tList;
    }

    /**
     * 添加
     */
    public long add(T t) {
        ContentValues contentValues = onBuild(t);
        return mSQLiteDatabase.insert(mTableName, null, contentValues);
    }

    /**
     * 批量添加
     */
    public void add(List<T> tList) {
        // All inserts share one transaction, so an exception from any of them ends it without
        // being marked successful and every row of the batch is rolled back.
        mSQLiteDatabase.beginTransaction();
        try {
            for (T t : tList) {
                this.add(t);
            }
            mSQLiteDatabase.setTransactionSuccessful();
        } finally {
            mSQLiteDatabase.endTransaction();
        }
    }

    /**
     * 更新
     */
    public int update(T t, String whereClause) {
        ContentValues contentValues = onBuild(t);
        // No bind arguments are passed, so whereClause must carry literal values; a null clause
        // updates every row.
        return mSQLiteDatabase.update(mTableName, contentValues, whereClause, null);
    }

    /**
     * 清空
     */
    public int clear() {
        // A null where clause deletes every row; the return value is the number of rows removed.
        return mSQLiteDatabase.delete(mTableName, null, null);
    }
}
