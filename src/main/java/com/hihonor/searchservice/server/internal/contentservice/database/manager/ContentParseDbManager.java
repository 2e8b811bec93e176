/*
 * A Room database for content-analysis data (media, OCR results, image collections and CV status),
 * opened lazily as one shared instance per process. getInstance builds it on first use with
 * double-checked locking, and callers then reach each table through the abstract DAO getters,
 * which Room's generated subclass implements.
 */
package com.hihonor.searchservice.server.internal.contentservice.database.manager;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.internal.contentservice.database.dao.CvStatusDao;
import com.hihonor.searchservice.server.internal.contentservice.database.dao.ImageCollectionDao;
import com.hihonor.searchservice.server.internal.contentservice.database.dao.MultiMediaDao;
import com.hihonor.searchservice.server.internal.contentservice.database.dao.OcrResultDao;

public abstract class ContentParseDbManager extends RoomDatabase {
    private static final String TAG = "ContentParseDbManager";
    /**
     * Volatile so a thread that skips the lock still sees a fully built database, not a partly
     * published reference.
     */
    private static volatile ContentParseDbManager contentParseDbManager;

    /**
     * Only the context from the first successful call is used to build the database; later calls
     * ignore their argument.
     */
    public static ContentParseDbManager getInstance(Context context) {
        if (contentParseDbManager == null) {
            synchronized (ContentParseDbManager.class) {
                // The second check stops two threads that both passed the first check from each
                // building a database.
                if (contentParseDbManager == null) {
                    // Queries may run on the main thread, and a schema version change without a
                    // migration drops and recreates the tables, so stored data is lost.
                    contentParseDbManager =
                            Room.databaseBuilder(context, ContentParseDbManager.class, "content_analysis.db")
                                    .addCallback(new RoomDatabase.Callback() {
                                        @Override
                                        public void onCreate(SupportSQLiteDatabase db) {
                                            super.onCreate(db);
                                            // Both callbacks only log: onCreate runs once when the
                                            // file is first created, and onOpen runs on each open.
                                            DSLog.it(TAG, "ContentParseDbManager.getInstance().onCreate()");
                                        }

                                        @Override
                                        public void onOpen(SupportSQLiteDatabase db) {
                                            super.onOpen(db);
                                            DSLog.it(TAG, "ContentParseDbManager.getInstance().onOpen()");
                                        }
                                    })
                                    .setJournalMode(JournalMode.AUTOMATIC)
                                    .allowMainThreadQueries()
                                    .fallbackToDestructiveMigration() //升级进行表重构，慎用
                                    .build();
                }
            }
        }
        return contentParseDbManager;
    }

    public abstract MultiMediaDao getMultiMediaDao();

    public abstract OcrResultDao getOcrResultDao();

    public abstract ImageCollectionDao getImageCollectionDao();

    public abstract CvStatusDao getCvStatusDao();

}
