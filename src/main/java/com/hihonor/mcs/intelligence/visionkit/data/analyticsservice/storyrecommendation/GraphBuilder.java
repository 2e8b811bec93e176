/*
 * Maintains aggregated person statistics and pairwise co-occurrence statistics in the story
 * database, one face or face pair at a time. Each update reads the current row, or starts a zeroed
 * one, and applies +1 for an added photo or -1 for a removed one. The counters are stored as JSON:
 * a 4-slot gender array, a 24-slot hour-of-day array and a city-to-count map. Each method then
 * writes the row back, or deletes it once its count falls to zero or below. Removing a face
 * therefore only cancels an earlier addition if the same FaceDb and PhotoDataDb values are passed
 * with isDelete set.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.manager.StoryDatabaseManager;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.FaceDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.FaceTagInfoDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PersonConcurrentDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PersonDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PhotoDataDb;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class GraphBuilder {
    private static final String TAG = "GraphBuilder";

    private static final long ONE_YEAR_IN_MS = 31536000000L;

    /**
     * Person statistics are keyed by faceDb.tagId. When no row exists yet, a new one starts with
     * zero counts and takes its relation from the face tag table.
     */
    public static void updatePerson(FaceDb faceDb, PhotoDataDb photoDataDb, Context context, boolean isDelete) {
        PersonDb personDb = StoryDatabaseManager.getInstance(context).getPersonDao().queryPerson(faceDb.tagId);
        if (personDb == null) {
            personDb = new PersonDb();
            personDb.tagId = faceDb.tagId;
            personDb.gender = GsonUtil.getInstance().toJson(new int[] {0, 0, 0, 0});
            personDb.age = 0;
            personDb.ageUpdateTime = photoDataDb.dateTaken;
            personDb.totalNum = 0;
            personDb.relation = queryRelation(faceDb.tagId, context);
            personDb.hourDistribution = GsonUtil.getInstance().toJson(newHourDistribution());
            personDb.cityDistribution = GsonUtil.getInstance().toJson(new HashMap<>());
        }

        // An age of zero means there is no estimate yet. Moving ageUpdateTime to this photo makes
        // the year shift in the averaging below zero.
        if (personDb.age == 0) {
            personDb.ageUpdateTime = photoDataDb.dateTaken;
        }

        // The sign is applied to every counter, so a delete mirrors an add exactly.
        int mutilValue = isDelete ? -1 : 1;
        // gender -1 and -2 are counted in slots 2 and 3, other values index the array directly
        int[] genderDistribution = GsonUtil.getInstance().fromJson(personDb.gender, int[].class);
        if (faceDb.gender == -1) {
            genderDistribution[2] += mutilValue;
        } else if (faceDb.gender == -2) {
            genderDistribution[3] += mutilValue;
        } else {
            // Gender values other than -1 and -2 must lie in 0..3, or the array index fails.
            genderDistribution[faceDb.gender] += mutilValue;
        }
        personDb.gender = GsonUtil.getInstance().toJson(genderDistribution);

        // A dateTaken of zero skips both the age update and the hour distribution, because neither
        // is meaningful without a capture time.
        if (photoDataDb.dateTaken != 0L) {
            if (faceDb.age > 0) {
                int validNum = StoryDatabaseManager.getInstance(context).getFaceDao().queryValidAgeNum(faceDb.tagId);
                float age;
                // running average of the age, shifted in years to the person's age update time
                if (isDelete) {
                    if (validNum <= 1) {
                        age = 0;
                    } else {
                        // Removes this face's age from the average. Example: age 34 over validNum
                        // 3, a face age of 40 and no time offset gives (102 - 40) / 2 = 31. With
                        // one or no valid ages left, the estimate resets to 0.
                        age = (personDb.age * validNum - faceDb.age
                                - (personDb.ageUpdateTime - photoDataDb.dateTaken) / 1000F / 3600F
                                / 24F / 365F) / (validNum - 1);
                    }
                } else {
                    // First ages the stored estimate forward to this photo's time in 365-day
                    // years, then averages in the new face. Example: age 30 set one year earlier,
                    // validNum 2 and face age 40 give ((30 + 1) * 2 + 40) / 3 = 34.
                    age = ((personDb.age + (photoDataDb.dateTaken
                                - personDb.ageUpdateTime) / 1000F / 3600F / 24F / 365F) * validNum + faceDb.age) / (validNum + 1);
                    personDb.ageUpdateTime = photoDataDb.dateTaken;
                }
                // Clamps negative results, which can arise from the subtraction on delete, to
                // zero.
                personDb.age = Math.max(0, age);
            }
            int[] hourDistribution = GsonUtil.getInstance().fromJson(personDb.hourDistribution, int[].class);
            hourDistribution[getHour(photoDataDb.dateTaken)] += mutilValue;
            personDb.hourDistribution = GsonUtil.getInstance().toJson(hourDistribution);
        }
        if (photoDataDb.city != null) {
            Type type = new TypeToken<HashMap<String, Integer>>(){}.getType();
            HashMap<String, Integer> cityDistribution = GsonUtil.getInstance().fromJson(personDb.cityDistribution, type);
            // Missing cities count from zero. Entries that drop to zero stay in the map.
            cityDistribution.put(photoDataDb.city, cityDistribution.getOrDefault(photoDataDb.city, 0) + mutilValue);
            personDb.cityDistribution = GsonUtil.getInstance().toJson(cityDistribution);
        }
        personDb.totalNum += mutilValue;

        // A person whose photo count reaches zero or below is deleted instead of stored.
        if (personDb.totalNum <= 0) {
            StoryDatabaseManager.getInstance(context).getPersonDao().deletePerson(personDb);
        } else {
            StoryDatabaseManager.getInstance(context).getPersonDao().insertPerson(personDb);
        }

    }

    /**
     * Looks the pair up in both orders so that (A, B) and (B, A) share one row. A new row records
     * A as source and B as target.
     */
    public static void updatePersonConcurrent(FaceDb faceDbA, FaceDb faceDbB, PhotoDataDb photoDataDb, Context context, boolean isDelete) {
        PersonConcurrentDb personConcurrentDb = StoryDatabaseManager.getInstance(context).getPersonConcurrentDao().queryPersonConcurrent(faceDbA.tagId, faceDbB.tagId);
        if (personConcurrentDb == null) {
            personConcurrentDb = StoryDatabaseManager.getInstance(context).getPersonConcurrentDao().queryPersonConcurrent(faceDbB.tagId, faceDbA.tagId);
            if (personConcurrentDb == null) {
                personConcurrentDb = new PersonConcurrentDb();
                personConcurrentDb.sourcePerson = faceDbA.tagId;
                personConcurrentDb.targetPerson = faceDbB.tagId;
                personConcurrentDb.concurrentNum = 0;
                personConcurrentDb.hourDistribution = GsonUtil.getInstance().toJson(newHourDistribution());
                personConcurrentDb.faceDistance = 0;
                personConcurrentDb.cityDistribution = GsonUtil.getInstance().toJson(new HashMap<>());
            }
        }

        int mutilValue = isDelete ? -1 : 1;
        int[] hourDistribution = GsonUtil.getInstance().fromJson(personConcurrentDb.hourDistribution, int[].class);
        // Unlike updatePerson, this update runs even when dateTaken is zero.
        hourDistribution[getHour(photoDataDb.dateTaken)] += mutilValue;
        personConcurrentDb.hourDistribution = GsonUtil.getInstance().toJson(hourDistribution);

        // Running mean of the normalised face distance. Example: a stored 1.0 over 1 photo plus a
        // new distance of 2.0 gives (1 + 2) / 2 = 1.5. When a delete brings the count to zero the
        // divisor is zero. A 0/0 result is NaN and leaves the stored value as it was, and the row
        // is deleted below in any case.
        float averageDistance = (personConcurrentDb.faceDistance * personConcurrentDb.concurrentNum + calFaceDis(faceDbA, faceDbB) * mutilValue)
                / (personConcurrentDb.concurrentNum + mutilValue);
        if (!Float.isNaN(averageDistance)) {
            personConcurrentDb.faceDistance = averageDistance;
        }

        if (photoDataDb.city != null) {
            Type type = new TypeToken<HashMap<String, Integer>>(){}.getType();
            HashMap<String, Integer> cityDistribution = GsonUtil.getInstance().fromJson(personConcurrentDb.cityDistribution, type);
            cityDistribution.put(photoDataDb.city, cityDistribution.getOrDefault(photoDataDb.city, 0) + mutilValue);
            personConcurrentDb.cityDistribution = GsonUtil.getInstance().toJson(cityDistribution);
        }

        personConcurrentDb.concurrentNum += mutilValue;

        // The pair row is removed once no shared photos remain.
        if (personConcurrentDb.concurrentNum <= 0) {
            StoryDatabaseManager.getInstance(context).getPersonConcurrentDao().deletePersonConcurrent(personConcurrentDb);
        } else {
            StoryDatabaseManager.getInstance(context).getPersonConcurrentDao().insertPersonConcurrent(personConcurrentDb);
        }
    }

    // distance between face positions, normalised by the mean face size
    private static float calFaceDis(FaceDb faceDb1, FaceDb faceDb2) {
        // Example: faces 100 units apart in x, both 100 wide, and level in y give 100 / 200 * 2 =
        // 1, meaning one average face width apart.
        float disX = faceDb1.coordinateX - faceDb2.coordinateX;
        float disY = faceDb1.coordinateY - faceDb2.coordinateY;
        disX = disX / ((faceDb1.width + faceDb2.width)) * 2;
        disY = disY / ((faceDb1.height + faceDb2.height)) * 2;

        return (float) Math.sqrt(Math.pow(disX, 2) + Math.pow(disY, 2));
    }

    /**
     * One counter per hour of day, indexed 0..23 as returned by getHour.
     */
    private static int[] newHourDistribution() {
        int[] hourDistribution = new int[24];
        for (int i = 0; i < 24; i++) {
            hourDistribution[i] = 0;
        }
        return hourDistribution;
    }

    private static int getHour(long timeStamp) {
        java.util.Date date = new Date(timeStamp);
        // SimpleDateFormat uses the default time zone, so the hour is local. A timestamp at 14:05
        // local time yields 14.
        return Integer.parseInt(new SimpleDateFormat("HH").format(date));
    }

    /**
     * Returns the relation stored for the face tag, or null when the tag has no entry.
     */
    private static String queryRelation(String tagId, Context context) {
        FaceTagInfoDb faceTagInfoDb = StoryDatabaseManager.getInstance(context).getFaceTagInfoDao().queryPerson(tagId);
        if (faceTagInfoDb == null) {
            return null;
        } else {
            return faceTagInfoDb.relation;
        }
    }

}
