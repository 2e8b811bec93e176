/*
 * Declares Room access to the ocr_result table, which stores recognized text per hash along with
 * error details and timestamps. Inserts overwrite conflicting rows, and deletes work either by
 * entity or by a list of hashes.
 */
package com.hihonor.searchservice.server.internal.contentservice.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.hihonor.searchservice.server.databases.SearchDao;
import com.hihonor.searchservice.server.internal.contentservice.database.po.OcrResult;

import java.util.List;

@Dao
public interface OcrResultDao extends SearchDao<OcrResult> {
    /**
     * Returns null when no row matches. A null argument never matches, because `hash = NULL` is
     * never true.
     */
    @Query("SELECT `ocr_result`.`hash` AS `hash`, `ocr_result`.`text_info` AS `text_info`, `ocr_result`.`file_path` AS `file_path`"
            + ", `ocr_result`.`error_code` AS `error_code`, `ocr_result`.`faild_msg` AS `faild_msg`"
            + ", `ocr_result`.`create_time` AS `create_time`, `ocr_result`.`update_time` AS `update_time`"
            + ", `ocr_result`.`file_modify_time` AS `file_modify_time`, `ocr_result`.`build_version` AS `build_version` FROM ocr_result WHERE hash  = :hash")
    OcrResult queryByHash(String hash);

    @Query("SELECT `ocr_result`.`hash` AS `hash`, `ocr_result`.`text_info` AS `text_info`, `ocr_result`.`file_path` AS `file_path`"
            + ", `ocr_result`.`error_code` AS `error_code`, `ocr_result`.`faild_msg` AS `faild_msg`"
            + ", `ocr_result`.`create_time` AS `create_time`, `ocr_result`.`update_time` AS `update_time`"
            + ", `ocr_result`.`file_modify_time` AS `file_modify_time`, `ocr_result`.`build_version` AS `build_version` FROM ocr_result")
    List<OcrResult> getAll();

    /**
     * Deletes by primary key and returns the number of rows actually removed, which can be less
     * than the list size.
     */
    @Delete
    int deleteAll(List<OcrResult> ocrResult);

    @Query("SELECT count(*) FROM ocr_result")
    int queryAllCount();

    /**
     * REPLACE drops any conflicting row first, so inserting the same key again overwrites the old
     * result. The return value is the new row's SQLite row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertOcrInfo(OcrResult object);

    /**
     * Room expands the list into one `?` per element, so a single statement removes every row
     * whose hash appears in the list.
     */
    @Query("DELETE FROM `ocr_result` WHERE `hash` IN (:hashs)")
    void deleteByHashs(List<String> hashs);
}
