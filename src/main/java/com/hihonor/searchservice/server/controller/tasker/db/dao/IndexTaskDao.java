/*
 * Declares Room data access for the indextask table, where each task row holds a type, package
 * name, version, task id, two execute times and a status. Tasks can be inserted singly or in bulk,
 * deleted by entity or by type, counted, and read either as item lists or as raw cursors over a
 * fixed column list.
 */
package com.hihonor.searchservice.server.controller.tasker.db.dao;

import android.database.Cursor;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.hihonor.searchservice.server.controller.tasker.db.po.IndexTaskDbItem;
import com.hihonor.searchservice.server.databases.SearchDao;

import java.util.List;

@Dao
public interface IndexTaskDao extends SearchDao<IndexTaskDbItem> {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertIndexTaskItem(IndexTaskDbItem indexTaskDbItem);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void insertIndexTaskItemsAll(List<IndexTaskDbItem> tasks);

    /**
     * The in clause gets a single bound string here, so it matches rows whose type equals exactly
     * that value; returns the number of rows removed.
     */
    @Query("DELETE FROM indextask WHERE type in (:type)")
    int deleteByType(String type);

    @Delete
    int delete(IndexTaskDbItem task);

    /**
     * Returns the total number of rows removed; items with no matching row add nothing.
     */
    @Delete
    int deleteAll(List<IndexTaskDbItem> tasks);

    @Query("select * from indextask")
    List<IndexTaskDbItem> getAll();

    /**
     * count(0) counts every row, including rows with NULL columns.
     */
    @Query("select count(0) from indextask")
    int count();

    @Query("select count(0) from indextask where type in (:type)")
    int count(String type);

    @Query("select count(0) from indextask where type in (:type) and pkgName = :pkg")
    int count(String type, String pkg);

    @Query("select * from indextask where type in (:type)")
    List<IndexTaskDbItem> queryByType(String type);

    /**
     * The caller owns the returned cursor and must close it; its columns come in the order listed.
     */
    @Query("select type, pkgName, version, taskId, taskExecuteTime, appExecuteTime, status from indextask where type in (:type)")
    Cursor queryByTypeCursor(String type);

    @Query("select * from indextask where type in (:type) and pkgName = :pkg")
    List<IndexTaskDbItem> queryByTypeAndPkg(String type, String pkg);

    @Query("select type, pkgName, version, taskId, taskExecuteTime, appExecuteTime, status from indextask where type in (:type) and pkgName = :pkg")
    Cursor queryByTypeAndPkgCursor(String type, String pkg);

    @Query("select type, pkgName, version, taskId, taskExecuteTime, appExecuteTime, status from indextask")
    Cursor getAllCursor();
}
