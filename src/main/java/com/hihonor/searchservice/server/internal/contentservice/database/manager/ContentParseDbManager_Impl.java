/*
 * Defines the SQLite schema for four tables (image labels and scores, OCR text, per-file media
 * metadata, and per-hash processing status) and connects it to Room's runtime. createOpenHelper
 * wraps a RoomOpenHelper delegate that creates, drops and validates the tables and forwards
 * lifecycle events to registered callbacks; the factory in the DatabaseConfiguration then builds
 * the real helper. createInvalidationTracker watches the same four tables, so writes made through
 * the DAOs reach observers. The table names, the CREATE statements, the validation expectations,
 * the tracker list and clearAllTables must all change together, or opening or clearing the
 * database breaks.
 */
package com.hihonor.searchservice.server.internal.contentservice.database.manager;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.hihonor.searchservice.server.internal.contentservice.database.dao.CvStatusDao;
import com.hihonor.searchservice.server.internal.contentservice.database.dao.CvStatusDao_Impl;
import com.hihonor.searchservice.server.internal.contentservice.database.dao.ImageCollectionDao;
import com.hihonor.searchservice.server.internal.contentservice.database.dao.ImageCollectionDao_Impl;
import com.hihonor.searchservice.server.internal.contentservice.database.dao.MultiMediaDao;
import com.hihonor.searchservice.server.internal.contentservice.database.dao.MultiMediaDao_Impl;
import com.hihonor.searchservice.server.internal.contentservice.database.dao.OcrResultDao;
import com.hihonor.searchservice.server.internal.contentservice.database.dao.OcrResultDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database implementation for the four tables. The DAO getters below build each DAO lazily
 * and hand it this database, so every DAO shares one open helper, one transaction state and one
 * invalidation tracker.
 */
public final class ContentParseDbManager_Impl extends ContentParseDbManager {
    /**
     * Cached DAO instances, one field per DAO. They are volatile so that the unlocked first read
     * in each getter sees a DAO that another thread has fully built; each field stays null until
     * its getter is first called.
     */
    private volatile ImageCollectionDao _imageCollectionDao;

    private volatile OcrResultDao _ocrResultDao;

    private volatile MultiMediaDao _multiMediaDao;

    private volatile CvStatusDao _cvStatusDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 4 is checked against the version stored in the file. On upgrade,
        // RoomOpenHelper runs the migrations from the configuration, or falls back to
        // dropAllTables followed by createAllTables when destructive fallback is allowed. The two
        // hash literals passed after this delegate are the identity hash and the legacy hash that
        // the open helper compares against room_master_table.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Every statement uses IF NOT EXISTS, so rerunning creation on a file that already
                // has some tables keeps them as they are. Here `hash` is the primary key, so each
                // hash has at most one label row.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `image_collection` (`hash` TEXT NOT NULL, `category_id` REAL NOT NULL, `sub_label` TEXT, `sub_label_id` TEXT, `prob` REAL NOT NULL, `aesthetic_score` REAL NOT NULL, `confidence_prob` REAL NOT NULL, `file_path` TEXT, PRIMARY KEY(`hash`))");
                // Unlike image_collection, the numeric columns here (media_id, prob) allow NULL.
                // The validation below expects exactly that nullability, so tightening either
                // column needs a migration and a matching change there.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ocr_result` (`hash` TEXT NOT NULL, `ocr_text` TEXT, `media_id` INTEGER, `prob` REAL, `magic_text` TEXT, `magic_text_desc` TEXT, `file_path` TEXT, PRIMARY KEY(`hash`))");
                // `id` is AUTOINCREMENT, so SQLite never reuses the id of a deleted row. Only `id`
                // is a key: `hash` is NOT NULL but not unique, so several media rows may share one
                // hash.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `multi_media` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `local_media_id` INTEGER NOT NULL, `data` TEXT, `size` INTEGER NOT NULL, `date_added` INTEGER NOT NULL, `date_modified` INTEGER NOT NULL, `mime_type` TEXT, `title` TEXT, `description` TEXT, `_display_name` TEXT, `orientation` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL, `datetaken` INTEGER NOT NULL, `bucket_id` TEXT, `bucket_display_name` TEXT, `duration` INTEGER NOT NULL, `resolution` TEXT, `mediaType` INTEGER NOT NULL, `storage_id` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `is_hdr` INTEGER NOT NULL, `is_hw_favorite` INTEGER NOT NULL, `hw_image_refocus` INTEGER NOT NULL, `is_hw_burst` INTEGER NOT NULL, `hw_rectify_offset` INTEGER NOT NULL, `contenturi` TEXT, `hash` TEXT NOT NULL, `special_file_list` INTEGER NOT NULL, `special_file_type` INTEGER NOT NULL, `special_file_offset` INTEGER NOT NULL, `relative_bucket_id` TEXT, `album_id` TEXT, `file_type` INTEGER NOT NULL, `file_id` TEXT, `video_thumb_id` TEXT, `thumb_id` TEXT, `lcd_thumb_id` TEXT, `thumb_type` INTEGER NOT NULL, `local_thumb_path` TEXT, `local_big_thumb_path` TEXT, `last_update_time` INTEGER NOT NULL, `geo_code` TEXT, `location_key` INTEGER NOT NULL, `category_id` INTEGER NOT NULL, `portrait_cluster_state` TEXT, `dirty` INTEGER NOT NULL, `cam_perception` TEXT, `cam_exif_flag` INTEGER NOT NULL, `day_mode` TEXT, `month_mode` TEXT, `first_update_time` INTEGER NOT NULL, `detail_time` TEXT, `ocr_status` INTEGER NOT NULL, `clone_tag` INTEGER NOT NULL, `upgrade_sync_tag` INTEGER NOT NULL, `callingPkg` TEXT, `item_id` TEXT, `index_id` TEXT, `file_path` TEXT, `media_info` TEXT)");
                // The unique index rejects a second row with the same file_path. Because file_path
                // is nullable and SQLite does not treat NULLs as equal in a unique index, several
                // rows may still have a NULL path. The index name must match the one expected in
                // onValidateSchema.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_multi_media_file_path` ON `multi_media` (`file_path`)");
                // Keyed by hash like image_collection and ocr_result; every status column is NOT
                // NULL, so inserts must supply all of them.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `cv_status` (`hash` TEXT NOT NULL, `ocr_status` INTEGER NOT NULL, `prob` REAL NOT NULL, `label_status` INTEGER NOT NULL, `faceFeatures_status` INTEGER NOT NULL, `faceClustering_status` INTEGER NOT NULL, PRIMARY KEY(`hash`))");
                // Bookkeeping table that RoomOpenHelper reads on open to check the identity hash.
                // It is created alongside the data tables but is not dropped by dropAllTables.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed row id together with INSERT OR REPLACE keeps a single row, which is
                // overwritten on each creation. The stored hash must equal the identity hash
                // passed to RoomOpenHelper; if they differ, opening fails the integrity check.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7de5405fb30b95c4254560b7fd1357d1')");
            }

            // Used on destructive migration. It drops only the four data tables, then tells each
            // registered callback so it can react before createAllTables rebuilds them.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `image_collection`");
                _db.execSQL("DROP TABLE IF EXISTS `ocr_result`");
                _db.execSQL("DROP TABLE IF EXISTS `multi_media`");
                _db.execSQL("DROP TABLE IF EXISTS `cv_status`");
                // mCallbacks is null when no callbacks were registered in the builder; the same
                // guard appears in onCreate and onOpen.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Runs only when the file is newly created, after createAllTables, so callbacks can
            // seed data into tables that already exist.
            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // Runs on every open, after creation or migration and after validation has passed.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stores the live handle first so that the tracker setup and user callbacks that
                // query through this database find it open.
                mDatabase = _db;
                // The tracker's triggers and log table are set up before user callbacks run, so
                // writes made inside a callback are already observed.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Drops Room's FTS content-sync triggers before migrations run so that altering tables
            // is not blocked by them. This schema declares no FTS tables, so the call usually
            // finds nothing to drop.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Nothing needs rebuilding after migration because onPreMigrate removed no triggers
            // that this schema owns.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Compares each table's actual structure, as read by TableInfo.read, with the
            // structure expected here. It returns at the first mismatch, so a broken later table
            // is reported only once earlier ones match. A false result makes the open fail with
            // the Expected/Found text, which helps find migrations that forgot a column.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsImageCollection = new HashMap<String, TableInfo.Column>(8);
                // The arguments are name, declared type, NOT NULL, primary-key position (1 for the
                // single key column, 0 otherwise), default value and origin. Each must agree with
                // the CREATE statement; for example, declaring prob nullable here while the table
                // says NOT NULL would fail validation.
                _columnsImageCollection.put("hash", new TableInfo.Column("hash", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageCollection.put("category_id", new TableInfo.Column("category_id", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageCollection.put("sub_label", new TableInfo.Column("sub_label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageCollection.put("sub_label_id", new TableInfo.Column("sub_label_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageCollection.put("prob", new TableInfo.Column("prob", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageCollection.put("aesthetic_score", new TableInfo.Column("aesthetic_score", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageCollection.put("confidence_prob", new TableInfo.Column("confidence_prob", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsImageCollection.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // No foreign keys or indices are expected, so an extra index added by hand to this
                // table would also fail validation.
                final HashSet<TableInfo.ForeignKey> _foreignKeysImageCollection = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesImageCollection = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoImageCollection = new TableInfo("image_collection", _columnsImageCollection, _foreignKeysImageCollection, _indicesImageCollection);
                // For a missing table, read returns an info with no columns, which never equals
                // the expected info, so a half-created file is reported here rather than failing
                // later in a query.
                final TableInfo _existingImageCollection = TableInfo.read(_db, "image_collection");
                // TableInfo equality compares table name, columns, foreign keys and indices. A
                // column's declared type must therefore match too: category_id is REAL here but
                // INTEGER in multi_media.
                if (!_infoImageCollection.equals(_existingImageCollection)) {
                    return new RoomOpenHelper.ValidationResult(false, "image_collection(com.hihonor.searchservice.server.internal.contentservice.database.po.ImageCollection).\n"
                            + " Expected:\n" + _infoImageCollection + "\n"
                            + " Found:\n" + _existingImageCollection);
                }
                // OCR table check. media_id and prob are expected nullable (third argument false),
                // matching the CREATE statement.
                final HashMap<String, TableInfo.Column> _columnsOcrResult = new HashMap<String, TableInfo.Column>(7);
                _columnsOcrResult.put("hash", new TableInfo.Column("hash", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOcrResult.put("ocr_text", new TableInfo.Column("ocr_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOcrResult.put("media_id", new TableInfo.Column("media_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOcrResult.put("prob", new TableInfo.Column("prob", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOcrResult.put("magic_text", new TableInfo.Column("magic_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOcrResult.put("magic_text_desc", new TableInfo.Column("magic_text_desc", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOcrResult.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysOcrResult = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesOcrResult = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoOcrResult = new TableInfo("ocr_result", _columnsOcrResult, _foreignKeysOcrResult, _indicesOcrResult);
                final TableInfo _existingOcrResult = TableInfo.read(_db, "ocr_result");
                if (!_infoOcrResult.equals(_existingOcrResult)) {
                    return new RoomOpenHelper.ValidationResult(false, "ocr_result(com.hihonor.searchservice.server.internal.contentservice.database.po.OcrResult).\n"
                            + " Expected:\n" + _infoOcrResult + "\n"
                            + " Found:\n" + _existingOcrResult);
                }
                // The capacity of 62 equals the number of columns in the multi_media CREATE
                // statement; it only sizes the map and does not limit it.
                final HashMap<String, TableInfo.Column> _columnsMultiMedia = new HashMap<String, TableInfo.Column>(62);
                // `id` is marked as primary-key position 1; AUTOINCREMENT is not part of what
                // TableInfo compares.
                _columnsMultiMedia.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("local_media_id", new TableInfo.Column("local_media_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("date_added", new TableInfo.Column("date_added", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("date_modified", new TableInfo.Column("date_modified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("_display_name", new TableInfo.Column("_display_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("orientation", new TableInfo.Column("orientation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("datetaken", new TableInfo.Column("datetaken", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("bucket_id", new TableInfo.Column("bucket_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("bucket_display_name", new TableInfo.Column("bucket_display_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("resolution", new TableInfo.Column("resolution", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("mediaType", new TableInfo.Column("mediaType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("storage_id", new TableInfo.Column("storage_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("is_hdr", new TableInfo.Column("is_hdr", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("is_hw_favorite", new TableInfo.Column("is_hw_favorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("hw_image_refocus", new TableInfo.Column("hw_image_refocus", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("is_hw_burst", new TableInfo.Column("is_hw_burst", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("hw_rectify_offset", new TableInfo.Column("hw_rectify_offset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("contenturi", new TableInfo.Column("contenturi", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // `hash` is NOT NULL with key position 0, matching the table in which hash is not
                // a key.
                _columnsMultiMedia.put("hash", new TableInfo.Column("hash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("special_file_list", new TableInfo.Column("special_file_list", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("special_file_type", new TableInfo.Column("special_file_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("special_file_offset", new TableInfo.Column("special_file_offset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("relative_bucket_id", new TableInfo.Column("relative_bucket_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("album_id", new TableInfo.Column("album_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("file_type", new TableInfo.Column("file_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("file_id", new TableInfo.Column("file_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("video_thumb_id", new TableInfo.Column("video_thumb_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("thumb_id", new TableInfo.Column("thumb_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("lcd_thumb_id", new TableInfo.Column("lcd_thumb_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("thumb_type", new TableInfo.Column("thumb_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("local_thumb_path", new TableInfo.Column("local_thumb_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("local_big_thumb_path", new TableInfo.Column("local_big_thumb_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("last_update_time", new TableInfo.Column("last_update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("geo_code", new TableInfo.Column("geo_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("location_key", new TableInfo.Column("location_key", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("category_id", new TableInfo.Column("category_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("portrait_cluster_state", new TableInfo.Column("portrait_cluster_state", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("dirty", new TableInfo.Column("dirty", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("cam_perception", new TableInfo.Column("cam_perception", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("cam_exif_flag", new TableInfo.Column("cam_exif_flag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("day_mode", new TableInfo.Column("day_mode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("month_mode", new TableInfo.Column("month_mode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("first_update_time", new TableInfo.Column("first_update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("detail_time", new TableInfo.Column("detail_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("ocr_status", new TableInfo.Column("ocr_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("clone_tag", new TableInfo.Column("clone_tag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("upgrade_sync_tag", new TableInfo.Column("upgrade_sync_tag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("callingPkg", new TableInfo.Column("callingPkg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("item_id", new TableInfo.Column("item_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("index_id", new TableInfo.Column("index_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("file_path", new TableInfo.Column("file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsMultiMedia.put("media_info", new TableInfo.Column("media_info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMultiMedia = new HashSet<TableInfo.ForeignKey>(0);
                // multi_media is the only table with an expected index, so it is the only set
                // sized above zero.
                final HashSet<TableInfo.Index> _indicesMultiMedia = new HashSet<TableInfo.Index>(1);
                // Index name, unique flag and column list must equal those of the CREATE UNIQUE
                // INDEX statement. Renaming the index or dropping UNIQUE in either place alone
                // makes validation fail.
                _indicesMultiMedia.add(new TableInfo.Index("index_multi_media_file_path", true, Arrays.asList("file_path")));
                final TableInfo _infoMultiMedia = new TableInfo("multi_media", _columnsMultiMedia, _foreignKeysMultiMedia, _indicesMultiMedia);
                final TableInfo _existingMultiMedia = TableInfo.read(_db, "multi_media");
                if (!_infoMultiMedia.equals(_existingMultiMedia)) {
                    return new RoomOpenHelper.ValidationResult(false, "multi_media(com.hihonor.searchservice.server.internal.contentservice.database.po.meta.MultiMedia).\n"
                            + " Expected:\n" + _infoMultiMedia + "\n"
                            + " Found:\n" + _existingMultiMedia);
                }
                // Last table checked; all six columns are expected NOT NULL, with hash as the
                // single key.
                final HashMap<String, TableInfo.Column> _columnsCvStatus = new HashMap<String, TableInfo.Column>(6);
                _columnsCvStatus.put("hash", new TableInfo.Column("hash", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCvStatus.put("ocr_status", new TableInfo.Column("ocr_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCvStatus.put("prob", new TableInfo.Column("prob", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCvStatus.put("label_status", new TableInfo.Column("label_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCvStatus.put("faceFeatures_status", new TableInfo.Column("faceFeatures_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsCvStatus.put("faceClustering_status", new TableInfo.Column("faceClustering_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCvStatus = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCvStatus = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoCvStatus = new TableInfo("cv_status", _columnsCvStatus, _foreignKeysCvStatus, _indicesCvStatus);
                final TableInfo _existingCvStatus = TableInfo.read(_db, "cv_status");
                if (!_infoCvStatus.equals(_existingCvStatus)) {
                    return new RoomOpenHelper.ValidationResult(false, "cv_status(com.hihonor.searchservice.server.internal.contentservice.database.po.CvStatus).\n"
                            + " Expected:\n" + _infoCvStatus + "\n"
                            + " Found:\n" + _existingCvStatus);
                }
                // Reached only when all four tables match; the null message is unused on success.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "7de5405fb30b95c4254560b7fd1357d1", "cb1d7b5203a9128a4e252009376dca38");
        // configuration.name selects the database file; with a null name, SQLiteOpenHelper keeps
        // the database in memory.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory from the configuration builds the helper. Nothing is opened yet: the
        // delegate's callbacks run when the database is first opened for reading or writing.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    /**
     * Builds the tracker that tells observers when a write touches one of the listed tables.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Both maps are empty because the schema has no FTS shadow tables and no views. A table
        // left out of this list would still work for queries, but changes to it would never reach
        // observers.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "image_collection","ocr_result","multi_media","cv_status");
    }

    /**
     * Empties all four tables but keeps their structure and room_master_table.
     */
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the builder allowed main-thread queries,
        // because the deletes and VACUUM can block for a long time.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All four deletes run in one transaction, so a failure part way rolls back every
            // delete and no table is left half cleared. There are no foreign keys, so the delete
            // order does not matter.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `image_collection`");
            _db.execSQL("DELETE FROM `ocr_result`");
            _db.execSQL("DELETE FROM `multi_media`");
            _db.execSQL("DELETE FROM `cv_status`");
            // Without this mark, endTransaction in the finally block rolls the deletes back.
            super.setTransactionSuccessful();
        } finally {
            // Runs even when a delete throws, so the transaction is always closed before the
            // cleanup steps that follow.
            super.endTransaction();
            // A full WAL checkpoint copies committed pages from the write-ahead log into the main
            // file; the returned cursor is closed at once because only the side effect is needed.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction. If the caller still holds an outer
            // transaction, the file is not compacted and the deleted pages stay allocated.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Double-checked lazy creation: the unlocked read returns the cached DAO quickly once it
     * exists, and the lock is taken only while it is still null. The other three getters follow
     * the same pattern.
     */
    @Override
    public OcrResultDao getOcrResultDao() {
        if (_ocrResultDao != null) {
            return _ocrResultDao;
        } else {
            // Locks on the database itself, so all four getters share one monitor and construct
            // DAOs one at a time.
            synchronized(this) {
                // Checked again under the lock because another thread may have created the DAO
                // between the first check and acquiring the lock; this keeps a single instance per
                // database.
                if(_ocrResultDao == null) {
                    _ocrResultDao = new OcrResultDao_Impl(this);
                }
                return _ocrResultDao;
            }
        }
    }

    /**
     * Same lazy pattern, for the image_collection DAO.
     */
    @Override
    public ImageCollectionDao getImageCollectionDao() {
        if (_imageCollectionDao != null) {
            return _imageCollectionDao;
        } else {
            synchronized(this) {
                if(_imageCollectionDao == null) {
                    _imageCollectionDao = new ImageCollectionDao_Impl(this);
                }
                return _imageCollectionDao;
            }
        }
    }

    /**
     * Same lazy pattern, for the cv_status DAO.
     */
    @Override
    public CvStatusDao getCvStatusDao() {
        if (_cvStatusDao != null) {
            return _cvStatusDao;
        } else {
            synchronized(this) {
                if(_cvStatusDao == null) {
                    _cvStatusDao = new CvStatusDao_Impl(this);
                }
                return _cvStatusDao;
            }
        }
    }

    /**
     * Same lazy pattern, for the multi_media DAO.
     */
    @Override
    public MultiMediaDao getMultiMediaDao() {
        if (_multiMediaDao != null) {
            return _multiMediaDao;
        } else {
            synchronized(this) {
                if(_multiMediaDao == null) {
                    _multiMediaDao = new MultiMediaDao_Impl(this);
                }
                return _multiMediaDao;
            }
        }
    }
}
