/*
 * Room data access for the index_task_opr table: inserts that overwrite a row with the same
 * primary key, deletes by entity or by type, and reads of all rows, of the rows of one type, or of
 * the row count.
 */
package com.hihonor.searchservice.server.controller.tasker.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.hihonor.searchservice.server.controller.tasker.db.po.IndexTaskOprDbItem;
import com.hihonor.searchservice.server.databases.SearchDao;

import java.util.List;

/**
 * Room DAO for the index_task_opr table; IndexTaskOprDao_Impl is its generated implementation.
 */
@Dao
public interface IndexTaskOprDao extends SearchDao<IndexTaskOprDbItem> {
    /**
     * Returns the row id of the inserted row. A row whose primary key already exists is replaced
     * rather than rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertIndexTaskItem(IndexTaskOprDbItem indexTaskItem);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertIndexTaskItemsAll(List<IndexTaskOprDbItem> indexTaskItems);

    @Delete
    int delete(IndexTaskOprDbItem indexTaskItem);

    @Delete
    int deleteAll(List<IndexTaskOprDbItem> indexTaskItems);

    /**
     * With one String bound, the IN list holds a single value, so this removes only rows whose
     * type equals it exactly, and returns how many were removed.
     */
    @Query("DELETE FROM index_task_opr WHERE type in (:type)")
    int deleteByType(String type);

    @Query("SELECT * FROM index_task_opr")
    List<IndexTaskOprDbItem> getAll();

    @Query("SELECT * FROM index_task_opr WHERE type  = :type")
    List<IndexTaskOprDbItem> queryByType(String type);

    @Query("SELECT COUNT(*) FROM index_task_opr")
    int queryOprCount();
}
