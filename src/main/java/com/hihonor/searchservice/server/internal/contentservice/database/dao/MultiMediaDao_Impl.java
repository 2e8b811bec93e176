/*
 * Maps MultiMedia objects to rows of the multi_media table in a RoomDatabase and back again. The
 * constructor builds four statement helpers on the shared database: an insert-or-replace adapter,
 * a delete-by-id adapter, an update-by-id adapter and a reusable delete-by-callingPkg statement.
 * Each write method runs its helper inside a begin, mark-successful, end transaction, so a failure
 * part way through rolls the whole call back. Each read method acquires a pooled RoomSQLiteQuery,
 * binds any argument, opens a cursor, looks up every column index by name once, copies rows into
 * new MultiMedia objects, and then closes the cursor and releases the query in a finally block.
 * The insert, update and select column lists all use the same 62-column order, and every bind
 * index and cursor lookup depends on that order.
 */
package com.hihonor.searchservice.server.internal.contentservice.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.hihonor.searchservice.server.internal.contentservice.database.po.meta.MultiMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Raw generic adapter types and deprecated Room APIs are used throughout, so both warning kinds
 * are suppressed for the whole class rather than line by line.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MultiMediaDao_Impl implements MultiMediaDao {
  // The one database handle that every adapter, statement and query in this class is built on;
  // transactions opened through it also cover work the adapters do.
  private final RoomDatabase __db;

  // Built once in the constructor and reused for both insert overloads; it compiles the INSERT OR
  // REPLACE text from createQuery and fills it through bind for each entity.
  private final EntityInsertionAdapter<MultiMedia> __insertionAdapterOfMultiMedia;

  // Deletes by primary key only: bind copies nothing but id, so the other fields of the passed
  // object have no effect on which row goes.
  private final EntityDeletionOrUpdateAdapter<MultiMedia> __deletionAdapterOfMultiMedia;

  // Rewrites every column of the row whose id matches the entity's id; it shares the same
  // field-to-index order as the insertion adapter plus one trailing WHERE argument.
  private final EntityDeletionOrUpdateAdapter<MultiMedia> __updateAdapterOfMultiMedia;

  // Holds the callingPkg delete so the compiled statement can be reused across calls instead of
  // being prepared each time deleteAllData runs.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllData;

  // All five helpers are created eagerly here and hold the same database, so the DAO is ready to
  // use as soon as it is constructed; nothing is compiled until a helper is first used.
  public MultiMediaDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The insert binds fields by position, so the order of the bind calls below must match the
    // column order in createQuery exactly; adding a column means changing both in step.
    this.__insertionAdapterOfMultiMedia = new EntityInsertionAdapter<MultiMedia>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE deletes any existing row that conflicts on a unique or primary key and
        // writes the new one. nullif(?, 0) turns an id of 0 into NULL, so an entity with id 0 is
        // stored with a NULL id argument, letting the database choose the key, while id 5 is
        // written as 5. There are 62 placeholders, one per column.
        return "INSERT OR REPLACE INTO `multi_media` (`id`,`local_media_id`,`data`,`size`,`date_added`,`date_modified`,`mime_type`,`title`,`description`,`_display_name`,`orientation`,`latitude`,`longitude`,`datetaken`,`bucket_id`,`bucket_display_name`,`duration`,`resolution`,`mediaType`,`storage_id`,`width`,`height`,`is_hdr`,`is_hw_favorite`,`hw_image_refocus`,`is_hw_burst`,`hw_rectify_offset`,`contenturi`,`hash`,`special_file_list`,`special_file_type`,`special_file_offset`,`relative_bucket_id`,`album_id`,`file_type`,`file_id`,`video_thumb_id`,`thumb_id`,`lcd_thumb_id`,`thumb_type`,`local_thumb_path`,`local_big_thumb_path`,`last_update_time`,`geo_code`,`location_key`,`category_id`,`portrait_cluster_state`,`dirty`,`cam_perception`,`cam_exif_flag`,`day_mode`,`month_mode`,`first_update_time`,`detail_time`,`ocr_status`,`clone_tag`,`upgrade_sync_tag`,`callingPkg`,`item_id`,`index_id`,`file_path`,`media_info`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MultiMedia value) {
        // Passed into nullif in the SQL, so 0 here becomes NULL in the row rather than being
        // stored as 0.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.localMediaId);
        // Reference-typed fields are null-checked before binding because bindString does not take
        // null; a null field is written as SQL NULL, and every string column below follows this
        // same pattern.
        if (value.data == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.data);
        }
        // Numeric fields are primitive values, so they are bound directly and can never produce
        // NULL; an unset number is stored as 0.
        stmt.bindLong(4, value.size);
        stmt.bindLong(5, value.dateAdded);
        stmt.bindLong(6, value.dateModified);
        if (value.mimeType == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.mimeType);
        }
        if (value.title == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.title);
        }
        if (value.description == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.description);
        }
        if (value.displayName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.displayName);
        }
        stmt.bindLong(11, value.orientation);
        // Latitude and longitude are boxed values, so they may be null; a null is stored as SQL
        // NULL and anything else is widened and bound as a double.
        if (value.latitude == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindDouble(12, value.latitude);
        }
        if (value.longitude == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindDouble(13, value.longitude);
        }
        stmt.bindLong(14, value.datetaken);
        if (value.bucketId == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.bucketId);
        }
        if (value.bucketDisplayName == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.bucketDisplayName);
        }
        stmt.bindLong(17, value.duration);
        if (value.resolution == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.resolution);
        }
        // The field media_type fills the column named mediaType, the one place where the field
        // name and column spelling differ this way, so the position, not the name, ties them
        // together.
        stmt.bindLong(19, value.media_type);
        stmt.bindLong(20, value.storageId);
        stmt.bindLong(21, value.width);
        stmt.bindLong(22, value.height);
        stmt.bindLong(23, value.isHdr);
        stmt.bindLong(24, value.isHwFavorite);
        stmt.bindLong(25, value.hwImageRefocus);
        stmt.bindLong(26, value.isHwBurst);
        stmt.bindLong(27, value.hwRectifyOffset);
        if (value.contenturi == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.contenturi);
        }
        if (value.hash == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.hash);
        }
        stmt.bindLong(30, value.specialFileList);
        stmt.bindLong(31, value.specialFileType);
        stmt.bindLong(32, value.specialFileOffset);
        if (value.relativeBucketId == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.relativeBucketId);
        }
        if (value.albumId == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.albumId);
        }
        stmt.bindLong(35, value.fileType);
        if (value.fileId == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.fileId);
        }
        if (value.videoThumbId == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.videoThumbId);
        }
        if (value.thumbId == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.thumbId);
        }
        if (value.lcdThumbId == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.lcdThumbId);
        }
        // thumbType sits between two string columns; keeping these interleaved long and string
        // binds in exact column order is what makes the positional indexes line up.
        stmt.bindLong(40, value.thumbType);
        if (value.localThumbPath == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.localThumbPath);
        }
        if (value.localBigThumbPath == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, value.localBigThumbPath);
        }
        stmt.bindLong(43, value.lastUpdateTime);
        if (value.geoCode == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.geoCode);
        }
        stmt.bindLong(45, value.locationKey);
        stmt.bindLong(46, value.categoryId);
        if (value.portraitClusterState == null) {
          stmt.bindNull(47);
        } else {
          stmt.bindString(47, value.portraitClusterState);
        }
        stmt.bindLong(48, value.dirty);
        if (value.camPerception == null) {
          stmt.bindNull(49);
        } else {
          stmt.bindString(49, value.camPerception);
        }
        stmt.bindLong(50, value.camExifFlag);
        if (value.dayMode == null) {
          stmt.bindNull(51);
        } else {
          stmt.bindString(51, value.dayMode);
        }
        if (value.monthMode == null) {
          stmt.bindNull(52);
        } else {
          stmt.bindString(52, value.monthMode);
        }
        stmt.bindLong(53, value.firstUpdateTime);
        if (value.detailTime == null) {
          stmt.bindNull(54);
        } else {
          stmt.bindString(54, value.detailTime);
        }
        stmt.bindLong(55, value.ocrStatus);
        stmt.bindLong(56, value.cloneTag);
        stmt.bindLong(57, value.upgradeSyncTag);
        if (value.callingPkg == null) {
          stmt.bindNull(58);
        } else {
          stmt.bindString(58, value.callingPkg);
        }
        if (value.itemId == null) {
          stmt.bindNull(59);
        } else {
          stmt.bindString(59, value.itemId);
        }
        if (value.indexId == null) {
          stmt.bindNull(60);
        } else {
          stmt.bindString(60, value.indexId);
        }
        if (value.filePath == null) {
          stmt.bindNull(61);
        } else {
          stmt.bindString(61, value.filePath);
        }
        // Index 62 is the last placeholder of the insert; a bind past this index would not match
        // the statement and would fail.
        if (value.mediaInfo == null) {
          stmt.bindNull(62);
        } else {
          stmt.bindString(62, value.mediaInfo);
        }
      }
    };
    // Deletion by primary key; handle and handleMultiple on this adapter report how many rows the
    // DELETE removed.
    this.__deletionAdapterOfMultiMedia = new EntityDeletionOrUpdateAdapter<MultiMedia>(__db) {
      @Override
      public String createQuery() {
        // Matches a single row by id; an entity whose id is in no row deletes nothing and reports
        // 0.
        return "DELETE FROM `multi_media` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MultiMedia value) {
        // Only the id is read from the entity, so a MultiMedia built with just its id set is
        // enough to delete the row.
        stmt.bindLong(1, value.id);
      }
    };
    // UPDATE OR ABORT makes a constraint violation abort the statement and throw, which skips
    // setTransactionSuccessful in updateItem and rolls the change back.
    this.__updateAdapterOfMultiMedia = new EntityDeletionOrUpdateAdapter<MultiMedia>(__db) {
      @Override
      public String createQuery() {
        // 62 SET placeholders in the same order as the insert, then a 63rd placeholder for the
        // WHERE id; unlike the insert, id is not wrapped in nullif here.
        return "UPDATE OR ABORT `multi_media` SET `id` = ?,`local_media_id` = ?,`data` = ?,`size` = ?,`date_added` = ?,`date_modified` = ?,`mime_type` = ?,`title` = ?,`description` = ?,`_display_name` = ?,`orientation` = ?,`latitude` = ?,`longitude` = ?,`datetaken` = ?,`bucket_id` = ?,`bucket_display_name` = ?,`duration` = ?,`resolution` = ?,`mediaType` = ?,`storage_id` = ?,`width` = ?,`height` = ?,`is_hdr` = ?,`is_hw_favorite` = ?,`hw_image_refocus` = ?,`is_hw_burst` = ?,`hw_rectify_offset` = ?,`contenturi` = ?,`hash` = ?,`special_file_list` = ?,`special_file_type` = ?,`special_file_offset` = ?,`relative_bucket_id` = ?,`album_id` = ?,`file_type` = ?,`file_id` = ?,`video_thumb_id` = ?,`thumb_id` = ?,`lcd_thumb_id` = ?,`thumb_type` = ?,`local_thumb_path` = ?,`local_big_thumb_path` = ?,`last_update_time` = ?,`geo_code` = ?,`location_key` = ?,`category_id` = ?,`portrait_cluster_state` = ?,`dirty` = ?,`cam_perception` = ?,`cam_exif_flag` = ?,`day_mode` = ?,`month_mode` = ?,`first_update_time` = ?,`detail_time` = ?,`ocr_status` = ?,`clone_tag` = ?,`upgrade_sync_tag` = ?,`callingPkg` = ?,`item_id` = ?,`index_id` = ?,`file_path` = ?,`media_info` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MultiMedia value) {
        // The SET part repeats the insert binding order exactly, indexes 1 to 62; only index 63
        // below is added for the WHERE clause.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.localMediaId);
        if (value.data == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.data);
        }
        stmt.bindLong(4, value.size);
        stmt.bindLong(5, value.dateAdded);
        stmt.bindLong(6, value.dateModified);
        if (value.mimeType == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.mimeType);
        }
        if (value.title == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.title);
        }
        if (value.description == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.description);
        }
        if (value.displayName == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.displayName);
        }
        stmt.bindLong(11, value.orientation);
        if (value.latitude == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindDouble(12, value.latitude);
        }
        if (value.longitude == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindDouble(13, value.longitude);
        }
        stmt.bindLong(14, value.datetaken);
        if (value.bucketId == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.bucketId);
        }
        if (value.bucketDisplayName == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.bucketDisplayName);
        }
        stmt.bindLong(17, value.duration);
        if (value.resolution == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.resolution);
        }
        stmt.bindLong(19, value.media_type);
        stmt.bindLong(20, value.storageId);
        stmt.bindLong(21, value.width);
        stmt.bindLong(22, value.height);
        stmt.bindLong(23, value.isHdr);
        stmt.bindLong(24, value.isHwFavorite);
        stmt.bindLong(25, value.hwImageRefocus);
        stmt.bindLong(26, value.isHwBurst);
        stmt.bindLong(27, value.hwRectifyOffset);
        if (value.contenturi == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.contenturi);
        }
        if (value.hash == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.hash);
        }
        stmt.bindLong(30, value.specialFileList);
        stmt.bindLong(31, value.specialFileType);
        stmt.bindLong(32, value.specialFileOffset);
        if (value.relativeBucketId == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.relativeBucketId);
        }
        if (value.albumId == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.albumId);
        }
        stmt.bindLong(35, value.fileType);
        if (value.fileId == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.fileId);
        }
        if (value.videoThumbId == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.videoThumbId);
        }
        if (value.thumbId == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.thumbId);
        }
        if (value.lcdThumbId == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.lcdThumbId);
        }
        stmt.bindLong(40, value.thumbType);
        if (value.localThumbPath == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.localThumbPath);
        }
        if (value.localBigThumbPath == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, value.localBigThumbPath);
        }
        stmt.bindLong(43, value.lastUpdateTime);
        if (value.geoCode == null) {
          stmt.bindNull(44);
        } else {
          stmt.bindString(44, value.geoCode);
        }
        stmt.bindLong(45, value.locationKey);
        stmt.bindLong(46, value.categoryId);
        if (value.portraitClusterState == null) {
          stmt.bindNull(47);
        } else {
          stmt.bindString(47, value.portraitClusterState);
        }
        stmt.bindLong(48, value.dirty);
        if (value.camPerception == null) {
          stmt.bindNull(49);
        } else {
          stmt.bindString(49, value.camPerception);
        }
        stmt.bindLong(50, value.camExifFlag);
        if (value.dayMode == null) {
          stmt.bindNull(51);
        } else {
          stmt.bindString(51, value.dayMode);
        }
        if (value.monthMode == null) {
          stmt.bindNull(52);
        } else {
          stmt.bindString(52, value.monthMode);
        }
        stmt.bindLong(53, value.firstUpdateTime);
        if (value.detailTime == null) {
          stmt.bindNull(54);
        } else {
          stmt.bindString(54, value.detailTime);
        }
        stmt.bindLong(55, value.ocrStatus);
        stmt.bindLong(56, value.cloneTag);
        stmt.bindLong(57, value.upgradeSyncTag);
        if (value.callingPkg == null) {
          stmt.bindNull(58);
        } else {
          stmt.bindString(58, value.callingPkg);
        }
        if (value.itemId == null) {
          stmt.bindNull(59);
        } else {
          stmt.bindString(59, value.itemId);
        }
        if (value.indexId == null) {
          stmt.bindNull(60);
        } else {
          stmt.bindString(60, value.indexId);
        }
        if (value.filePath == null) {
          stmt.bindNull(61);
        } else {
          stmt.bindString(61, value.filePath);
        }
        if (value.mediaInfo == null) {
          stmt.bindNull(62);
        } else {
          stmt.bindString(62, value.mediaInfo);
        }
        // The WHERE argument binds the same id as index 1, so for an entity with id 7 both index 1
        // and index 63 receive 7: the row keeps its id and only the row with id 7 is touched.
        stmt.bindLong(63, value.id);
      }
    };
    // SharedSQLiteStatement hands out one compiled statement for reuse; a caller must acquire it,
    // bind it, run it and release it, as deleteAllData does.
    this.__preparedStmtOfDeleteAllData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The only placeholder is the callingPkg value. In SQL, callingPkg = NULL is never true,
        // so binding NULL removes no rows.
        final String _query = "DELETE FROM multi_media WHERE callingPkg = ?";
        return _query;
      }
    };
  }

  // Inserts one entity in its own transaction; the new row id produced by the adapter is not
  // returned to the caller.
  @Override
  public void insert(final MultiMedia item) {
    // Blocking DAO calls are not allowed while a suspending transaction is active, so this check
    // fails fast instead of letting the call run on the wrong thread.
    __db.assertNotSuspendingTransaction();
    // If the caller already holds a transaction on this database, this one nests inside it, and
    // the outer one decides the final commit.
    __db.beginTransaction();
    try {
      // With OR REPLACE in the SQL, an entity whose key already exists replaces that row instead
      // of throwing a constraint error.
      __insertionAdapterOfMultiMedia.insert(item);
      // Marked successful only after the insert returns; if the insert throws, this line is
      // skipped and endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs in finally, so the transaction is always closed, committing if it was marked
      // successful and rolling back otherwise.
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(final List<MultiMedia> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns one row id per item in the same order as the list; an empty list gives an empty
      // result and writes nothing.
      List<Long> __result = __insertionAdapterOfMultiMedia.insertAndReturnIdsList(items);
      __db.setTransactionSuccessful();
      // The list is returned from inside try, but finally still runs endTransaction first, so the
      // caller only sees ids after the commit.
      return __result;
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes the row whose id equals item.id; the count of removed rows from handle is not passed
  // back.
  @Override
  public void deleteItem(final MultiMedia item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity's id into the DELETE and executes it; a missing row is not an
      // error and simply removes nothing.
      __deletionAdapterOfMultiMedia.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes every listed entity by id inside one transaction and returns how many rows were
  // actually removed.
  @Override
  public int deleteAll(final List<MultiMedia> multiMedia) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Starts at 0 so an empty list returns 0 without touching the table.
      int _total = 0;
      // handleMultiple runs the DELETE once per entity and sums the affected rows; with three
      // entities of which two exist, the result is 2.
      _total += __deletionAdapterOfMultiMedia.handleMultiple(multiMedia);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Overwrites every column of the stored row that has the same id as item; an id that matches no
  // row changes nothing and raises no error.
  @Override
  public void updateItem(final MultiMedia item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected-row count from handle is dropped, so the caller cannot tell whether a row was
      // found.
      __updateAdapterOfMultiMedia.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Removes every row whose callingPkg equals the argument and returns how many rows were deleted.
  @Override
  public int deleteAllData(final String callingPkg) {
    __db.assertNotSuspendingTransaction();
    // Acquire must be paired with the release at the end of finally, or the shared statement stays
    // marked as in use and later calls have to compile a new one.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllData.acquire();
    int _argIndex = 1;
    // A null argument binds SQL NULL; since callingPkg = NULL never matches, this path deletes
    // nothing and returns 0.
    if (callingPkg == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, callingPkg);
    }
    // The argument is bound before the transaction starts; only the execution runs inside the
    // transaction.
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows the DELETE removed, which becomes the
      // method's result.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the statement is handed back only when its work is
      // committed or rolled back; it runs on both success and failure.
      __preparedStmtOfDeleteAllData.release(_stmt);
    }
  }

  // Loads the entire table into memory as a list of fully populated MultiMedia objects, with no
  // filter and no ordering.
  @Override
  public List<MultiMedia> getAll() {
    // Each column is selected under its own name as an alias, so the by-name index lookups below
    // find them regardless of their position in the result.
    final String _sql = "SELECT `multi_media`.`id` AS `id`, `multi_media`.`local_media_id` AS `local_media_id`, `multi_media`.`data` AS `data`, `multi_media`.`size` AS `size`, `multi_media`.`date_added` AS `date_added`, `multi_media`.`date_modified` AS `date_modified`, `multi_media`.`mime_type` AS `mime_type`, `multi_media`.`title` AS `title`, `multi_media`.`description` AS `description`, `multi_media`.`_display_name` AS `_display_name`, `multi_media`.`orientation` AS `orientation`, `multi_media`.`latitude` AS `latitude`, `multi_media`.`longitude` AS `longitude`, `multi_media`.`datetaken` AS `datetaken`, `multi_media`.`bucket_id` AS `bucket_id`, `multi_media`.`bucket_display_name` AS `bucket_display_name`, `multi_media`.`duration` AS `duration`, `multi_media`.`resolution` AS `resolution`, `multi_media`.`mediaType` AS `mediaType`, `multi_media`.`storage_id` AS `storage_id`, `multi_media`.`width` AS `width`, `multi_media`.`height` AS `height`, `multi_media`.`is_hdr` AS `is_hdr`, `multi_media`.`is_hw_favorite` AS `is_hw_favorite`, `multi_media`.`hw_image_refocus` AS `hw_image_refocus`, `multi_media`.`is_hw_burst` AS `is_hw_burst`, `multi_media`.`hw_rectify_offset` AS `hw_rectify_offset`, `multi_media`.`contenturi` AS `contenturi`, `multi_media`.`hash` AS `hash`, `multi_media`.`special_file_list` AS `special_file_list`, `multi_media`.`special_file_type` AS `special_file_type`, `multi_media`.`special_file_offset` AS `special_file_offset`, `multi_media`.`relative_bucket_id` AS `relative_bucket_id`, `multi_media`.`album_id` AS `album_id`, `multi_media`.`file_type` AS `file_type`, `multi_media`.`file_id` AS `file_id`, `multi_media`.`video_thumb_id` AS `video_thumb_id`, `multi_media`.`thumb_id` AS `thumb_id`, `multi_media`.`lcd_thumb_id` AS `lcd_thumb_id`, `multi_media`.`thumb_type` AS `thumb_type`, `multi_media`.`local_thumb_path` AS `local_thumb_path`, `multi_media`.`local_big_thumb_path` AS `local_big_thumb_path`, `multi_media`.`last_update_time` AS `last_update_time`, `multi_media`.`geo_code` AS `geo_code`, `multi_media`.`location_key` AS `location_key`, `multi_media`.`category_id` AS `category_id`, `multi_media`.`portrait_cluster_state` AS `portrait_cluster_state`, `multi_media`.`dirty` AS `dirty`, `multi_media`.`cam_perception` AS `cam_perception`, `multi_media`.`cam_exif_flag` AS `cam_exif_flag`, `multi_media`.`day_mode` AS `day_mode`, `multi_media`.`month_mode` AS `month_mode`, `multi_media`.`first_update_time` AS `first_update_time`, `multi_media`.`detail_time` AS `detail_time`, `multi_media`.`ocr_status` AS `ocr_status`, `multi_media`.`clone_tag` AS `clone_tag`, `multi_media`.`upgrade_sync_tag` AS `upgrade_sync_tag`, `multi_media`.`callingPkg` AS `callingPkg`, `multi_media`.`item_id` AS `item_id`, `multi_media`.`index_id` AS `index_id`, `multi_media`.`file_path` AS `file_path`, `multi_media`.`media_info` AS `media_info` FROM multi_media";
    // The 0 is the argument count: this query takes no bound values. The pooled object is returned
    // by the release call in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query outside any explicit transaction; false asks for the cursor not to be copied
    // and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every index is looked up once before the loop and reused for every row; a missing column
      // throws here, before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLocalMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_media_id");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "_display_name");
      final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfDatetaken = CursorUtil.getColumnIndexOrThrow(_cursor, "datetaken");
      final int _cursorIndexOfBucketId = CursorUtil.getColumnIndexOrThrow(_cursor, "bucket_id");
      final int _cursorIndexOfBucketDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "bucket_display_name");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaType");
      final int _cursorIndexOfStorageId = CursorUtil.getColumnIndexOrThrow(_cursor, "storage_id");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfIsHdr = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hdr");
      final int _cursorIndexOfIsHwFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hw_favorite");
      final int _cursorIndexOfHwImageRefocus = CursorUtil.getColumnIndexOrThrow(_cursor, "hw_image_refocus");
      final int _cursorIndexOfIsHwBurst = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hw_burst");
      final int _cursorIndexOfHwRectifyOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "hw_rectify_offset");
      final int _cursorIndexOfContenturi = CursorUtil.getColumnIndexOrThrow(_cursor, "contenturi");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfSpecialFileList = CursorUtil.getColumnIndexOrThrow(_cursor, "special_file_list");
      final int _cursorIndexOfSpecialFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "special_file_type");
      final int _cursorIndexOfSpecialFileOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "special_file_offset");
      final int _cursorIndexOfRelativeBucketId = CursorUtil.getColumnIndexOrThrow(_cursor, "relative_bucket_id");
      final int _cursorIndexOfAlbumId = CursorUtil.getColumnIndexOrThrow(_cursor, "album_id");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfVideoThumbId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_thumb_id");
      final int _cursorIndexOfThumbId = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_id");
      final int _cursorIndexOfLcdThumbId = CursorUtil.getColumnIndexOrThrow(_cursor, "lcd_thumb_id");
      final int _cursorIndexOfThumbType = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_type");
      final int _cursorIndexOfLocalThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "local_thumb_path");
      final int _cursorIndexOfLocalBigThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "local_big_thumb_path");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update_time");
      final int _cursorIndexOfGeoCode = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_code");
      final int _cursorIndexOfLocationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "location_key");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfPortraitClusterState = CursorUtil.getColumnIndexOrThrow(_cursor, "portrait_cluster_state");
      final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "dirty");
      final int _cursorIndexOfCamPerception = CursorUtil.getColumnIndexOrThrow(_cursor, "cam_perception");
      final int _cursorIndexOfCamExifFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "cam_exif_flag");
      final int _cursorIndexOfDayMode = CursorUtil.getColumnIndexOrThrow(_cursor, "day_mode");
      final int _cursorIndexOfMonthMode = CursorUtil.getColumnIndexOrThrow(_cursor, "month_mode");
      final int _cursorIndexOfFirstUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "first_update_time");
      final int _cursorIndexOfDetailTime = CursorUtil.getColumnIndexOrThrow(_cursor, "detail_time");
      final int _cursorIndexOfOcrStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "ocr_status");
      final int _cursorIndexOfCloneTag = CursorUtil.getColumnIndexOrThrow(_cursor, "clone_tag");
      final int _cursorIndexOfUpgradeSyncTag = CursorUtil.getColumnIndexOrThrow(_cursor, "upgrade_sync_tag");
      final int _cursorIndexOfCallingPkg = CursorUtil.getColumnIndexOrThrow(_cursor, "callingPkg");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "index_id");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfMediaInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "media_info");
      // The list is sized from the cursor's row count up front; an empty table returns an empty
      // list, never null.
      final List<MultiMedia> _result = new ArrayList<MultiMedia>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits every row once and does not run
      // at all for an empty result.
      while(_cursor.moveToNext()) {
        final MultiMedia _item;
        _item = new MultiMedia();
        // id is read back as an int from the stored integer key, even though it was written
        // through bindLong.
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _item.localMediaId = _cursor.getInt(_cursorIndexOfLocalMediaId);
        // getString yields null for an SQL NULL, so string fields come back null exactly where
        // insert or update stored null.
        _item.data = _cursor.getString(_cursorIndexOfData);
        _item.size = _cursor.getInt(_cursorIndexOfSize);
        _item.dateAdded = _cursor.getInt(_cursorIndexOfDateAdded);
        _item.dateModified = _cursor.getInt(_cursorIndexOfDateModified);
        _item.mimeType = _cursor.getString(_cursorIndexOfMimeType);
        _item.title = _cursor.getString(_cursorIndexOfTitle);
        _item.description = _cursor.getString(_cursorIndexOfDescription);
        _item.displayName = _cursor.getString(_cursorIndexOfDisplayName);
        _item.orientation = _cursor.getInt(_cursorIndexOfOrientation);
        // A NULL latitude stays null rather than becoming 0, keeping "no location" distinct from a
        // real 0.0 value; a stored value is read as a float, so 31.5 comes back as 31.5f.
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _item.latitude = null;
        } else {
          _item.latitude = _cursor.getFloat(_cursorIndexOfLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _item.longitude = null;
        } else {
          _item.longitude = _cursor.getFloat(_cursorIndexOfLongitude);
        }
        // datetaken is read with getLong, while most other numeric columns in this mapping are
        // read with getInt.
        _item.datetaken = _cursor.getLong(_cursorIndexOfDatetaken);
        _item.bucketId = _cursor.getString(_cursorIndexOfBucketId);
        _item.bucketDisplayName = _cursor.getString(_cursorIndexOfBucketDisplayName);
        _item.duration = _cursor.getInt(_cursorIndexOfDuration);
        _item.resolution = _cursor.getString(_cursorIndexOfResolution);
        _item.media_type = _cursor.getInt(_cursorIndexOfMediaType);
        _item.storageId = _cursor.getInt(_cursorIndexOfStorageId);
        _item.width = _cursor.getInt(_cursorIndexOfWidth);
        _item.height = _cursor.getInt(_cursorIndexOfHeight);
        _item.isHdr = _cursor.getInt(_cursorIndexOfIsHdr);
        _item.isHwFavorite = _cursor.getInt(_cursorIndexOfIsHwFavorite);
        _item.hwImageRefocus = _cursor.getInt(_cursorIndexOfHwImageRefocus);
        _item.isHwBurst = _cursor.getInt(_cursorIndexOfIsHwBurst);
        _item.hwRectifyOffset = _cursor.getInt(_cursorIndexOfHwRectifyOffset);
        _item.contenturi = _cursor.getString(_cursorIndexOfContenturi);
        _item.hash = _cursor.getString(_cursorIndexOfHash);
        _item.specialFileList = _cursor.getInt(_cursorIndexOfSpecialFileList);
        _item.specialFileType = _cursor.getInt(_cursorIndexOfSpecialFileType);
        _item.specialFileOffset = _cursor.getInt(_cursorIndexOfSpecialFileOffset);
        _item.relativeBucketId = _cursor.getString(_cursorIndexOfRelativeBucketId);
        _item.albumId = _cursor.getString(_cursorIndexOfAlbumId);
        _item.fileType = _cursor.getInt(_cursorIndexOfFileType);
        _item.fileId = _cursor.getString(_cursorIndexOfFileId);
        _item.videoThumbId = _cursor.getString(_cursorIndexOfVideoThumbId);
        _item.thumbId = _cursor.getString(_cursorIndexOfThumbId);
        _item.lcdThumbId = _cursor.getString(_cursorIndexOfLcdThumbId);
        _item.thumbType = _cursor.getInt(_cursorIndexOfThumbType);
        _item.localThumbPath = _cursor.getString(_cursorIndexOfLocalThumbPath);
        _item.localBigThumbPath = _cursor.getString(_cursorIndexOfLocalBigThumbPath);
        _item.lastUpdateTime = _cursor.getInt(_cursorIndexOfLastUpdateTime);
        _item.geoCode = _cursor.getString(_cursorIndexOfGeoCode);
        _item.locationKey = _cursor.getInt(_cursorIndexOfLocationKey);
        _item.categoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _item.portraitClusterState = _cursor.getString(_cursorIndexOfPortraitClusterState);
        _item.dirty = _cursor.getInt(_cursorIndexOfDirty);
        _item.camPerception = _cursor.getString(_cursorIndexOfCamPerception);
        _item.camExifFlag = _cursor.getInt(_cursorIndexOfCamExifFlag);
        _item.dayMode = _cursor.getString(_cursorIndexOfDayMode);
        _item.monthMode = _cursor.getString(_cursorIndexOfMonthMode);
        _item.firstUpdateTime = _cursor.getInt(_cursorIndexOfFirstUpdateTime);
        _item.detailTime = _cursor.getString(_cursorIndexOfDetailTime);
        _item.ocrStatus = _cursor.getInt(_cursorIndexOfOcrStatus);
        _item.cloneTag = _cursor.getInt(_cursorIndexOfCloneTag);
        _item.upgradeSyncTag = _cursor.getInt(_cursorIndexOfUpgradeSyncTag);
        _item.callingPkg = _cursor.getString(_cursorIndexOfCallingPkg);
        _item.itemId = _cursor.getString(_cursorIndexOfItemId);
        _item.indexId = _cursor.getString(_cursorIndexOfIndexId);
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.mediaInfo = _cursor.getString(_cursorIndexOfMediaInfo);
        // Each row becomes its own new MultiMedia instance; no object is reused across loop
        // passes.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both cleanup steps sit in finally, so the cursor is closed and the pooled query returned
      // even when a column lookup or read throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the first row whose file_path equals the argument, or null if there is none.
  @Override
  public MultiMedia queryByFilePath(final String filePath) {
    // The WHERE clause has no LIMIT or ORDER BY; if several rows share a path, only the first row
    // the database yields is used and which one that is has no fixed rule.
    final String _sql = "SELECT `multi_media`.`id` AS `id`, `multi_media`.`local_media_id` AS `local_media_id`, `multi_media`.`data` AS `data`, `multi_media`.`size` AS `size`, `multi_media`.`date_added` AS `date_added`, `multi_media`.`date_modified` AS `date_modified`, `multi_media`.`mime_type` AS `mime_type`, `multi_media`.`title` AS `title`, `multi_media`.`description` AS `description`, `multi_media`.`_display_name` AS `_display_name`, `multi_media`.`orientation` AS `orientation`, `multi_media`.`latitude` AS `latitude`, `multi_media`.`longitude` AS `longitude`, `multi_media`.`datetaken` AS `datetaken`, `multi_media`.`bucket_id` AS `bucket_id`, `multi_media`.`bucket_display_name` AS `bucket_display_name`, `multi_media`.`duration` AS `duration`, `multi_media`.`resolution` AS `resolution`, `multi_media`.`mediaType` AS `mediaType`, `multi_media`.`storage_id` AS `storage_id`, `multi_media`.`width` AS `width`, `multi_media`.`height` AS `height`, `multi_media`.`is_hdr` AS `is_hdr`, `multi_media`.`is_hw_favorite` AS `is_hw_favorite`, `multi_media`.`hw_image_refocus` AS `hw_image_refocus`, `multi_media`.`is_hw_burst` AS `is_hw_burst`, `multi_media`.`hw_rectify_offset` AS `hw_rectify_offset`, `multi_media`.`contenturi` AS `contenturi`, `multi_media`.`hash` AS `hash`, `multi_media`.`special_file_list` AS `special_file_list`, `multi_media`.`special_file_type` AS `special_file_type`, `multi_media`.`special_file_offset` AS `special_file_offset`, `multi_media`.`relative_bucket_id` AS `relative_bucket_id`, `multi_media`.`album_id` AS `album_id`, `multi_media`.`file_type` AS `file_type`, `multi_media`.`file_id` AS `file_id`, `multi_media`.`video_thumb_id` AS `video_thumb_id`, `multi_media`.`thumb_id` AS `thumb_id`, `multi_media`.`lcd_thumb_id` AS `lcd_thumb_id`, `multi_media`.`thumb_type` AS `thumb_type`, `multi_media`.`local_thumb_path` AS `local_thumb_path`, `multi_media`.`local_big_thumb_path` AS `local_big_thumb_path`, `multi_media`.`last_update_time` AS `last_update_time`, `multi_media`.`geo_code` AS `geo_code`, `multi_media`.`location_key` AS `location_key`, `multi_media`.`category_id` AS `category_id`, `multi_media`.`portrait_cluster_state` AS `portrait_cluster_state`, `multi_media`.`dirty` AS `dirty`, `multi_media`.`cam_perception` AS `cam_perception`, `multi_media`.`cam_exif_flag` AS `cam_exif_flag`, `multi_media`.`day_mode` AS `day_mode`, `multi_media`.`month_mode` AS `month_mode`, `multi_media`.`first_update_time` AS `first_update_time`, `multi_media`.`detail_time` AS `detail_time`, `multi_media`.`ocr_status` AS `ocr_status`, `multi_media`.`clone_tag` AS `clone_tag`, `multi_media`.`upgrade_sync_tag` AS `upgrade_sync_tag`, `multi_media`.`callingPkg` AS `callingPkg`, `multi_media`.`item_id` AS `item_id`, `multi_media`.`index_id` AS `index_id`, `multi_media`.`file_path` AS `file_path`, `multi_media`.`media_info` AS `media_info` FROM multi_media WHERE file_path  = ?";
    // One argument slot is reserved for the file path; the index used below must be 1 because
    // SQLite argument indexes start at 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null path binds SQL NULL, and file_path = NULL matches nothing, so a null argument always
    // yields a null result.
    if (filePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filePath);
    }
    // The binding is done before the check and the query; the check only guards the read against
    // running inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same by-name lookups as getAll; any column renamed in the table but not here makes this
      // throw before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLocalMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_media_id");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "_display_name");
      final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfDatetaken = CursorUtil.getColumnIndexOrThrow(_cursor, "datetaken");
      final int _cursorIndexOfBucketId = CursorUtil.getColumnIndexOrThrow(_cursor, "bucket_id");
      final int _cursorIndexOfBucketDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "bucket_display_name");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaType");
      final int _cursorIndexOfStorageId = CursorUtil.getColumnIndexOrThrow(_cursor, "storage_id");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfIsHdr = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hdr");
      final int _cursorIndexOfIsHwFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hw_favorite");
      final int _cursorIndexOfHwImageRefocus = CursorUtil.getColumnIndexOrThrow(_cursor, "hw_image_refocus");
      final int _cursorIndexOfIsHwBurst = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hw_burst");
      final int _cursorIndexOfHwRectifyOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "hw_rectify_offset");
      final int _cursorIndexOfContenturi = CursorUtil.getColumnIndexOrThrow(_cursor, "contenturi");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfSpecialFileList = CursorUtil.getColumnIndexOrThrow(_cursor, "special_file_list");
      final int _cursorIndexOfSpecialFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "special_file_type");
      final int _cursorIndexOfSpecialFileOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "special_file_offset");
      final int _cursorIndexOfRelativeBucketId = CursorUtil.getColumnIndexOrThrow(_cursor, "relative_bucket_id");
      final int _cursorIndexOfAlbumId = CursorUtil.getColumnIndexOrThrow(_cursor, "album_id");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfVideoThumbId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_thumb_id");
      final int _cursorIndexOfThumbId = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_id");
      final int _cursorIndexOfLcdThumbId = CursorUtil.getColumnIndexOrThrow(_cursor, "lcd_thumb_id");
      final int _cursorIndexOfThumbType = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_type");
      final int _cursorIndexOfLocalThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "local_thumb_path");
      final int _cursorIndexOfLocalBigThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "local_big_thumb_path");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update_time");
      final int _cursorIndexOfGeoCode = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_code");
      final int _cursorIndexOfLocationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "location_key");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfPortraitClusterState = CursorUtil.getColumnIndexOrThrow(_cursor, "portrait_cluster_state");
      final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "dirty");
      final int _cursorIndexOfCamPerception = CursorUtil.getColumnIndexOrThrow(_cursor, "cam_perception");
      final int _cursorIndexOfCamExifFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "cam_exif_flag");
      final int _cursorIndexOfDayMode = CursorUtil.getColumnIndexOrThrow(_cursor, "day_mode");
      final int _cursorIndexOfMonthMode = CursorUtil.getColumnIndexOrThrow(_cursor, "month_mode");
      final int _cursorIndexOfFirstUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "first_update_time");
      final int _cursorIndexOfDetailTime = CursorUtil.getColumnIndexOrThrow(_cursor, "detail_time");
      final int _cursorIndexOfOcrStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "ocr_status");
      final int _cursorIndexOfCloneTag = CursorUtil.getColumnIndexOrThrow(_cursor, "clone_tag");
      final int _cursorIndexOfUpgradeSyncTag = CursorUtil.getColumnIndexOrThrow(_cursor, "upgrade_sync_tag");
      final int _cursorIndexOfCallingPkg = CursorUtil.getColumnIndexOrThrow(_cursor, "callingPkg");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "index_id");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfMediaInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "media_info");
      final MultiMedia _result;
      // moveToFirst is false when no row matched, which leads to the null branch below; otherwise
      // only the first row is mapped.
      if (_cursor.moveToFirst()) {
        _result = new MultiMedia();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.localMediaId = _cursor.getInt(_cursorIndexOfLocalMediaId);
        _result.data = _cursor.getString(_cursorIndexOfData);
        _result.size = _cursor.getInt(_cursorIndexOfSize);
        _result.dateAdded = _cursor.getInt(_cursorIndexOfDateAdded);
        _result.dateModified = _cursor.getInt(_cursorIndexOfDateModified);
        _result.mimeType = _cursor.getString(_cursorIndexOfMimeType);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.description = _cursor.getString(_cursorIndexOfDescription);
        _result.displayName = _cursor.getString(_cursorIndexOfDisplayName);
        _result.orientation = _cursor.getInt(_cursorIndexOfOrientation);
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _result.latitude = null;
        } else {
          // As in getAll, a non-NULL coordinate is read as a float and boxed; a NULL stays null.
          _result.latitude = _cursor.getFloat(_cursorIndexOfLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _result.longitude = null;
        } else {
          _result.longitude = _cursor.getFloat(_cursorIndexOfLongitude);
        }
        _result.datetaken = _cursor.getLong(_cursorIndexOfDatetaken);
        _result.bucketId = _cursor.getString(_cursorIndexOfBucketId);
        _result.bucketDisplayName = _cursor.getString(_cursorIndexOfBucketDisplayName);
        _result.duration = _cursor.getInt(_cursorIndexOfDuration);
        _result.resolution = _cursor.getString(_cursorIndexOfResolution);
        _result.media_type = _cursor.getInt(_cursorIndexOfMediaType);
        _result.storageId = _cursor.getInt(_cursorIndexOfStorageId);
        _result.width = _cursor.getInt(_cursorIndexOfWidth);
        _result.height = _cursor.getInt(_cursorIndexOfHeight);
        _result.isHdr = _cursor.getInt(_cursorIndexOfIsHdr);
        _result.isHwFavorite = _cursor.getInt(_cursorIndexOfIsHwFavorite);
        _result.hwImageRefocus = _cursor.getInt(_cursorIndexOfHwImageRefocus);
        _result.isHwBurst = _cursor.getInt(_cursorIndexOfIsHwBurst);
        _result.hwRectifyOffset = _cursor.getInt(_cursorIndexOfHwRectifyOffset);
        _result.contenturi = _cursor.getString(_cursorIndexOfContenturi);
        _result.hash = _cursor.getString(_cursorIndexOfHash);
        _result.specialFileList = _cursor.getInt(_cursorIndexOfSpecialFileList);
        _result.specialFileType = _cursor.getInt(_cursorIndexOfSpecialFileType);
        _result.specialFileOffset = _cursor.getInt(_cursorIndexOfSpecialFileOffset);
        _result.relativeBucketId = _cursor.getString(_cursorIndexOfRelativeBucketId);
        _result.albumId = _cursor.getString(_cursorIndexOfAlbumId);
        _result.fileType = _cursor.getInt(_cursorIndexOfFileType);
        _result.fileId = _cursor.getString(_cursorIndexOfFileId);
        _result.videoThumbId = _cursor.getString(_cursorIndexOfVideoThumbId);
        _result.thumbId = _cursor.getString(_cursorIndexOfThumbId);
        _result.lcdThumbId = _cursor.getString(_cursorIndexOfLcdThumbId);
        _result.thumbType = _cursor.getInt(_cursorIndexOfThumbType);
        _result.localThumbPath = _cursor.getString(_cursorIndexOfLocalThumbPath);
        _result.localBigThumbPath = _cursor.getString(_cursorIndexOfLocalBigThumbPath);
        _result.lastUpdateTime = _cursor.getInt(_cursorIndexOfLastUpdateTime);
        _result.geoCode = _cursor.getString(_cursorIndexOfGeoCode);
        _result.locationKey = _cursor.getInt(_cursorIndexOfLocationKey);
        _result.categoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _result.portraitClusterState = _cursor.getString(_cursorIndexOfPortraitClusterState);
        _result.dirty = _cursor.getInt(_cursorIndexOfDirty);
        _result.camPerception = _cursor.getString(_cursorIndexOfCamPerception);
        _result.camExifFlag = _cursor.getInt(_cursorIndexOfCamExifFlag);
        _result.dayMode = _cursor.getString(_cursorIndexOfDayMode);
        _result.monthMode = _cursor.getString(_cursorIndexOfMonthMode);
        _result.firstUpdateTime = _cursor.getInt(_cursorIndexOfFirstUpdateTime);
        _result.detailTime = _cursor.getString(_cursorIndexOfDetailTime);
        _result.ocrStatus = _cursor.getInt(_cursorIndexOfOcrStatus);
        _result.cloneTag = _cursor.getInt(_cursorIndexOfCloneTag);
        _result.upgradeSyncTag = _cursor.getInt(_cursorIndexOfUpgradeSyncTag);
        _result.callingPkg = _cursor.getString(_cursorIndexOfCallingPkg);
        _result.itemId = _cursor.getString(_cursorIndexOfItemId);
        _result.indexId = _cursor.getString(_cursorIndexOfIndexId);
        _result.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.mediaInfo = _cursor.getString(_cursorIndexOfMediaInfo);
      } else {
        // An empty result is reported as null rather than as an empty object, so callers must
        // check for null before using the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts every row in the table, including rows whose columns are NULL.
  @Override
  public int queryAllCount() {
    // count(*) over the whole table returns exactly one row, 0 when the table is empty.
    final String _sql = "SELECT count(*) FROM multi_media";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // The aggregate always yields one row, so this branch is the normal path; the value is in
      // column 0 because the query selects only the count.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // Kept only for a cursor with no rows, which this aggregate query does not produce; it
        // ensures the method still returns 0 in that case.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts rows whose hash equals the argument, for example 3 if three stored files share the same
  // hash value.
  @Override
  public int queryAllCountByHash(final String fileHash) {
    final String _sql = "SELECT count(*) FROM multi_media WHERE hash = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null hash binds SQL NULL, and hash = NULL never matches, so rows whose hash column is NULL
    // are not counted and the result is 0.
    if (fileHash == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileHash);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        // The single aggregate row holds the count in column 0.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Fetches at most one row whose hash matches, or null when none does.
  @Override
  public MultiMedia query(final String fileHash) {
    // LIMIT 1 stops the database after the first match; with no ORDER BY, the chosen row among
    // several with the same hash has no fixed rule.
    final String _sql = "SELECT `multi_media`.`id` AS `id`, `multi_media`.`local_media_id` AS `local_media_id`, `multi_media`.`data` AS `data`, `multi_media`.`size` AS `size`, `multi_media`.`date_added` AS `date_added`, `multi_media`.`date_modified` AS `date_modified`, `multi_media`.`mime_type` AS `mime_type`, `multi_media`.`title` AS `title`, `multi_media`.`description` AS `description`, `multi_media`.`_display_name` AS `_display_name`, `multi_media`.`orientation` AS `orientation`, `multi_media`.`latitude` AS `latitude`, `multi_media`.`longitude` AS `longitude`, `multi_media`.`datetaken` AS `datetaken`, `multi_media`.`bucket_id` AS `bucket_id`, `multi_media`.`bucket_display_name` AS `bucket_display_name`, `multi_media`.`duration` AS `duration`, `multi_media`.`resolution` AS `resolution`, `multi_media`.`mediaType` AS `mediaType`, `multi_media`.`storage_id` AS `storage_id`, `multi_media`.`width` AS `width`, `multi_media`.`height` AS `height`, `multi_media`.`is_hdr` AS `is_hdr`, `multi_media`.`is_hw_favorite` AS `is_hw_favorite`, `multi_media`.`hw_image_refocus` AS `hw_image_refocus`, `multi_media`.`is_hw_burst` AS `is_hw_burst`, `multi_media`.`hw_rectify_offset` AS `hw_rectify_offset`, `multi_media`.`contenturi` AS `contenturi`, `multi_media`.`hash` AS `hash`, `multi_media`.`special_file_list` AS `special_file_list`, `multi_media`.`special_file_type` AS `special_file_type`, `multi_media`.`special_file_offset` AS `special_file_offset`, `multi_media`.`relative_bucket_id` AS `relative_bucket_id`, `multi_media`.`album_id` AS `album_id`, `multi_media`.`file_type` AS `file_type`, `multi_media`.`file_id` AS `file_id`, `multi_media`.`video_thumb_id` AS `video_thumb_id`, `multi_media`.`thumb_id` AS `thumb_id`, `multi_media`.`lcd_thumb_id` AS `lcd_thumb_id`, `multi_media`.`thumb_type` AS `thumb_type`, `multi_media`.`local_thumb_path` AS `local_thumb_path`, `multi_media`.`local_big_thumb_path` AS `local_big_thumb_path`, `multi_media`.`last_update_time` AS `last_update_time`, `multi_media`.`geo_code` AS `geo_code`, `multi_media`.`location_key` AS `location_key`, `multi_media`.`category_id` AS `category_id`, `multi_media`.`portrait_cluster_state` AS `portrait_cluster_state`, `multi_media`.`dirty` AS `dirty`, `multi_media`.`cam_perception` AS `cam_perception`, `multi_media`.`cam_exif_flag` AS `cam_exif_flag`, `multi_media`.`day_mode` AS `day_mode`, `multi_media`.`month_mode` AS `month_mode`, `multi_media`.`first_update_time` AS `first_update_time`, `multi_media`.`detail_time` AS `detail_time`, `multi_media`.`ocr_status` AS `ocr_status`, `multi_media`.`clone_tag` AS `clone_tag`, `multi_media`.`upgrade_sync_tag` AS `upgrade_sync_tag`, `multi_media`.`callingPkg` AS `callingPkg`, `multi_media`.`item_id` AS `item_id`, `multi_media`.`index_id` AS `index_id`, `multi_media`.`file_path` AS `file_path`, `multi_media`.`media_info` AS `media_info` FROM multi_media WHERE hash = ? Limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null hash binds NULL, which no row matches, so the method then returns null.
    if (fileHash == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, fileHash);
    }
    // The argument is bound before this check; the read that follows runs outside any explicit
    // transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The index lookups repeat those in getAll and queryByFilePath; all three mappings must be
      // kept in step when a column is added or renamed.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfLocalMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "local_media_id");
      final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final int _cursorIndexOfDateModified = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modified");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "_display_name");
      final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "orientation");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfDatetaken = CursorUtil.getColumnIndexOrThrow(_cursor, "datetaken");
      final int _cursorIndexOfBucketId = CursorUtil.getColumnIndexOrThrow(_cursor, "bucket_id");
      final int _cursorIndexOfBucketDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "bucket_display_name");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
      final int _cursorIndexOfMediaType = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaType");
      final int _cursorIndexOfStorageId = CursorUtil.getColumnIndexOrThrow(_cursor, "storage_id");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfIsHdr = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hdr");
      final int _cursorIndexOfIsHwFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hw_favorite");
      final int _cursorIndexOfHwImageRefocus = CursorUtil.getColumnIndexOrThrow(_cursor, "hw_image_refocus");
      final int _cursorIndexOfIsHwBurst = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hw_burst");
      final int _cursorIndexOfHwRectifyOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "hw_rectify_offset");
      final int _cursorIndexOfContenturi = CursorUtil.getColumnIndexOrThrow(_cursor, "contenturi");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final int _cursorIndexOfSpecialFileList = CursorUtil.getColumnIndexOrThrow(_cursor, "special_file_list");
      final int _cursorIndexOfSpecialFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "special_file_type");
      final int _cursorIndexOfSpecialFileOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "special_file_offset");
      final int _cursorIndexOfRelativeBucketId = CursorUtil.getColumnIndexOrThrow(_cursor, "relative_bucket_id");
      final int _cursorIndexOfAlbumId = CursorUtil.getColumnIndexOrThrow(_cursor, "album_id");
      final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "file_type");
      final int _cursorIndexOfFileId = CursorUtil.getColumnIndexOrThrow(_cursor, "file_id");
      final int _cursorIndexOfVideoThumbId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_thumb_id");
      final int _cursorIndexOfThumbId = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_id");
      final int _cursorIndexOfLcdThumbId = CursorUtil.getColumnIndexOrThrow(_cursor, "lcd_thumb_id");
      final int _cursorIndexOfThumbType = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb_type");
      final int _cursorIndexOfLocalThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "local_thumb_path");
      final int _cursorIndexOfLocalBigThumbPath = CursorUtil.getColumnIndexOrThrow(_cursor, "local_big_thumb_path");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update_time");
      final int _cursorIndexOfGeoCode = CursorUtil.getColumnIndexOrThrow(_cursor, "geo_code");
      final int _cursorIndexOfLocationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "location_key");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
      final int _cursorIndexOfPortraitClusterState = CursorUtil.getColumnIndexOrThrow(_cursor, "portrait_cluster_state");
      final int _cursorIndexOfDirty = CursorUtil.getColumnIndexOrThrow(_cursor, "dirty");
      final int _cursorIndexOfCamPerception = CursorUtil.getColumnIndexOrThrow(_cursor, "cam_perception");
      final int _cursorIndexOfCamExifFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "cam_exif_flag");
      final int _cursorIndexOfDayMode = CursorUtil.getColumnIndexOrThrow(_cursor, "day_mode");
      final int _cursorIndexOfMonthMode = CursorUtil.getColumnIndexOrThrow(_cursor, "month_mode");
      final int _cursorIndexOfFirstUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "first_update_time");
      final int _cursorIndexOfDetailTime = CursorUtil.getColumnIndexOrThrow(_cursor, "detail_time");
      final int _cursorIndexOfOcrStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "ocr_status");
      final int _cursorIndexOfCloneTag = CursorUtil.getColumnIndexOrThrow(_cursor, "clone_tag");
      final int _cursorIndexOfUpgradeSyncTag = CursorUtil.getColumnIndexOrThrow(_cursor, "upgrade_sync_tag");
      final int _cursorIndexOfCallingPkg = CursorUtil.getColumnIndexOrThrow(_cursor, "callingPkg");
      final int _cursorIndexOfItemId = CursorUtil.getColumnIndexOrThrow(_cursor, "item_id");
      final int _cursorIndexOfIndexId = CursorUtil.getColumnIndexOrThrow(_cursor, "index_id");
      final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
      final int _cursorIndexOfMediaInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "media_info");
      final MultiMedia _result;
      // With LIMIT 1 there is at most one row, so moveToFirst either selects it or reports that
      // nothing matched.
      if (_cursor.moveToFirst()) {
        _result = new MultiMedia();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.localMediaId = _cursor.getInt(_cursorIndexOfLocalMediaId);
        _result.data = _cursor.getString(_cursorIndexOfData);
        _result.size = _cursor.getInt(_cursorIndexOfSize);
        _result.dateAdded = _cursor.getInt(_cursorIndexOfDateAdded);
        _result.dateModified = _cursor.getInt(_cursorIndexOfDateModified);
        _result.mimeType = _cursor.getString(_cursorIndexOfMimeType);
        _result.title = _cursor.getString(_cursorIndexOfTitle);
        _result.description = _cursor.getString(_cursorIndexOfDescription);
        _result.displayName = _cursor.getString(_cursorIndexOfDisplayName);
        _result.orientation = _cursor.getInt(_cursorIndexOfOrientation);
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _result.latitude = null;
        } else {
          _result.latitude = _cursor.getFloat(_cursorIndexOfLatitude);
        }
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _result.longitude = null;
        } else {
          _result.longitude = _cursor.getFloat(_cursorIndexOfLongitude);
        }
        _result.datetaken = _cursor.getLong(_cursorIndexOfDatetaken);
        _result.bucketId = _cursor.getString(_cursorIndexOfBucketId);
        _result.bucketDisplayName = _cursor.getString(_cursorIndexOfBucketDisplayName);
        _result.duration = _cursor.getInt(_cursorIndexOfDuration);
        _result.resolution = _cursor.getString(_cursorIndexOfResolution);
        _result.media_type = _cursor.getInt(_cursorIndexOfMediaType);
        _result.storageId = _cursor.getInt(_cursorIndexOfStorageId);
        _result.width = _cursor.getInt(_cursorIndexOfWidth);
        _result.height = _cursor.getInt(_cursorIndexOfHeight);
        _result.isHdr = _cursor.getInt(_cursorIndexOfIsHdr);
        _result.isHwFavorite = _cursor.getInt(_cursorIndexOfIsHwFavorite);
        _result.hwImageRefocus = _cursor.getInt(_cursorIndexOfHwImageRefocus);
        _result.isHwBurst = _cursor.getInt(_cursorIndexOfIsHwBurst);
        _result.hwRectifyOffset = _cursor.getInt(_cursorIndexOfHwRectifyOffset);
        _result.contenturi = _cursor.getString(_cursorIndexOfContenturi);
        _result.hash = _cursor.getString(_cursorIndexOfHash);
        _result.specialFileList = _cursor.getInt(_cursorIndexOfSpecialFileList);
        _result.specialFileType = _cursor.getInt(_cursorIndexOfSpecialFileType);
        _result.specialFileOffset = _cursor.getInt(_cursorIndexOfSpecialFileOffset);
        _result.relativeBucketId = _cursor.getString(_cursorIndexOfRelativeBucketId);
        _result.albumId = _cursor.getString(_cursorIndexOfAlbumId);
        _result.fileType = _cursor.getInt(_cursorIndexOfFileType);
        _result.fileId = _cursor.getString(_cursorIndexOfFileId);
        _result.videoThumbId = _cursor.getString(_cursorIndexOfVideoThumbId);
        _result.thumbId = _cursor.getString(_cursorIndexOfThumbId);
        _result.lcdThumbId = _cursor.getString(_cursorIndexOfLcdThumbId);
        _result.thumbType = _cursor.getInt(_cursorIndexOfThumbType);
        _result.localThumbPath = _cursor.getString(_cursorIndexOfLocalThumbPath);
        _result.localBigThumbPath = _cursor.getString(_cursorIndexOfLocalBigThumbPath);
        _result.lastUpdateTime = _cursor.getInt(_cursorIndexOfLastUpdateTime);
        _result.geoCode = _cursor.getString(_cursorIndexOfGeoCode);
        _result.locationKey = _cursor.getInt(_cursorIndexOfLocationKey);
        _result.categoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        _result.portraitClusterState = _cursor.getString(_cursorIndexOfPortraitClusterState);
        _result.dirty = _cursor.getInt(_cursorIndexOfDirty);
        _result.camPerception = _cursor.getString(_cursorIndexOfCamPerception);
        _result.camExifFlag = _cursor.getInt(_cursorIndexOfCamExifFlag);
        _result.dayMode = _cursor.getString(_cursorIndexOfDayMode);
        _result.monthMode = _cursor.getString(_cursorIndexOfMonthMode);
        _result.firstUpdateTime = _cursor.getInt(_cursorIndexOfFirstUpdateTime);
        _result.detailTime = _cursor.getString(_cursorIndexOfDetailTime);
        _result.ocrStatus = _cursor.getInt(_cursorIndexOfOcrStatus);
        _result.cloneTag = _cursor.getInt(_cursorIndexOfCloneTag);
        _result.upgradeSyncTag = _cursor.getInt(_cursorIndexOfUpgradeSyncTag);
        _result.callingPkg = _cursor.getString(_cursorIndexOfCallingPkg);
        _result.itemId = _cursor.getString(_cursorIndexOfItemId);
        _result.indexId = _cursor.getString(_cursorIndexOfIndexId);
        _result.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.mediaInfo = _cursor.getString(_cursorIndexOfMediaInfo);
      } else {
        // No match is reported as null, the same as in queryByFilePath.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists each callingPkg value that appears at least once in the table, one entry per distinct
  // value.
  @Override
  public List<String> queryDomains() {
    // DISTINCT collapses repeats, so rows with callingPkg values of a, a and b give two entries;
    // rows with a NULL callingPkg are grouped into a single NULL entry.
    final String _sql = "SELECT DISTINCT callingPkg FROM multi_media ";
    // No arguments are bound, so the pooled query is acquired with a count of 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Presized from the cursor count; an empty table gives an empty list rather than null.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Column 0 is the only selected column; a NULL callingPkg comes back as a null element in
        // the list.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
