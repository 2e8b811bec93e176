/*
 * Defines the version-2 Room database holding the WallPaper table and hands out one shared
 * instance. The first getInstance call builds it with a logging callback, automatic journal mode,
 * the 1-to-2 column-rename migration and destructive fallback; later calls return the same object.
 * Reads and writes go through the DAO returned by getWallpaperDao.
 */
package com.hihonor.mcs.intelligence.visionkit.data.processingservice.imagerecommender.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

/**
 * 壁纸分析数据库
 */
@Database(entities = { WallpaperTableData.class }, version = 2, exportSchema = true)
public abstract class WallpaperTableDataManager extends RoomDatabase {
    // volatile together with the class lock in getInstance makes the first built instance visible
    // to every thread.
    private static volatile WallpaperTableDataManager wallpaperTableDataManager;

    private static final String TAG = "WallpaperDbManager";

    static final Migration MIGRATION_1_TO_2 = new Migration(1, 2) {
        @Override
        public void migrate(final SupportSQLiteDatabase database) {
            // Renames the version-1 column dofCompLabelUnInFoldState to the name the entity uses,
            // so schema validation after the upgrade finds it.
            database.execSQL("ALTER TABLE WallPaper "
                                + "RENAME dofCompLabelUnInFoldState TO dofCompLabelInUnFoldState");
            // swap the two N-Dof fold-state columns through a temporary name
            database.execSQL("ALTER TABLE WallPaper "
                                + "RENAME nDofCompClipVtrInFoldState TO tempName");
            // SQLite rejects renaming onto a name already in use, which is why the previous rename
            // freed nDofCompClipVtrInFoldState before this one takes it.
            database.execSQL("ALTER TABLE WallPaper "
                                + "RENAME nDofCompLabelInFoldState TO nDofCompClipVtrInFoldState");
            database.execSQL("ALTER TABLE WallPaper "
                                + "RENAME tempName TO nDofCompLabelInFoldState");
        }
    };

    /**
     * 获取wallpaperTableDataManager实例
     *
     * @param context context
     * @return wallpaperTableDataManager实例
     */
    public static WallpaperTableDataManager getInstance(Context context) {
        synchronized (WallpaperTableDataManager.class) {
            if (wallpaperTableDataManager == null) {
                // context is used only on the first call; later calls return the existing instance
                // whatever context they pass. For version changes with no registered migration,
                // destructive fallback drops and recreates the table, losing its rows.
                wallpaperTableDataManager = Room.databaseBuilder(context,
                                WallpaperTableDataManager.class, "wallpaperAnalyse.db").
                        addCallback(new RoomDatabase.Callback() {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                        super.onCreate(db);
                        VisionLog.info(TAG, "wallpaperDbManager.getInstance().onCreate()");
                    }

                    @Override
                    public void onOpen(SupportSQLiteDatabase db) {
                        super.onOpen(db);
                        VisionLog.info(TAG, "wallpaperDbManager.getInstance().onOpen()");
                    }
                }).setJournalMode(JournalMode.AUTOMATIC).
                                        fallbackToDestructiveMigration().
                                        addMigrations(MIGRATION_1_TO_2).build();
            }

            return wallpaperTableDataManager;
        }
    }


    // Implemented by WallpaperTableDataManager_Impl, which creates one DAO lazily and reuses it.
    public abstract WallpaperDao getWallpaperDao();


}
