/*
 * Declares the Room queries on the user_behavior table: replacing inserts, deletes by item or by
 * age, counts of one operation per identifier or per floor, and click lookups by query text. The
 * count queries come in pairs, one with and one without a time cutoff passed as a string, while
 * the click lookups take a numeric cutoff.
 */
package com.hihonor.searchservice.server.controller.dfx.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.hihonor.searchservice.server.controller.dfx.db.po.UserBehaviorItem;
import com.hihonor.searchservice.server.databases.SearchDao;

import java.util.List;

@Dao
public interface UserBehaviorItemDao extends SearchDao<UserBehaviorItem> {
    /**
     * On a key conflict the stored row is replaced entirely rather than kept.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUserBehavior(UserBehaviorItem item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUserBehavior(List<UserBehaviorItem> items);

    @Delete
    int deleteAll(List<UserBehaviorItem> items);

    /**
     * The cutoff is strict: rows whose time equals timeStamp are not counted.
     */
    @Query("SELECT count(*) FROM user_behavior WHERE identifier  = :identifier AND operation = :operation AND time > :timeStamp")
    int queryCountByIdentifier(String identifier, String operation, String timeStamp);

    @Query("SELECT count(*) FROM user_behavior WHERE identifier  = :identifier AND operation = :operation")
    int queryCountByIdentifier(String identifier, String operation);

    @Query("SELECT count(*) FROM user_behavior WHERE floor_id  = :floorId AND operation = :operation AND time > :timeStamp")
    int queryCountByFloorId(String floorId, String operation, String timeStamp);

    @Query("SELECT count(*) FROM user_behavior WHERE floor_id  = :floorId AND operation = :operation")
    int queryCountByFloorId(String floorId, String operation);

    /**
     * Returns the number of rows removed.
     */
    @Query("DELETE FROM user_behavior WHERE time < :timeStamp")
    int deleteDataByTime(String timeStamp);

    /**
     * The time bound is inclusive (>=), and only rows whose operation is 'click' are returned.
     */
    @Query("SELECT * FROM user_behavior WHERE `query` = :query AND floor_id = :floorId AND operation = 'click' AND time >= :timeInterval")
    List<UserBehaviorItem> queryByQuery(String query, int floorId, long timeInterval);

    @Query("SELECT * FROM user_behavior")
    List<UserBehaviorItem> getAll();

    /**
     * Returns the newest rows first, at most count of them.
     */
    @Query("SELECT * FROM user_behavior WHERE operation ='click' AND time >= :timeInterval AND query =:query ORDER BY time DESC limit :count")
    List<UserBehaviorItem> queryClickItems(long timeInterval, String query, int count);
}
