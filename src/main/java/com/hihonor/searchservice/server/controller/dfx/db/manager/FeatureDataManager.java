/*
 * Holds one process-wide Room database for the user_behavior table, stored in rank_features.db at
 * schema version 2. getInstance builds it on the first call and returns that same object on every
 * later call, and callers reach rows through the DAO accessor. The builder logs create and open
 * events and allows queries on the main thread. When the version changes and no migration is
 * given, it drops and recreates the tables, so stored rows are lost.
 */
package com.hihonor.searchservice.server.controller.dfx.db.manager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.controller.dfx.db.dao.UserBehaviorItemDao;
import com.hihonor.searchservice.server.controller.dfx.db.po.UserBehaviorItem;

@Database(entities = {UserBehaviorItem.class}, version = 2, exportSchema = true)
public abstract class FeatureDataManager extends RoomDatabase {
    private static String TAG = "FeatureDataManager";
    private static volatile FeatureDataManager featureDataManager = null;
    private static final Object LOCK = new Object();

    public abstract UserBehaviorItemDao getUserBehaviorItemDao();

    // Every call takes LOCK, so two threads making the first call cannot build two databases. The
    // context is used only on the first call, and later calls get the cached instance whatever
    // context they pass.
    public static FeatureDataManager getInstance(Context context) {
        synchronized (LOCK) {
            if (featureDataManager == null) {
                featureDataManager = Room.databaseBuilder(context, FeatureDataManager.class, "rank_features.db")
                        .addCallback(new Callback() {
                            @Override
                            public void onCreate(@NonNull SupportSQLiteDatabase db) {
                                super.onCreate(db);
                                DSLog.it(TAG, "DataManager onCreate");
                            }

                            @Override
                            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                                super.onOpen(db);
                                DSLog.it(TAG, "DataManager onOpen");
                            }
                        })
                        .setJournalMode(JournalMode.AUTOMATIC)
                        .allowMainThreadQueries()
                        .fallbackToDestructiveMigration()
                        .build();
            }
            return featureDataManager;
        }
    }
}
