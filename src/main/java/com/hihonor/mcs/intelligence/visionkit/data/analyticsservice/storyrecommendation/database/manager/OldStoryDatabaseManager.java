/*
 * Opens storyRecommendationData.db, a Room database with a single story table, as one process-wide
 * instance and hands out its story DAO. The first getInstance call builds the database with
 * logging callbacks, automatic journal mode, main-thread queries allowed and destructive fallback
 * on schema change. Later calls return that same object.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.manager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.StoryItemResultDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.StoryItemResultDb;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

/**
 * Room database holding story results in storyRecommendationData.db
 */
@Database(entities = {StoryItemResultDb.class}, version = 1)
public abstract class OldStoryDatabaseManager extends RoomDatabase {
    private static final String TAG = "OldStoryDatabaseManager";

    // Set once, inside the class lock in getInstance; volatile makes the built reference visible
    // to every thread.
    private static volatile OldStoryDatabaseManager oldStoryDatabaseManager;

    public static OldStoryDatabaseManager getInstance(Context context) {
        // Every call takes the class lock, so two threads cannot both see null and build two
        // databases. Only the first caller's context is passed to Room.
        synchronized (OldStoryDatabaseManager.class) {
            //  单例模式
            if (oldStoryDatabaseManager == null) {
                // 创建对象
                oldStoryDatabaseManager = Room
                        .databaseBuilder(context, OldStoryDatabaseManager.class, "storyRecommendationData.db")
                        .addCallback(
                                new Callback() {
                                    // Runs only when the database file is first created, before
                                    // the first onOpen; it only logs.
                                    @Override
                                    public void onCreate(@NonNull SupportSQLiteDatabase db) {
                                        super.onCreate(db);
                                        VisionLog.info(TAG, "OldStoryDatabaseManager.getInstance().onCreate()");
                                    }

                                    @Override
                                    public void onOpen(@NonNull SupportSQLiteDatabase db) {
                                        super.onOpen(db);
                                        VisionLog.info(TAG, "OldStoryDatabaseManager.getInstance().onOpen()");
                                    }
                                }
                        ).setJournalMode(JournalMode.AUTOMATIC).allowMainThreadQueries().fallbackToDestructiveMigration().build();
            }
            return oldStoryDatabaseManager;
        }
    }

    // 访问DAO接口的方法
    public abstract StoryItemResultDao getStoryItemResultDao();
}
