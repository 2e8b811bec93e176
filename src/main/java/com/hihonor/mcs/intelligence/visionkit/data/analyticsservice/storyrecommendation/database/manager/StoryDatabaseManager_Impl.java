/*
 * Defines a twelve-table SQLite schema for photo, face, label, person, social-group and
 * story-result data, and hands out one lazily built data access object per table. createOpenHelper
 * wraps a schema delegate in a RoomOpenHelper. That delegate describes the schema three times: in
 * createAllTables, in dropAllTables and in the expected layouts of onValidateSchema, and
 * createInvalidationTracker lists the same table names a fourth time. A column or table change
 * therefore has to be made in every one of these places, or opening the database fails validation.
 * On each open the delegate stores the connection and starts the change tracker, while
 * clearAllTables empties all tables in one transaction and then checkpoints and vacuums the file.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.manager;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.CentralPersonDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.CentralPersonDao_Impl;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.FaceDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.FaceDao_Impl;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.FaceTagInfoDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.FaceTagInfoDao_Impl;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.LabelDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.LabelDao_Impl;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.PersonConcurrentDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.PersonConcurrentDao_Impl;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.PersonDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.PersonDao_Impl;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.PersonRelationDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.PersonRelationDao_Impl;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.PhotoBehaviorDataDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.PhotoBehaviorDataDao_Impl;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.PhotoDataDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.PhotoDataDao_Impl;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.PhotoLabelConnectDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.PhotoLabelConnectDao_Impl;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.SocialGroupDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.SocialGroupDao_Impl;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.StoryItemResultDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.StoryItemResultDao_StoryDatabaseManager_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Supplies the overridden open helper, change tracker, table-clearing routine and DAO getters.
 * Every DAO instance it creates receives this object as its database, so all of them share one
 * connection helper and one invalidation tracker.
 */
public final class StoryDatabaseManager_Impl extends StoryDatabaseManager {
  /**
   * Each DAO field starts null and is set at most once by its getter while holding the lock on
   * this object. volatile makes the fully constructed instance visible to threads that read the
   * field on the unlocked fast path.
   */
  private volatile FaceDao _faceDao;

  private volatile FaceTagInfoDao _faceTagInfoDao;

  private volatile LabelDao _labelDao;

  private volatile PersonConcurrentDao _personConcurrentDao;

  private volatile PersonDao _personDao;

  private volatile PersonRelationDao _personRelationDao;

  private volatile PhotoBehaviorDataDao _photoBehaviorDataDao;

  private volatile PhotoDataDao _photoDataDao;

  private volatile PhotoLabelConnectDao _photoLabelConnectDao;

  private volatile SocialGroupDao _socialGroupDao;

  private volatile StoryItemResultDao _storyItemResultDao;

  private volatile CentralPersonDao _centralPersonDao;

  /**
   * Builds the SQLite helper: the schema callbacks below are wrapped in a RoomOpenHelper at schema
   * version 1 together with two identity hashes, and the result is passed to the helper factory
   * from the configuration. The helper opens its file lazily, so none of these callbacks run until
   * a connection is first requested.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 is compared with the version stored in the file; raising it needs a matching
    // migration or a destructive fallback that calls dropAllTables and then createAllTables. Of
    // the two trailing strings, the first must equal the value createAllTables writes into
    // room_master_table; the second is a legacy identity hash that RoomOpenHelper also accepts
    // when checking an existing file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Face rows get an auto-incrementing _id. hash is required, localId, path and tagId may be
        // NULL, and every numeric column is NOT NULL. The Face map in onValidateSchema must match
        // this column for column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Face` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `localId` TEXT, `hash` TEXT NOT NULL, `path` TEXT, `localFaceId` INTEGER NOT NULL, `conf` REAL NOT NULL, `coordinateX` REAL NOT NULL, `coordinateY` REAL NOT NULL, `height` REAL NOT NULL, `width` REAL NOT NULL, `gender` INTEGER NOT NULL, `age` INTEGER NOT NULL, `tagId` TEXT, `portraitScore` REAL NOT NULL)");
        // The index is unique over (hash, tagId). SQLite treats NULLs as distinct in a unique
        // index, so two faces with hash 'h1' and a NULL tagId can coexist, while two with hash
        // 'h1' and tagId 't1' collide.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Face_hash_tagId` ON `Face` (`hash`, `tagId`)");
        // FaceTagInfo is keyed by a non-null text tagId, giving one row per tag value; groupTag,
        // relation and name are optional text.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FaceTagInfo` (`tagId` TEXT NOT NULL, `groupTag` TEXT, `relation` TEXT, `name` TEXT, PRIMARY KEY(`tagId`))");
        // Label uses the caller-supplied labelId as its primary key, with no AUTOINCREMENT, so a
        // second row with an existing labelId violates the key instead of getting a fresh id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Label` (`labelId` INTEGER NOT NULL, `labelType` INTEGER NOT NULL, `edit` INTEGER NOT NULL, `share` INTEGER NOT NULL, `expoEffective` INTEGER NOT NULL, `enlarge` INTEGER NOT NULL, `fav` INTEGER NOT NULL, PRIMARY KEY(`labelId`))");
        // Person keys on tagId, the same column name FaceTagInfo and CentralPerson use. gender is
        // TEXT and age is REAL here, whereas Face stores both as INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Person` (`tagId` TEXT NOT NULL, `gender` TEXT, `age` REAL NOT NULL, `ageUpdateTime` INTEGER NOT NULL, `totalNum` INTEGER NOT NULL, `relation` TEXT, `hourDistribution` TEXT, `cityDistribution` TEXT, PRIMARY KEY(`tagId`))");
        // PersonRelation has a surrogate _id plus a required source and target and a REAL close
        // value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PersonRelation` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `source` TEXT NOT NULL, `target` TEXT NOT NULL, `close` REAL NOT NULL)");
        // The index is unique over the ordered pair (source, target): rows ('a','b') and ('b','a')
        // may both exist, but a second ('a','b') is rejected.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_PersonRelation_source_target` ON `PersonRelation` (`source`, `target`)");
        // PersonConcurrent uses the composite primary key (sourcePerson, targetPerson) in place of
        // a surrogate id. The pair itself identifies the row, so it needs no extra unique index.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PersonConcurrent` (`sourcePerson` TEXT NOT NULL, `targetPerson` TEXT NOT NULL, `concurrentNum` INTEGER NOT NULL, `hourDistribution` TEXT, `faceDistance` REAL NOT NULL, `cityDistribution` TEXT, PRIMARY KEY(`sourcePerson`, `targetPerson`))");
        // PhotoBehaviorData is keyed by the non-null hash, allowing at most one behaviour row per
        // hash value. Its counters and flags are all NOT NULL integers and beautyScore is a
        // required REAL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PhotoBehaviorData` (`localId` TEXT, `hash` TEXT NOT NULL, `path` TEXT, `edit` INTEGER NOT NULL, `share` INTEGER NOT NULL, `expo` INTEGER NOT NULL, `expoEffective` INTEGER NOT NULL, `enlarge` INTEGER NOT NULL, `lastExpo` INTEGER NOT NULL, `isFav` INTEGER NOT NULL, `beautyScore` REAL NOT NULL, PRIMARY KEY(`hash`))");
        // PhotoData also keys on hash and has 27 columns. isFront, isHome, isCompany and
        // isHomeCity are its only nullable INTEGER columns, which the validation map mirrors with
        // a false not-null flag.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PhotoData` (`localId` TEXT, `hash` TEXT NOT NULL, `path` TEXT, `userId` TEXT, `mimeType` TEXT, `dateTaken` INTEGER NOT NULL, `isFront` INTEGER, `locationKey` INTEGER NOT NULL, `bucketDisplayName` TEXT, `holiday` INTEGER NOT NULL, `beautyScore` REAL NOT NULL, `lat` REAL NOT NULL, `lon` REAL NOT NULL, `city` TEXT, `country` TEXT, `isHome` INTEGER, `isCompany` INTEGER, `isHomeCity` INTEGER, `aoiName` TEXT, `aoiId` INTEGER NOT NULL, `aoiLevel1` INTEGER NOT NULL, `aoiLevel2` INTEGER NOT NULL, `aoiLevel3` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `vector` TEXT, `extra` TEXT, PRIMARY KEY(`hash`))");
        // PhotoLabelConnect ties a hash to a labelId with a REAL conf value and uses a surrogate
        // _id as its key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PhotoLabelConnect` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `localId` TEXT, `hash` TEXT NOT NULL, `path` TEXT, `labelId` INTEGER NOT NULL, `conf` REAL NOT NULL)");
        // The index is unique over (hash, labelId), and both columns are NOT NULL, so a given hash
        // can carry a given labelId only once.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_PhotoLabelConnect_hash_labelId` ON `PhotoLabelConnect` (`hash`, `labelId`)");
        // SocialGroup rows have a surrogate _id. groupType, tageIds and coreTagId are plain
        // nullable text with no constraint tying them to other tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SocialGroup` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupType` TEXT, `closure` REAL NOT NULL, `tageIds` TEXT, `coreTagId` TEXT)");
        // StoryItemResult has a surrogate _id and a required resultId. No unique index covers
        // resultId, so several rows may share one resultId value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `StoryItemResult` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `resultId` TEXT NOT NULL, `storyType` TEXT, `photoId` TEXT, `photoPath` TEXT, `title` TEXT, `coverId` TEXT, `coverPath` TEXT, `isRecommendation` TEXT, `storageTime` INTEGER NOT NULL, `localeCountry` TEXT, `localeLanguage` TEXT, `titleVariable` TEXT)");
        // CentralPerson holds one required REAL rank per non-null tagId.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CentralPerson` (`tagId` TEXT NOT NULL, `centralPersonRank` REAL NOT NULL, PRIMARY KEY(`tagId`))");
        // room_master_table records the schema identity; RoomOpenHelper reads it on later opens
        // and compares it with the identity hash given to its constructor.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row under the fixed id, so running creation again
        // overwrites that row instead of adding one. The stored string must equal the first hash
        // argument to RoomOpenHelper, or later opens report an identity mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'facff9b3730afec5c2e28277f4a68f2e')");
      }

      // Called for a destructive migration: it drops the twelve entity tables, leaving
      // room_master_table for the following createAllTables to overwrite, and then reports the
      // step to every registered callback.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Face`");
        _db.execSQL("DROP TABLE IF EXISTS `FaceTagInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `Label`");
        _db.execSQL("DROP TABLE IF EXISTS `Person`");
        _db.execSQL("DROP TABLE IF EXISTS `PersonRelation`");
        _db.execSQL("DROP TABLE IF EXISTS `PersonConcurrent`");
        _db.execSQL("DROP TABLE IF EXISTS `PhotoBehaviorData`");
        _db.execSQL("DROP TABLE IF EXISTS `PhotoData`");
        _db.execSQL("DROP TABLE IF EXISTS `PhotoLabelConnect`");
        _db.execSQL("DROP TABLE IF EXISTS `SocialGroup`");
        _db.execSQL("DROP TABLE IF EXISTS `StoryItemResult`");
        _db.execSQL("DROP TABLE IF EXISTS `CentralPerson`");
        // mCallbacks may be null when no callbacks were configured, hence the guard. The index
        // loop visits callbacks in list order. The same guard and loop pattern appears in onCreate
        // and onOpen.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a brand-new file and only forwards the event, so callbacks
      // see every table already created.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on each open of the file, after any creation or migration has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the opened connection on the database object, which later database operations rely
        // on.
        mDatabase = _db;
        // Prepares the invalidation tracker on this connection so that changes to the twelve
        // tables named in createInvalidationTracker can be reported to observers.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Before migrations run, any full-text-search sync triggers are dropped so that a migration
      // can alter tables. No table in this schema is declared as full-text.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty because, with no full-text tables, there are no sync triggers to recreate after
      // a migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Checks the tables one after another against their expected layout and returns a failure
      // naming the first table whose layout differs; success is returned only after all twelve
      // match. Each Column lists name, SQL type, not-null flag and primary-key position, where 0
      // means the column is not in the key and 1, 2 give its order in a composite key.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // These are the expected Face columns. The map capacity of 14 equals the number of columns
        // added below.
        final HashMap<String, TableInfo.Column> _columnsFace = new HashMap<String, TableInfo.Column>(14);
        _columnsFace.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFace.put("localId", new TableInfo.Column("localId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFace.put("hash", new TableInfo.Column("hash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFace.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFace.put("localFaceId", new TableInfo.Column("localFaceId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFace.put("conf", new TableInfo.Column("conf", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFace.put("coordinateX", new TableInfo.Column("coordinateX", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFace.put("coordinateY", new TableInfo.Column("coordinateY", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFace.put("height", new TableInfo.Column("height", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFace.put("width", new TableInfo.Column("width", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFace.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFace.put("age", new TableInfo.Column("age", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFace.put("tagId", new TableInfo.Column("tagId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFace.put("portraitScore", new TableInfo.Column("portraitScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Face has no foreign keys, but the empty set still takes part in the comparison with what
        // the file holds.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFace = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFace = new HashSet<TableInfo.Index>(1);
        // This entry must repeat the unique flag and the (hash, tagId) column order of the CREATE
        // INDEX statement, or Face fails validation.
        _indicesFace.add(new TableInfo.Index("index_Face_hash_tagId", true, Arrays.asList("hash", "tagId")));
        final TableInfo _infoFace = new TableInfo("Face", _columnsFace, _foreignKeysFace, _indicesFace);
        // Reads the actual columns, foreign keys and indices of the table from the open file.
        final TableInfo _existingFace = TableInfo.read(_db, "Face");
        // On a mismatch the message carries both the expected and the found layout, which shows
        // directly which column or index differs.
        if (!_infoFace.equals(_existingFace)) {
          return new RoomOpenHelper.ValidationResult(false, "Face(com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.FaceDb).\n"
                  + " Expected:\n" + _infoFace + "\n"
                  + " Found:\n" + _existingFace);
        }
        // tagId has key position 1, matching PRIMARY KEY(tagId) in the FaceTagInfo CREATE
        // statement. The other three columns are nullable.
        final HashMap<String, TableInfo.Column> _columnsFaceTagInfo = new HashMap<String, TableInfo.Column>(4);
        _columnsFaceTagInfo.put("tagId", new TableInfo.Column("tagId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceTagInfo.put("groupTag", new TableInfo.Column("groupTag", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceTagInfo.put("relation", new TableInfo.Column("relation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFaceTagInfo.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFaceTagInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFaceTagInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFaceTagInfo = new TableInfo("FaceTagInfo", _columnsFaceTagInfo, _foreignKeysFaceTagInfo, _indicesFaceTagInfo);
        final TableInfo _existingFaceTagInfo = TableInfo.read(_db, "FaceTagInfo");
        if (!_infoFaceTagInfo.equals(_existingFaceTagInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "FaceTagInfo(com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.FaceTagInfoDb).\n"
                  + " Expected:\n" + _infoFaceTagInfo + "\n"
                  + " Found:\n" + _existingFaceTagInfo);
        }
        // labelId is the sole key column at position 1, and all seven Label columns are NOT NULL
        // integers.
        final HashMap<String, TableInfo.Column> _columnsLabel = new HashMap<String, TableInfo.Column>(7);
        _columnsLabel.put("labelId", new TableInfo.Column("labelId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLabel.put("labelType", new TableInfo.Column("labelType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLabel.put("edit", new TableInfo.Column("edit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLabel.put("share", new TableInfo.Column("share", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLabel.put("expoEffective", new TableInfo.Column("expoEffective", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLabel.put("enlarge", new TableInfo.Column("enlarge", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLabel.put("fav", new TableInfo.Column("fav", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLabel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLabel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLabel = new TableInfo("Label", _columnsLabel, _foreignKeysLabel, _indicesLabel);
        final TableInfo _existingLabel = TableInfo.read(_db, "Label");
        if (!_infoLabel.equals(_existingLabel)) {
          return new RoomOpenHelper.ValidationResult(false, "Label(com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.LabelDb).\n"
                  + " Expected:\n" + _infoLabel + "\n"
                  + " Found:\n" + _existingLabel);
        }
        // Person's age is REAL here while Face.age is INTEGER; each map has to follow its own
        // CREATE statement, not the other table's.
        final HashMap<String, TableInfo.Column> _columnsPerson = new HashMap<String, TableInfo.Column>(8);
        _columnsPerson.put("tagId", new TableInfo.Column("tagId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("gender", new TableInfo.Column("gender", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("age", new TableInfo.Column("age", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("ageUpdateTime", new TableInfo.Column("ageUpdateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("totalNum", new TableInfo.Column("totalNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("relation", new TableInfo.Column("relation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("hourDistribution", new TableInfo.Column("hourDistribution", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPerson.put("cityDistribution", new TableInfo.Column("cityDistribution", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPerson = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPerson = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPerson = new TableInfo("Person", _columnsPerson, _foreignKeysPerson, _indicesPerson);
        final TableInfo _existingPerson = TableInfo.read(_db, "Person");
        if (!_infoPerson.equals(_existingPerson)) {
          return new RoomOpenHelper.ValidationResult(false, "Person(com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PersonDb).\n"
                  + " Expected:\n" + _infoPerson + "\n"
                  + " Found:\n" + _existingPerson);
        }
        // PersonRelation expects _id as its key and the three remaining columns as NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsPersonRelation = new HashMap<String, TableInfo.Column>(4);
        _columnsPersonRelation.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonRelation.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonRelation.put("target", new TableInfo.Column("target", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonRelation.put("close", new TableInfo.Column("close", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPersonRelation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPersonRelation = new HashSet<TableInfo.Index>(1);
        // The expected unique index lists source before target, in the same order as the CREATE
        // INDEX statement.
        _indicesPersonRelation.add(new TableInfo.Index("index_PersonRelation_source_target", true, Arrays.asList("source", "target")));
        final TableInfo _infoPersonRelation = new TableInfo("PersonRelation", _columnsPersonRelation, _foreignKeysPersonRelation, _indicesPersonRelation);
        final TableInfo _existingPersonRelation = TableInfo.read(_db, "PersonRelation");
        if (!_infoPersonRelation.equals(_existingPersonRelation)) {
          return new RoomOpenHelper.ValidationResult(false, "PersonRelation(com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PersonRelationDb).\n"
                  + " Expected:\n" + _infoPersonRelation + "\n"
                  + " Found:\n" + _existingPersonRelation);
        }
        final HashMap<String, TableInfo.Column> _columnsPersonConcurrent = new HashMap<String, TableInfo.Column>(6);
        // Key positions 1 and 2 mirror PRIMARY KEY(sourcePerson, targetPerson). Reversing them
        // would describe a different key and fail validation against a file created by
        // createAllTables.
        _columnsPersonConcurrent.put("sourcePerson", new TableInfo.Column("sourcePerson", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonConcurrent.put("targetPerson", new TableInfo.Column("targetPerson", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonConcurrent.put("concurrentNum", new TableInfo.Column("concurrentNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonConcurrent.put("hourDistribution", new TableInfo.Column("hourDistribution", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonConcurrent.put("faceDistance", new TableInfo.Column("faceDistance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPersonConcurrent.put("cityDistribution", new TableInfo.Column("cityDistribution", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPersonConcurrent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPersonConcurrent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPersonConcurrent = new TableInfo("PersonConcurrent", _columnsPersonConcurrent, _foreignKeysPersonConcurrent, _indicesPersonConcurrent);
        final TableInfo _existingPersonConcurrent = TableInfo.read(_db, "PersonConcurrent");
        if (!_infoPersonConcurrent.equals(_existingPersonConcurrent)) {
          return new RoomOpenHelper.ValidationResult(false, "PersonConcurrent(com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PersonConcurrentDb).\n"
                  + " Expected:\n" + _infoPersonConcurrent + "\n"
                  + " Found:\n" + _existingPersonConcurrent);
        }
        // hash is the only key column, at position 1, even though localId is inserted into the map
        // first; the map's insertion order has no effect on the comparison.
        final HashMap<String, TableInfo.Column> _columnsPhotoBehaviorData = new HashMap<String, TableInfo.Column>(11);
        _columnsPhotoBehaviorData.put("localId", new TableInfo.Column("localId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoBehaviorData.put("hash", new TableInfo.Column("hash", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoBehaviorData.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoBehaviorData.put("edit", new TableInfo.Column("edit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoBehaviorData.put("share", new TableInfo.Column("share", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoBehaviorData.put("expo", new TableInfo.Column("expo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoBehaviorData.put("expoEffective", new TableInfo.Column("expoEffective", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoBehaviorData.put("enlarge", new TableInfo.Column("enlarge", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoBehaviorData.put("lastExpo", new TableInfo.Column("lastExpo", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoBehaviorData.put("isFav", new TableInfo.Column("isFav", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoBehaviorData.put("beautyScore", new TableInfo.Column("beautyScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhotoBehaviorData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhotoBehaviorData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPhotoBehaviorData = new TableInfo("PhotoBehaviorData", _columnsPhotoBehaviorData, _foreignKeysPhotoBehaviorData, _indicesPhotoBehaviorData);
        final TableInfo _existingPhotoBehaviorData = TableInfo.read(_db, "PhotoBehaviorData");
        if (!_infoPhotoBehaviorData.equals(_existingPhotoBehaviorData)) {
          return new RoomOpenHelper.ValidationResult(false, "PhotoBehaviorData(com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PhotoBehaviorDataDb).\n"
                  + " Expected:\n" + _infoPhotoBehaviorData + "\n"
                  + " Found:\n" + _existingPhotoBehaviorData);
        }
        // PhotoData expects 27 columns, one for each column of its CREATE statement, with hash as
        // the key at position 1.
        final HashMap<String, TableInfo.Column> _columnsPhotoData = new HashMap<String, TableInfo.Column>(27);
        _columnsPhotoData.put("localId", new TableInfo.Column("localId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("hash", new TableInfo.Column("hash", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("userId", new TableInfo.Column("userId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("mimeType", new TableInfo.Column("mimeType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("dateTaken", new TableInfo.Column("dateTaken", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("isFront", new TableInfo.Column("isFront", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("locationKey", new TableInfo.Column("locationKey", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("bucketDisplayName", new TableInfo.Column("bucketDisplayName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("holiday", new TableInfo.Column("holiday", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("beautyScore", new TableInfo.Column("beautyScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("lon", new TableInfo.Column("lon", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("isHome", new TableInfo.Column("isHome", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("isCompany", new TableInfo.Column("isCompany", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("isHomeCity", new TableInfo.Column("isHomeCity", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("aoiName", new TableInfo.Column("aoiName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("aoiId", new TableInfo.Column("aoiId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("aoiLevel1", new TableInfo.Column("aoiLevel1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("aoiLevel2", new TableInfo.Column("aoiLevel2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("aoiLevel3", new TableInfo.Column("aoiLevel3", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("vector", new TableInfo.Column("vector", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoData.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhotoData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhotoData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPhotoData = new TableInfo("PhotoData", _columnsPhotoData, _foreignKeysPhotoData, _indicesPhotoData);
        final TableInfo _existingPhotoData = TableInfo.read(_db, "PhotoData");
        if (!_infoPhotoData.equals(_existingPhotoData)) {
          return new RoomOpenHelper.ValidationResult(false, "PhotoData(com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PhotoDataDb).\n"
                  + " Expected:\n" + _infoPhotoData + "\n"
                  + " Found:\n" + _existingPhotoData);
        }
        // PhotoLabelConnect expects _id as its key and one unique index over hash and labelId.
        final HashMap<String, TableInfo.Column> _columnsPhotoLabelConnect = new HashMap<String, TableInfo.Column>(6);
        _columnsPhotoLabelConnect.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoLabelConnect.put("localId", new TableInfo.Column("localId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoLabelConnect.put("hash", new TableInfo.Column("hash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoLabelConnect.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoLabelConnect.put("labelId", new TableInfo.Column("labelId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPhotoLabelConnect.put("conf", new TableInfo.Column("conf", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPhotoLabelConnect = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPhotoLabelConnect = new HashSet<TableInfo.Index>(1);
        // The expected unique index lists hash before labelId, in the same order as the CREATE
        // INDEX statement.
        _indicesPhotoLabelConnect.add(new TableInfo.Index("index_PhotoLabelConnect_hash_labelId", true, Arrays.asList("hash", "labelId")));
        final TableInfo _infoPhotoLabelConnect = new TableInfo("PhotoLabelConnect", _columnsPhotoLabelConnect, _foreignKeysPhotoLabelConnect, _indicesPhotoLabelConnect);
        final TableInfo _existingPhotoLabelConnect = TableInfo.read(_db, "PhotoLabelConnect");
        if (!_infoPhotoLabelConnect.equals(_existingPhotoLabelConnect)) {
          return new RoomOpenHelper.ValidationResult(false, "PhotoLabelConnect(com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PhotoLabelConnectDb).\n"
                  + " Expected:\n" + _infoPhotoLabelConnect + "\n"
                  + " Found:\n" + _existingPhotoLabelConnect);
        }
        // Columns are compared by name, so tageIds must be spelled here exactly as in the CREATE
        // statement.
        final HashMap<String, TableInfo.Column> _columnsSocialGroup = new HashMap<String, TableInfo.Column>(5);
        _columnsSocialGroup.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSocialGroup.put("groupType", new TableInfo.Column("groupType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSocialGroup.put("closure", new TableInfo.Column("closure", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSocialGroup.put("tageIds", new TableInfo.Column("tageIds", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSocialGroup.put("coreTagId", new TableInfo.Column("coreTagId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSocialGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSocialGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSocialGroup = new TableInfo("SocialGroup", _columnsSocialGroup, _foreignKeysSocialGroup, _indicesSocialGroup);
        final TableInfo _existingSocialGroup = TableInfo.read(_db, "SocialGroup");
        if (!_infoSocialGroup.equals(_existingSocialGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "SocialGroup(com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.SocialGroupDb).\n"
                  + " Expected:\n" + _infoSocialGroup + "\n"
                  + " Found:\n" + _existingSocialGroup);
        }
        // StoryItemResult expects 13 columns; only _id, resultId and storageTime are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsStoryItemResult = new HashMap<String, TableInfo.Column>(13);
        _columnsStoryItemResult.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStoryItemResult.put("resultId", new TableInfo.Column("resultId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStoryItemResult.put("storyType", new TableInfo.Column("storyType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStoryItemResult.put("photoId", new TableInfo.Column("photoId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStoryItemResult.put("photoPath", new TableInfo.Column("photoPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStoryItemResult.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStoryItemResult.put("coverId", new TableInfo.Column("coverId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStoryItemResult.put("coverPath", new TableInfo.Column("coverPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStoryItemResult.put("isRecommendation", new TableInfo.Column("isRecommendation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStoryItemResult.put("storageTime", new TableInfo.Column("storageTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStoryItemResult.put("localeCountry", new TableInfo.Column("localeCountry", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStoryItemResult.put("localeLanguage", new TableInfo.Column("localeLanguage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStoryItemResult.put("titleVariable", new TableInfo.Column("titleVariable", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStoryItemResult = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStoryItemResult = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStoryItemResult = new TableInfo("StoryItemResult", _columnsStoryItemResult, _foreignKeysStoryItemResult, _indicesStoryItemResult);
        final TableInfo _existingStoryItemResult = TableInfo.read(_db, "StoryItemResult");
        if (!_infoStoryItemResult.equals(_existingStoryItemResult)) {
          return new RoomOpenHelper.ValidationResult(false, "StoryItemResult(com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.StoryItemResultDb).\n"
                  + " Expected:\n" + _infoStoryItemResult + "\n"
                  + " Found:\n" + _existingStoryItemResult);
        }
        // CentralPerson expects two columns: tagId as the key and a required REAL rank.
        final HashMap<String, TableInfo.Column> _columnsCentralPerson = new HashMap<String, TableInfo.Column>(2);
        _columnsCentralPerson.put("tagId", new TableInfo.Column("tagId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCentralPerson.put("centralPersonRank", new TableInfo.Column("centralPersonRank", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCentralPerson = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCentralPerson = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCentralPerson = new TableInfo("CentralPerson", _columnsCentralPerson, _foreignKeysCentralPerson, _indicesCentralPerson);
        final TableInfo _existingCentralPerson = TableInfo.read(_db, "CentralPerson");
        if (!_infoCentralPerson.equals(_existingCentralPerson)) {
          return new RoomOpenHelper.ValidationResult(false, "CentralPerson(com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.CentralPersonDb).\n"
                  + " Expected:\n" + _infoCentralPerson + "\n"
                  + " Found:\n" + _existingCentralPerson);
        }
        // Reached only when all twelve tables matched their expected layout.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "facff9b3730afec5c2e28277f4a68f2e", "6978ff0992aefbdd81304351079033a9");
    // Combines the context and database name from the configuration with the callback built above.
    // The factory supplied in the configuration decides which SQLite helper implementation is
    // created.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Registers the twelve table names for change tracking. Both maps are empty because no table has
   * a full-text shadow table and no views exist. A table added to the schema must also be listed
   * here for its changes to be tracked.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Face","FaceTagInfo","Label","Person","PersonRelation","PersonConcurrent","PhotoBehaviorData","PhotoData","PhotoLabelConnect","SocialGroup","StoryItemResult","CentralPerson");
  }

  /**
   * Empties every entity table while keeping the schema and room_master_table in place.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the configuration allows main-thread queries,
    // because the deletes and the VACUUM can take a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All twelve deletes share one transaction, so either every table is emptied or, if a delete
      // throws, none is. No table declares a foreign key, so the delete order does not matter.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Face`");
      _db.execSQL("DELETE FROM `FaceTagInfo`");
      _db.execSQL("DELETE FROM `Label`");
      _db.execSQL("DELETE FROM `Person`");
      _db.execSQL("DELETE FROM `PersonRelation`");
      _db.execSQL("DELETE FROM `PersonConcurrent`");
      _db.execSQL("DELETE FROM `PhotoBehaviorData`");
      _db.execSQL("DELETE FROM `PhotoData`");
      _db.execSQL("DELETE FROM `PhotoLabelConnect`");
      _db.execSQL("DELETE FROM `SocialGroup`");
      _db.execSQL("DELETE FROM `StoryItemResult`");
      _db.execSQL("DELETE FROM `CentralPerson`");
      // Without this mark, endTransaction rolls all of the deletes back.
      super.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction is closed even when a delete throws; the
      // checkpoint and VACUUM below then still run.
      super.endTransaction();
      // A FULL write-ahead-log checkpoint copies logged pages into the main file so that the
      // VACUUM can shrink it. The cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller already held an outer transaction,
      // endTransaction only closed the inner level, so the compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Uses double-checked lazy creation. The unlocked read returns an existing instance cheaply, and
   * the second null check inside the lock stops two threads that both saw null from building two
   * instances.
   */
  @Override
  public FaceDao getFaceDao() {
    if (_faceDao != null) {
      return _faceDao;
    } else {
      synchronized(this) {
        if(_faceDao == null) {
          _faceDao = new FaceDao_Impl(this);
        }
        return _faceDao;
      }
    }
  }

  /**
   * Follows the same lazy pattern and yields one FaceTagInfoDao per database object, bound to this
   * instance.
   */
  @Override
  public FaceTagInfoDao getFaceTagInfoDao() {
    if (_faceTagInfoDao != null) {
      return _faceTagInfoDao;
    } else {
      synchronized(this) {
        if(_faceTagInfoDao == null) {
          _faceTagInfoDao = new FaceTagInfoDao_Impl(this);
        }
        return _faceTagInfoDao;
      }
    }
  }

  /**
   * The lock is this database object, which every DAO getter shares, so concurrent first calls to
   * different getters briefly wait for one another.
   */
  @Override
  public LabelDao getLabelDao() {
    if (_labelDao != null) {
      return _labelDao;
    } else {
      synchronized(this) {
        if(_labelDao == null) {
          _labelDao = new LabelDao_Impl(this);
        }
        return _labelDao;
      }
    }
  }

  /**
   * After the first successful call the field is non-null and later calls never take the lock.
   */
  @Override
  public PersonConcurrentDao getPersonConcurrentDao() {
    if (_personConcurrentDao != null) {
      return _personConcurrentDao;
    } else {
      synchronized(this) {
        if(_personConcurrentDao == null) {
          _personConcurrentDao = new PersonConcurrentDao_Impl(this);
        }
        return _personConcurrentDao;
      }
    }
  }

  /**
   * PersonDao is created on first request and then reused for the lifetime of this database
   * object.
   */
  @Override
  public PersonDao getPersonDao() {
    if (_personDao != null) {
      return _personDao;
    } else {
      synchronized(this) {
        if(_personDao == null) {
          _personDao = new PersonDao_Impl(this);
        }
        return _personDao;
      }
    }
  }

  /**
   * Follows the same pattern; the null check inside the lock matters when two threads ask for
   * PersonRelationDao at the same moment.
   */
  @Override
  public PersonRelationDao getPersonRelationDao() {
    if (_personRelationDao != null) {
      return _personRelationDao;
    } else {
      synchronized(this) {
        if(_personRelationDao == null) {
          _personRelationDao = new PersonRelationDao_Impl(this);
        }
        return _personRelationDao;
      }
    }
  }

  /**
   * PhotoBehaviorDataDao is built once, receiving this object so that its queries run through the
   * shared helper.
   */
  @Override
  public PhotoBehaviorDataDao getPhotoBehaviorDataDao() {
    if (_photoBehaviorDataDao != null) {
      return _photoBehaviorDataDao;
    } else {
      synchronized(this) {
        if(_photoBehaviorDataDao == null) {
          _photoBehaviorDataDao = new PhotoBehaviorDataDao_Impl(this);
        }
        return _photoBehaviorDataDao;
      }
    }
  }

  /**
   * Follows the same lazy, locked creation; PhotoDataDao is never rebuilt, even after
   * clearAllTables.
   */
  @Override
  public PhotoDataDao getPhotoDataDao() {
    if (_photoDataDao != null) {
      return _photoDataDao;
    } else {
      synchronized(this) {
        if(_photoDataDao == null) {
          _photoDataDao = new PhotoDataDao_Impl(this);
        }
        return _photoDataDao;
      }
    }
  }

  /**
   * PhotoLabelConnectDao is created on demand and cached in its volatile field.
   */
  @Override
  public PhotoLabelConnectDao getPhotoLabelConnectDao() {
    if (_photoLabelConnectDao != null) {
      return _photoLabelConnectDao;
    } else {
      synchronized(this) {
        if(_photoLabelConnectDao == null) {
          _photoLabelConnectDao = new PhotoLabelConnectDao_Impl(this);
        }
        return _photoLabelConnectDao;
      }
    }
  }

  /**
   * SocialGroupDao follows the same double-checked creation as the other getters.
   */
  @Override
  public SocialGroupDao getSocialGroupDao() {
    if (_socialGroupDao != null) {
      return _socialGroupDao;
    } else {
      synchronized(this) {
        if(_socialGroupDao == null) {
          _socialGroupDao = new SocialGroupDao_Impl(this);
        }
        return _socialGroupDao;
      }
    }
  }

  /**
   * CentralPersonDao is built on first call and then returned directly from the field without
   * locking.
   */
  @Override
  public CentralPersonDao getCentralPersonDao() {
    if (_centralPersonDao != null) {
      return _centralPersonDao;
    } else {
      synchronized(this) {
        if(_centralPersonDao == null) {
          _centralPersonDao = new CentralPersonDao_Impl(this);
        }
        return _centralPersonDao;
      }
    }
  }

  /**
   * Follows the same pattern, but the implementation class name includes StoryDatabaseManager;
   * callers only see the StoryItemResultDao type.
   */
  @Override
  public StoryItemResultDao getStoryItemResultDao() {
    if (_storyItemResultDao != null) {
      return _storyItemResultDao;
    } else {
      synchronized(this) {
        if(_storyItemResultDao == null) {
          _storyItemResultDao = new StoryItemResultDao_StoryDatabaseManager_Impl(this);
        }
        return _storyItemResultDao;
      }
    }
  }
}
