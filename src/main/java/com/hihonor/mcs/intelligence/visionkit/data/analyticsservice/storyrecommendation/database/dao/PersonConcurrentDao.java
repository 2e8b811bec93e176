/*
 * Declares the operations on PersonConcurrent rows: an insert that replaces on conflict, deletion
 * of one entity or of every row, and three reads. The reads cover one sourcePerson/targetPerson
 * pair, the whole table, and the pairs whose two ends both appear in a given list.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PersonConcurrentDb;

import java.util.List;

/**
 * The pair lookups compare each column with its own parameter, so the order matters:
 * queryPersonConcurrent(A, B) does not find a row stored as (B, A). With the list [A, B],
 * queryPersonConcurrents returns (A, B), (B, A), (A, A) and (B, B), whichever of these are stored.
 */
@Dao
public interface PersonConcurrentDao {
    /**
     * 插入PersonConcurrent
     *
     * @param personConcurrentDb 同框Entity
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertPersonConcurrent(PersonConcurrentDb personConcurrentDb);

    /**
     * 删除PersonConcurrent
     *
     * @param personConcurrentDb 同框Entity
     */
    @Delete
    void deletePersonConcurrent(PersonConcurrentDb personConcurrentDb);

    /**
     * 删除所有
     */
    @Query("DELETE FROM PersonConcurrent")
    void deleteAll();

    /**
     * 查询PersonConcurrent
     *
     * @return PersonConcurrentDb
     */
    @Query("SELECT * FROM PersonConcurrent WHERE  sourcePerson = :sourcePerson and targetPerson = :targetPerson")
    PersonConcurrentDb queryPersonConcurrent(String sourcePerson, String targetPerson);

    /**
     * 查询所有同框记录并返回集合
     *
     * @return List<PersonConcurrentDb>
     */
    @Query("SELECT * FROM PersonConcurrent")
    List<PersonConcurrentDb> getAll();

    /**
     * 查询PersonConcurrent
     *
     * @return List<PersonConcurrentDb>
     */
    @Query("SELECT * FROM PersonConcurrent WHERE sourcePerson IN (:personList) AND targetPerson IN (:personList)")
    List<PersonConcurrentDb> queryPersonConcurrents(List<String> personList);
}
