/*
 * Stores and reads on-device story recommendation data: photos, their labels and faces, the
 * persons and person pairs built from faces, face tag relations, and behavior and label stats. The
 * methods that touch photos, faces or persons first take one static write lock with a timed wait
 * and release it in a finally block. When the lock cannot be had, getPersonGraph returns an empty
 * graph and the sync and delete methods return 10004; the behavior and label stats methods never
 * take the lock. Photo sync and photo delete both go through deleteFaceData, so a photo's stored
 * faces are removed and handed to GraphBuilder with the flag true before any new faces are handed
 * over with it false. Photo sync also migrates a legacy database file before it takes the lock.
 */
package com.hihonor.mcs.intelligence.visionkit.api;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.DbBuilder;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.GraphBuilder;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.bean.FaceTagInfo;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.manager.OldStoryDatabaseManager;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.manager.StoryDatabaseManager;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.FaceDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.FaceTagInfoDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.LabelDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PersonConcurrentDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PersonDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PhotoBehaviorDataDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PhotoDataDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PhotoLabelConnectDb;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.Face;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.ImageBehaviorData;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.Label;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.LabelBehaviorRecord;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.PhotoBehaviorData;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.PhotoData;
import com.hihonor.mcs.intelligence.visionkit.data.socialanalysis.Person;
import com.hihonor.mcs.intelligence.visionkit.data.socialanalysis.PersonConcurrent;
import com.hihonor.mcs.intelligence.visionkit.data.socialanalysis.PersonGraph;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * utility class of database operations
 */
public class StoryRecommenderDbUtil {
    private static final String TAG = "StoryRecommenderDbUtil";

    /**
     * Batch size for deleteImageData: photo rows are deleted each time this many have built up,
     * and once more for the rest.
     */
    private static final int DATA_NUM_LIMIT = 100;

    /**
     * Directory name that deprecatedOldVersion puts in place of the last segment of the app files
     * path to find the legacy database.
     */
    private static final String PATH_DATABASE = "databases";

    /**
     * Seconds tryLock waits for LOCK before it gives up.
     */
    private static final int AWAITING_LOCK_TIME = 30;

    /**
     * Only the write half of a fresh ReentrantReadWriteLock is kept, so this acts as one
     * exclusive, reentrant lock with a timed try. Being static, it is shared by every instance of
     * this class, so calls on different instances still exclude each other.
     */
    private static final ReentrantReadWriteLock.WriteLock LOCK = new ReentrantReadWriteLock().writeLock();

    /**
     * get person graph of the top persons
     *
     * @param mContext app context
     * @return graph
     */
    public PersonGraph getPersonGraph(Context mContext) {
        // Created before the lock attempt so that a failed tryLock still returns a non-null, empty
        // graph instead of an error code.
        PersonGraph graph = new PersonGraph();
        VisionLog.info(TAG, "start getPersonGraph.");
        if (!tryLock()) {
            VisionLog.info(TAG, "lock fail when getPersonGraph.");
            return graph;
        }
        try {
            List<Person> personList = new ArrayList<>();
            List<String> personId = new ArrayList<>();
            // Each top person row is turned into a Person. Gender and hour distribution are stored
            // as JSON int arrays and city distribution as a JSON string-to-integer map, so all
            // three are parsed with Gson here. The tag ids are collected so that only edges
            // touching these persons are loaded below.
            List<PersonDb> personDbList = StoryDatabaseManager.getInstance(mContext).getPersonDao().getTopPersons();
            if (null != personDbList && !personDbList.isEmpty()) {
                for (PersonDb personDb : personDbList) {
                    Person person = new Person();
                    personId.add(personDb.tagId);
                    person.setTagId(personDb.tagId);
                    person.setGender(GsonUtil.getInstance().fromJson(personDb.gender, int[].class));
                    person.setAge(personDb.age);
                    person.setAgeUpdateTime(personDb.ageUpdateTime);
                    person.setTotalNum(personDb.totalNum);
                    person.setRelation(personDb.relation);
                    person.setHourDistribution(GsonUtil.getInstance().fromJson(personDb.hourDistribution, int[].class));
                    Type type = new TypeToken<HashMap<String, Integer>>() {
                    }.getType();
                    Map<String, Integer> cityDistribution = GsonUtil.getInstance().fromJson(personDb.cityDistribution, type);
                    person.setCityDistribution(cityDistribution);
                    personList.add(person);
                }
            }
            List<PersonConcurrent> personConcurrents = new ArrayList<>();
            // With no top persons the concurrent query is skipped and the graph gets an empty edge
            // list rather than a null one.
            if (!personId.isEmpty()) {
                List<PersonConcurrentDb> personConcurrentDbList = StoryDatabaseManager.getInstance(mContext)
                        .getPersonConcurrentDao().queryPersonConcurrents(personId);
                if (null != personConcurrentDbList) {
                    for (PersonConcurrentDb personConcurrentDb : personConcurrentDbList) {
                        PersonConcurrent concurrent = new PersonConcurrent();
                        concurrent.setSourcePerson(personConcurrentDb.sourcePerson);
                        concurrent.setTargetPerson(personConcurrentDb.targetPerson);
                        concurrent.setConcurrentNum(personConcurrentDb.concurrentNum);
                        concurrent.setHourDistribution(GsonUtil.getInstance().fromJson(personConcurrentDb.hourDistribution, int[].class));
                        concurrent.setFaceDistance(personConcurrentDb.faceDistance);
                        Type type = new TypeToken<HashMap<String, Integer>>() {
                        }.getType();
                        Map<String, Integer> cityDistribution = GsonUtil.getInstance().fromJson(personConcurrentDb.cityDistribution, type);
                        concurrent.setCityDistribution(cityDistribution);
                        personConcurrents.add(concurrent);
                    }
                }
            }
            graph.setPersonList(personList);
            graph.setConcurrentList(personConcurrents);
            // Total count is the face DAO's hash count capped at 200; for example, a count of 350
            // gives 200 and a count of 42 gives 42.
            graph.setTotalNum(Math.min(StoryDatabaseManager.getInstance(mContext).getFaceDao().getHashCount().intValue(), 200));
        } finally {
            // Runs on every exit from the try, including exceptions from the DAOs or from JSON
            // parsing, so the lock is never left held.
            unlock();
        }
        return graph;
    }

    /**
     * sync image data to the photo table and update face and person data
     *
     * @param imageData the map data
     * @param context   the app context
     * @return result code. 10005: invalid param. 10004: failed to acquire lock, try again later. 10001: all data is
     * invalid. 0: ok, message lists the indexes of invalid data
     */
    public VisionResult<String> syncImageData(List<PhotoData> imageData, Context context) {
        VisionLog.info(TAG, "start syncImageData.");
        // Checked before the lock so bad calls return 10005 at once without waiting up to 30
        // seconds.
        if (null == imageData || imageData.size() == 0 || context == null) {
            VisionLog.error(TAG, "syncImageData: data is null or empty or context is null.");
            return new VisionResult<>(10005, "");
        }
        // Runs before the lock is taken. Its IOException, RuntimeException and Error are logged
        // and swallowed, so a failed migration never blocks the sync.
        try {
            deprecatedOldVersion(context);
        } catch (RuntimeException | IOException | Error e) {
            VisionLog.error(TAG, "deprecated old db exception " + e.getLocalizedMessage());
        }
        List<Integer> fails = new ArrayList<>();
        Set<String> noRepeatHash = new HashSet<>();
        List<PhotoDataDb> photoDataDbs = new ArrayList<>();
        List<PhotoLabelConnectDb> connectDbs = new ArrayList<>();
        List<FaceDb> faceDbs = new ArrayList<>();
        if (!tryLock()) {
            VisionLog.info(TAG, "lock fail when syncImageData.");
            return new VisionResult<>(10004, "");
        }
        int deleteFaceNum = 0;
        try {
            // A photo with a null hash goes into fails by its index. A repeated hash in the same
            // call is skipped without being counted: for [h1, null, h1] only the first entry is
            // stored and the message reads "wrong image data idx: [1]".
            for (int i = 0; i < imageData.size(); i++) {
                PhotoData data = imageData.get(i);
                if (parameterCheck(data)) {
                    fails.add(i);
                    continue;
                }
                if (!noRepeatHash.add(data.getHash())) {
                    continue;
                }
                PhotoDataDb photoDataDb = DbBuilder.photoBuilder(data);
                photoDataDbs.add(photoDataDb);
                List<Label> labels = data.getLabels();
                if (null != labels) {
                    for (Label label : labels) {
                        connectDbs.add(DbBuilder.photoLabelBuilder(label, data));
                    }
                }
                // Faces already stored under this hash are removed, together with their person and
                // pair updates, before the new faces are added, so re-syncing a photo replaces its
                // faces rather than doubling them.
                deleteFaceNum += deleteFaceData(photoDataDb, context);
                List<Face> faces = data.getFaces();
                if (null != faces && faces.size() != 0) {
                    List<FaceDb> updateFaceList = new ArrayList<>();
                    for (Face face : faces) {
                        // Only faces whose tag id is non-null and starts with "ser" are stored and
                        // counted toward persons; the rest of the photo is still saved.
                        if (null == face.getTagId() || !face.getTagId().startsWith("ser")) {
                            continue;
                        }
                        FaceDb faceDb = DbBuilder.faceBuilder(face, data);
                        faceDbs.add(faceDb);
                        GraphBuilder.updatePerson(faceDb, photoDataDb, context, false);
                        updateFaceList.add(faceDb);
                    }
                    // Each unordered pair of kept faces is visited once; pairs with the same tag
                    // id are skipped. For tags A, A, B the pairs (0,1) are skipped and (0,2),
                    // (1,2) update the A–B pair twice.
                    for (int m = 0; m < updateFaceList.size(); m++) {
                        for (int n = m + 1; n < updateFaceList.size(); n++) {
                            FaceDb faceDbA = updateFaceList.get(m);
                            FaceDb faceDbB = updateFaceList.get(n);
                            if (faceDbA.tagId.equals(faceDbB.tagId)) {
                                continue;
                            }
                            GraphBuilder.updatePersonConcurrent(faceDbA, faceDbB, photoDataDb, context, false);
                        }
                    }
                }
            }
            // Only invalid entries count, so a list that is all duplicates of one valid hash still
            // gets through and stores one photo. Returning here still unlocks through the finally.
            if (imageData.size() == fails.size()) {
                VisionLog.error(TAG, "syncImageData: all data's hash is null.");
                return new VisionResult<>(10001, "");
            }
            // The photo, label link and face rows are written in bulk only after the loop, while
            // person and pair updates were already made per face inside it. So an exception
            // partway through can leave those updates without the matching rows.
            StoryDatabaseManager.getInstance(context).getPhotoDataDao().insertPhotoData(photoDataDbs);
            StoryDatabaseManager.getInstance(context).getPhotoLabelConnectDao().insertPhotoLabelConnect(connectDbs);
            StoryDatabaseManager.getInstance(context).getFaceDao().insertFace(faceDbs);
        } finally {
            unlock();
        }
        VisionLog.info(TAG, "syncImageData: photo data size=" + imageData.size() + ", insertPhotoDb size="
                + photoDataDbs.size() + ", hash num=" + noRepeatHash.size() + ", face insert num=" + faceDbs.size()
                + ", face delete num=" + deleteFaceNum);
        // A code of 0 can still carry failed indexes; the caller has to read the message to see
        // which entries were dropped.
        return new VisionResult<>(0, "wrong image data idx: " + fails);
    }

    /**
     * sync face tag info and update person relations
     *
     * @param faceTagInfo merge info
     * @param context     app context
     * @return 10005: invalid param. 10004: failed to acquire lock, try again later. 10001: all data is invalid.
     * 0: ok
     */
    public VisionResult<String> syncMergeFaceData(List<FaceTagInfo> faceTagInfo, Context context) {
        if (null == faceTagInfo || faceTagInfo.size() == 0 || context == null) {
            VisionLog.error(TAG, "syncMergeFaceData: input is null or empty or context is null.");
            return new VisionResult<>(10005, "");
        }
        List<Integer> fails = new ArrayList<>();
        List<FaceTagInfoDb> dataPo = new ArrayList<>();
        if (!tryLock()) {
            VisionLog.info(TAG, "lock fail when syncMergeFaceData.");
            return new VisionResult<>(10004, "");
        }
        try {
            // Entries with a null tag id are recorded in fails. Every other entry is converted and
            // queued, whether or not a person row exists for it.
            for (int i = 0; i < faceTagInfo.size(); i++) {
                FaceTagInfo data = faceTagInfo.get(i);
                if (parameterCheck(data)) {
                    fails.add(i);
                    continue;
                }
                FaceTagInfoDb po = DbBuilder.faceTagInfoBuilder(data);
                // Like syncImageData, this runs under the write lock; the relation is written back
                // only for a tag id that already has a person row.
                PersonDb personDb = StoryDatabaseManager.getInstance(context).getPersonDao().queryPerson(data.getTagId());
                if (personDb != null) {
                    personDb.relation = data.getRelation();
                    // The existing person row is written back through insertPerson with only its
                    // relation replaced.
                    StoryDatabaseManager.getInstance(context).getPersonDao().insertPerson(personDb);
                }
                dataPo.add(po);
            }
        } finally {
            unlock();
        }
        // This check and the bulk insert below run after the lock is released, so the tag info
        // rows are written without the lock held.
        if (faceTagInfo.size() == fails.size()) {
            VisionLog.info(TAG, "syncMergeFaceData: all data is invalid.");
            return new VisionResult<>(10001, "");
        }
        StoryDatabaseManager.getInstance(context).getFaceTagInfoDao().insertFaceTagInfoList(dataPo);
        VisionLog.info(TAG, "syncMergeFaceData: sync data ended.");
        return new VisionResult<>(0, "wrong image data idx: " + fails);
    }

    /**
     * add behavior stats data
     *
     * @param imageBehaviorData behavior stats data
     * @param context           app context
     * @return 10005: invalid param. 10001: all data is invalid. 0: ok
     */
    public VisionResult<String> syncBehaviorData(List<PhotoBehaviorData> imageBehaviorData, Context context) {
        // Runs without the lock, because it only writes behavior rows and never touches faces or
        // persons.
        if (null == imageBehaviorData || imageBehaviorData.size() == 0 || context == null) {
            VisionLog.error(TAG, "syncBehaviorData: input is null or empty or context is null.");
            return new VisionResult<>(10005, "");
        }
        List<Integer> fails = new ArrayList<>();
        List<PhotoBehaviorDataDb> dataPo = new ArrayList<>();
        for (int i = 0; i < imageBehaviorData.size(); i++) {
            ImageBehaviorData data = imageBehaviorData.get(i);
            // Entries whose runtime type is not PhotoBehaviorData, including null entries, are
            // counted as failures just like entries with a null hash.
            if (data instanceof PhotoBehaviorData) {
                PhotoBehaviorData photoData = (PhotoBehaviorData) data;
                if (parameterCheck(photoData)) {
                    fails.add(i);
                    continue;
                }
                dataPo.add(DbBuilder.photoBehaviorBuilder(photoData));
            } else {
                fails.add(i);
            }
        }
        // If every index failed, nothing is inserted and 10001 is returned. Otherwise the valid
        // rows are inserted in one call and the failed indexes go into the message.
        if (imageBehaviorData.size() == fails.size()) {
            VisionLog.info(TAG, "syncBehaviorData: all data is invalid.");
            return new VisionResult<>(10001, "");
        }
        StoryDatabaseManager.getInstance(context).getPhotoBehaviorDataDao().insertPhotoBehaviorDataList(dataPo);
        VisionLog.info(TAG, "syncBehaviorData: sync behavior data ended.");
        return new VisionResult<>(0, "wrong image data idx: " + fails);
    }

    /**
     * add label behavior stats data
     *
     * @param labelBehaviorRecords label stats data
     * @param context              app context
     * @return 10005: invalid param. 0: ok
     */
    public VisionResult<String> syncLabelStatsData(List<LabelBehaviorRecord> labelBehaviorRecords, Context context) {
        // Only the list and the context are checked; each record is converted as it is, with no
        // per-item validation. So after a non-empty input the result is always 0.
        if (null == labelBehaviorRecords || labelBehaviorRecords.size() == 0 || context == null) {
            VisionLog.error(TAG, "syncLabelStatsData: input is null or empty or context is null.");
            return new VisionResult<>(10005, "");
        }
        List<LabelDb> dataPo = new ArrayList<>();
        for (LabelBehaviorRecord data : labelBehaviorRecords) {
            dataPo.add(DbBuilder.labelBuilder(data));
        }
        StoryDatabaseManager.getInstance(context).getLabelDao().insertLabelList(dataPo);
        VisionLog.info(TAG, "syncLabelStatsData: sync data ended.");
        return new VisionResult<>(0, "");
    }

    /**
     * delete image data
     *
     * @param imageData the image data
     * @param context   the app context
     * @return 10005: invalid param. 10004: failed to acquire lock, try again later. 0: ok
     */
    public synchronized VisionResult<String> deleteImageData(List<PhotoData> imageData, Context context) {
        // The method is synchronized on the instance and also takes the static LOCK. Because LOCK
        // is reentrant, a thread that already holds it can still enter.
        if (null == imageData || imageData.size() == 0 || null == context) {
            VisionLog.info(TAG, "deleteImageData: image data is null or empty or context is null.");
            return new VisionResult<>(10005, "");
        }
        List<PhotoDataDb> dbs = new ArrayList<>();
        if (!tryLock()) {
            VisionLog.info(TAG, "lock fail when deleteImageData.");
            return new VisionResult<>(10004, "");
        }
        try {
            int i = 0;
            // Photos with a null hash, or whose hash has no stored row, are skipped without being
            // reported; the result is 0 in any case once the lock was held.
            while (i < imageData.size()) {
                PhotoData data = imageData.get(i);
                if (parameterCheck(data)) {
                    i++;
                    continue;
                }
                PhotoDataDb dataPo = StoryDatabaseManager.getInstance(context).getPhotoDataDao().queryPhoto(data.getHash());
                if (dataPo == null) {
                    i++;
                    continue;
                }
                // Faces are removed first, while the photo row still exists, so GraphBuilder
                // receives the stored PhotoDataDb together with each face.
                deleteFaceData(dataPo, context);
                dbs.add(dataPo);
                // Photo rows are deleted in batches. For 250 matching photos, deletes run at 100
                // and at 200, and the call after the loop removes the last 50.
                if (dbs.size() >= DATA_NUM_LIMIT) {
                    StoryDatabaseManager.getInstance(context).getPhotoDataDao().deletePhotoData(dbs);
                    dbs.clear();
                }
                // Behavior rows and label links are removed per hash straight away rather than
                // batched like the photo rows.
                StoryDatabaseManager.getInstance(context).getPhotoBehaviorDataDao().deletePhotoBehaviorDataByHash(data.getHash());
                StoryDatabaseManager.getInstance(context).getPhotoLabelConnectDao().deletePhotoLabelConnectByHash(data.getHash());
                i++;
            }
            // Flushes whatever is left below the batch size; this can be an empty list when the
            // count was an exact multiple of 100 or nothing matched.
            StoryDatabaseManager.getInstance(context).getPhotoDataDao().deletePhotoData(dbs);
        } finally {
            unlock();
        }
        VisionLog.info(TAG, "delete image data ended.");
        return new VisionResult<>(0, "");
    }

    /**
     * move story data out of the old database and delete it
     *
     * @param context 应用context
     * @throws IOException 异常
     */
    private synchronized void deprecatedOldVersion(Context context) throws IOException {
        VisionLog.info(TAG, "START CHECK OLD DB");
        // Builds the database directory from the files directory. "/data/user/0/x/files" splits
        // into "", "data", "user", "0", "x", "files"; the last part becomes "databases", and the
        // leading empty part keeps the leading slash when the parts are joined back as
        // "/data/user/0/x/databases".
        String[] parts = context.getFilesDir().getCanonicalPath().split("/");
        parts[parts.length - 1] = PATH_DATABASE;
        StringJoiner joiner = new StringJoiner("/");
        for (String part : parts) {
            joiner.add(part);
        }
        String dbPath = joiner.toString();
        String storyRecommendationDb = dbPath + "/storyRecommendationData.db";
        File storyRecommendationDbFile = new File(storyRecommendationDb);
        VisionLog.debug(TAG, "check old path: " + storyRecommendationDbFile.getCanonicalPath());
        // With no legacy file there is nothing to migrate, and no preference is read or written.
        if (!storyRecommendationDbFile.exists()) {
            VisionLog.info(TAG, "db not exist");
            return;
        }
        // A flag of 1 means the copy already finished once and 0 means it has not. Any other value
        // falls through to the final else branch and only logs.
        int isHadDeprecatedOldDb = context.getSharedPreferences("sp_for_story_sdk", Context.MODE_PRIVATE)
                .getInt("isHadDeprecatedOldDb", 0);
        // Whenever the legacy file exists, isShouldSocialAnalysis is set to 1 before the branches
        // below, whichever branch then runs.
        boolean isWritten = context.getSharedPreferences("sp_for_story_sdk", Context.MODE_PRIVATE)
                .edit()
                .putInt("isShouldSocialAnalysis", 1)
                .commit();
        VisionLog.info(TAG, "database update should social analysis: " + isWritten);
        // The copy already succeeded but the file is still there, so the legacy database is closed
        // and deletion is tried again without copying anything.
        if (isHadDeprecatedOldDb == 1 && storyRecommendationDbFile.exists()) {
            OldStoryDatabaseManager.getInstance(context).close();
            VisionLog.info(TAG, "trans data finish, but db exist, delete again result: "
                    + storyRecommendationDbFile.delete());
        } else if (storyRecommendationDbFile.exists() && isHadDeprecatedOldDb == 0) {
            VisionLog.info(TAG, "need delete old db & trans data");
            OldStoryDatabaseManager oldStoryDatabaseManager = OldStoryDatabaseManager.getInstance(context);
            List oldDbData = oldStoryDatabaseManager.getStoryItemResultDao().queryAllData();
            try {
                if (oldDbData != null && oldDbData.size() != 0) {
                    // All story item rows are copied into the new database. An empty or null
                    // result skips the insert, but the flag is still set to 1.
                    StoryDatabaseManager.getInstance(context).getStoryItemResultDao().insertStoryItemResult(oldDbData);
                    VisionLog.info(TAG, "trans story data to new db finish, data size: " + oldDbData.size());
                }
                isWritten = context.getSharedPreferences("sp_for_story_sdk", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("isHadDeprecatedOldDb", 1)
                        .commit();
                VisionLog.info(TAG, "tans data finish, write info to sp: " + isWritten);
            } catch (Error | RuntimeException error) {
                isWritten = context.getSharedPreferences("sp_for_story_sdk", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("isHadDeprecatedOldDb", 0)
                        .commit();
                VisionLog.error(TAG, "tans data some error, write info to sp: " + isWritten
                        + " error info: " + error.getLocalizedMessage());
                return;
            } finally {
                oldStoryDatabaseManager.close();
            }
            // Reached only after a successful copy, with the legacy database already closed by the
            // finally.
            VisionLog.info(TAG, "old storyRecommendation db deleteResult: " + storyRecommendationDbFile.delete());
        } else {
            VisionLog.info(TAG, "END CHECK OLD DB");
        }
    }

    /**
     * check param
     *
     * @param object param
     * @return true means invalid
     */
    private boolean parameterCheck(Object object) {
        // Returns true for invalid input. PhotoData and PhotoBehaviorData need a hash and
        // FaceTagInfo needs a tag id. Any other type, and null, returns false and so passes.
        if (object instanceof PhotoData) {
            if (((PhotoData) object).getHash() == null) {
                return true;
            }
        } else if (object instanceof PhotoBehaviorData) {
            if (((PhotoBehaviorData) object).getHash() == null) {
                return true;
            }
        } else if (object instanceof FaceTagInfo) {
            if (((FaceTagInfo) object).getTagId() == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * delete face data and updating person info
     *
     * @param photoDataDb dataPo
     * @param context     application context
     * @return delete num
     */
    private static int deleteFaceData(PhotoDataDb photoDataDb, Context context) {
        // Loads the faces stored for the photo's hash. A null result returns 0, while an empty
        // list goes through the loops without updates and returns 0 after the delete call.
        List<FaceDb> dbList = StoryDatabaseManager.getInstance(context).getFaceDao().queryFaces(photoDataDb.hash);
        if (null == dbList) {
            return 0;
        }
        for (int i = 0; i < dbList.size(); i++) {
            FaceDb faceDb = dbList.get(i);
            // Each stored face is passed to GraphBuilder with the flag true, and each pair of
            // faces with different tag ids is visited once. For three faces tagged A, B, B this
            // means three person updates and two pair updates (A–B twice).
            GraphBuilder.updatePerson(faceDb, photoDataDb, context, true);
            for (int j = i + 1; j < dbList.size(); j++) {
                FaceDb concurrentDb = dbList.get(j);
                if (!faceDb.tagId.equals(concurrentDb.tagId)) {
                    GraphBuilder.updatePersonConcurrent(faceDb, concurrentDb, photoDataDb, context, true);
                }
            }
        }
        // The face rows are deleted only after every person and pair update. The size returned is
        // the number of rows passed to the delete, which syncImageData adds up for its log line.
        StoryDatabaseManager.getInstance(context).getFaceDao().deleteFace(dbList);
        return dbList.size();
    }

    /**
     * try to acquire write lock
     *
     * @return true/false
     */
    private boolean tryLock() {
        try {
            VisionLog.info(TAG, "try lock.");
            // Waits up to AWAITING_LOCK_TIME seconds. A timeout returns false, and so does an
            // interrupt, which is logged; the interrupt flag is not restored.
            return LOCK.tryLock(AWAITING_LOCK_TIME, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            VisionLog.error(TAG, "catch interruptedException while acquiring write lock:" + e.getMessage());
            return false;
        }
    }

    /**
     * release acquired write lock
     */
    private void unlock() {
        VisionLog.info(TAG, "unlock.");
        // The caller must hold LOCK. Every caller only reaches this through a finally block
        // entered after tryLock returned true, which keeps the lock and unlock calls paired.
        LOCK.unlock();
    }
}
