/*
 * Insert, bulk insert, update, list update and delete operations against a named database and
 * table on the data platform; each call also names the calling business and returns a boolean
 * success flag, and the list variants take a batch count alongside the rows.
 */
package com.hihonor.intellianalytics.dataanalysis.dataplatform.database;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * 数据平台数据库操作接口；各操作返回数据平台是否执行成功
 */
public interface IDataPlatformDataBaseManager {
    boolean insert(String dbName, String tbName, ContentValues cv, String businessName);

    boolean bulkInsert(String dbName, String tbName, ArrayList<ContentValues> list, int singleBatchNum,
        String businessName);

    boolean update(String dbName, String tbName, ContentValues values, String whereClause, String[] whereArgs,
        String businessName);

    boolean updateList(String dbName, String tbName, ArrayList<ContentValues> valuesList, String whereClause,
        String[] whereArgs, int singleBatchNum, String businessName);

    boolean delete(String dbName, String tbName, String whereClause, String[] whereArgs, String businessName);
}
