/*
 * Opens visionAnalyse.db, the Room database for the story analysis tables, as one process-wide
 * instance and exposes one DAO per table. Its entity list holds twelve tables, from social groups,
 * persons and faces to photo labels, photo data, photo behaviour and story results. Room generates
 * the subclass and each abstract getter. The first getInstance call builds the database, and every
 * later call returns that object whatever context it passes. StoryResultItemHelper reaches the
 * story table through this class, not through the database in storyRecommendationData.db.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.manager;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.CentralPersonDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.FaceDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.FaceTagInfoDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.LabelDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.PersonConcurrentDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.PersonDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.PersonRelationDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.PhotoBehaviorDataDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.PhotoDataDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.PhotoLabelConnectDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.SocialGroupDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.dao.StoryItemResultDao;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.CentralPersonDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.FaceDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.FaceTagInfoDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.LabelDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PersonConcurrentDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PersonDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PersonRelationDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PhotoBehaviorDataDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PhotoDataDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PhotoLabelConnectDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.SocialGroupDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.StoryItemResultDb;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

/**
 * Room database holding the story analysis data in visionAnalyse.db
 */
@Database(entities = {SocialGroupDb.class, PersonDb.class, PersonConcurrentDb.class, PersonRelationDb.class, CentralPersonDb.class,
        FaceDb.class, FaceTagInfoDb.class, LabelDb.class, PhotoLabelConnectDb.class, PhotoDataDb.class, PhotoBehaviorDataDb.class, StoryItemResultDb.class}, version = 1)
public abstract class StoryDatabaseManager extends RoomDatabase{
    private static final String TAG = "StoryDatabaseManager";

    // Holds the single built database. It is written only under the class lock in getInstance and
    // is volatile so other threads see the finished object.
    private static volatile StoryDatabaseManager storyDatabaseManager;

    public static StoryDatabaseManager getInstance(Context context) {
        // The whole check-and-build runs under the class lock, so concurrent first calls build at
        // most one database. Each call, even after the build, still takes the lock.
        synchronized (StoryDatabaseManager.class) {
            //  单例模式
            if (storyDatabaseManager == null) {
                // 创建对象
                storyDatabaseManager = Room
                        .databaseBuilder(context, StoryDatabaseManager.class, "visionAnalyse.db")
                        .addCallback(
                                new Callback() {
                                    @Override
                                    public void onCreate(@NonNull SupportSQLiteDatabase db) {
                                        // Runs once, when the file is first created and its tables
                                        // have just been made; it only logs.
                                        super.onCreate(db);
                                        VisionLog.info(TAG, "StoryDatabaseManager.getInstance().onCreate()");
                                    }

                                    @Override
                                    public void onOpen(@NonNull SupportSQLiteDatabase db) {
                                        // Runs on every open of the database, including the first
                                        // one after onCreate.
                                        super.onOpen(db);
                                        VisionLog.info(TAG, "StoryDatabaseManager.getInstance().onOpen()");
                                    }
                                }
                        ).setJournalMode(JournalMode.AUTOMATIC).allowMainThreadQueries().fallbackToDestructiveMigration().build();
            }
            return storyDatabaseManager;
        }
    }

    // 访问DAO接口的方法
    public abstract SocialGroupDao getSocialGroupDao();
    // Room's generated subclass implements each abstract getter, and callers reach the tables only
    // through these DAOs on the shared instance.
    public abstract PersonDao getPersonDao();
    public abstract PersonConcurrentDao getPersonConcurrentDao();
    public abstract PersonRelationDao getPersonRelationDao();
    public abstract CentralPersonDao getCentralPersonDao();
    public abstract FaceDao getFaceDao();
    public abstract FaceTagInfoDao getFaceTagInfoDao();
    public abstract LabelDao getLabelDao();
    public abstract PhotoLabelConnectDao getPhotoLabelConnectDao();
    public abstract PhotoDataDao getPhotoDataDao();
    public abstract PhotoBehaviorDataDao getPhotoBehaviorDataDao();
    // Same StoryItemResultDb table as in OldStoryDatabaseManager, but stored in this file;
    // StoryResultItemHelper reads and writes stories here.
    public abstract StoryItemResultDao getStoryItemResultDao();
}
