/*
 * Converts in-memory image-analysis objects into row objects for the story-recommendation
 * database, one static method per target row type. Each method creates a fresh row and fills it
 * field by field from getters, so the rows share no state and the methods can be called in any
 * order. Two of the builders take a PhotoData next to the item being stored. They copy its
 * localId, hash and path so that face and label rows carry the same three identifying fields as
 * the photo row that photoBuilder produces.
 */
package com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation;

import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.bean.FaceTagInfo;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.FaceDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.FaceTagInfoDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.LabelDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PhotoBehaviorDataDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PhotoDataDb;
import com.hihonor.mcs.intelligence.visionkit.data.analyticsservice.storyrecommendation.database.po.PhotoLabelConnectDb;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.Face;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.Label;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.LabelBehaviorRecord;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.PhotoBehaviorData;
import com.hihonor.mcs.intelligence.visionkit.data.imagecuration.PhotoData;

public class DbBuilder {

    /**
     * Builds one photo row from PhotoData by copying each attribute one-to-one with no conversion
     * or defaults. A null argument fails with a NullPointerException on the first getter. The
     * parameter holds photo data, whatever its name suggests.
     */
    public static PhotoDataDb photoBuilder(PhotoData phoneData) {
        PhotoDataDb photoDataDb = new PhotoDataDb();
        photoDataDb.localId = phoneData.getLocalId();
        photoDataDb.hash = phoneData.getHash();
        photoDataDb.path = phoneData.getPath();
        photoDataDb.userId = phoneData.getUserId();
        photoDataDb.mimeType = phoneData.getMimeType();
        photoDataDb.dateTaken = phoneData.getDateTaken();
        photoDataDb.isFront = phoneData.getFront();
        photoDataDb.locationKey = phoneData.getLocationKey();
        photoDataDb.bucketDisplayName = phoneData.getBucketDisplayName();
        photoDataDb.holiday = phoneData.getHoliday();
        photoDataDb.beautyScore = phoneData.getBeautyScore();
        photoDataDb.lat = phoneData.getLat();
        photoDataDb.lon = phoneData.getLon();
        photoDataDb.city = phoneData.getCity();
        photoDataDb.country = phoneData.getCountry();
        photoDataDb.isHome = phoneData.getHome();
        photoDataDb.isCompany = phoneData.getCompany();
        photoDataDb.isHomeCity = phoneData.getHomeCity();
        photoDataDb.aoiName = phoneData.getAoiName();
        photoDataDb.aoiId = phoneData.getAoiId();
        photoDataDb.aoiLevel1 = phoneData.getAoiLevel1();
        photoDataDb.aoiLevel2 = phoneData.getAoiLevel2();
        photoDataDb.aoiLevel3 = phoneData.getAoiLevel3();
        photoDataDb.width = phoneData.getWidth();
        photoDataDb.height = phoneData.getHeight();
        photoDataDb.vector = phoneData.getVector();
        photoDataDb.extra = phoneData.getExtra();
        return photoDataDb;
    }

    /**
     * Copies the tag id, group tag, relation and name of a face tag into a new row. No other
     * fields are set.
     */
    public static FaceTagInfoDb faceTagInfoBuilder(FaceTagInfo faceTagInfo) {
        FaceTagInfoDb faceTagInfoDb = new FaceTagInfoDb();
        faceTagInfoDb.tagId = faceTagInfo.getTagId();
        faceTagInfoDb.groupTag = faceTagInfo.getGroupTag();
        faceTagInfoDb.relation = faceTagInfo.getRelation();
        faceTagInfoDb.name = faceTagInfo.getName();
        return faceTagInfoDb;
    }

    /**
     * Maps per-photo interaction counters and flags onto a behaviour row keyed by the same
     * localId, hash and path as the photo. The beauty score is taken from the behaviour object,
     * not from PhotoData.
     */
    public static PhotoBehaviorDataDb photoBehaviorBuilder(PhotoBehaviorData photoBehaviorData) {
        PhotoBehaviorDataDb photoBehaviorDataDb = new PhotoBehaviorDataDb();
        photoBehaviorDataDb.localId = photoBehaviorData.getLocalId();
        photoBehaviorDataDb.hash = photoBehaviorData.getHash();
        photoBehaviorDataDb.path = photoBehaviorData.getPath();
        photoBehaviorDataDb.edit = photoBehaviorData.getEdit();
        photoBehaviorDataDb.share = photoBehaviorData.getShare();
        photoBehaviorDataDb.expo = photoBehaviorData.getExpo();
        photoBehaviorDataDb.expoEffective = photoBehaviorData.getExpoEffective();
        photoBehaviorDataDb.enlarge = photoBehaviorData.getEnlarge();
        photoBehaviorDataDb.lastExpo = photoBehaviorData.getLastExpo();
        photoBehaviorDataDb.isFav = photoBehaviorData.getIsFav();
        photoBehaviorDataDb.beautyScore = photoBehaviorData.getBeautyScore();
        return photoBehaviorDataDb;
    }

    /**
     * Creates one row linking a label to a photo. The photo identity fields come from photoData
     * and only the id and confidence come from the label. Call it once per label, so a photo with
     * three labels yields three rows.
     */
    public static PhotoLabelConnectDb photoLabelBuilder(Label label, PhotoData photoData) {
        PhotoLabelConnectDb photoLabelConnectDb = new PhotoLabelConnectDb();
        photoLabelConnectDb.localId = photoData.getLocalId();
        photoLabelConnectDb.hash = photoData.getHash();
        photoLabelConnectDb.path = photoData.getPath();
        photoLabelConnectDb.labelId = label.getLabelId();
        photoLabelConnectDb.conf = label.getConf();
        return photoLabelConnectDb;
    }

    /**
     * Creates one face row per detected face. The photo's localId, hash and path tie the face back
     * to its photo row. The geometry, gender, age and tagId come from the face itself, and tagId
     * is later used as the person key when person statistics are built.
     */
    public static FaceDb faceBuilder(Face face, PhotoData photoData) {
        FaceDb faceDb = new FaceDb();
        faceDb.localId = photoData.getLocalId();
        faceDb.hash = photoData.getHash();
        faceDb.path = photoData.getPath();
        faceDb.localFaceId = face.getLocalFaceId();
        faceDb.conf = face.getConf();
        faceDb.coordinateX = face.getCoordinateX();
        faceDb.coordinateY = face.getCoordinateY();
        faceDb.height = face.getHeight();
        faceDb.width = face.getWidth();
        faceDb.gender = face.getGender();
        faceDb.age = face.getAge();
        faceDb.tagId = face.getTagId();
        faceDb.portraitScore = face.getPortraitScore();
        return faceDb;
    }

    /**
     * Turns an aggregated label behaviour record into a label row keyed by labelId. Unlike the
     * other builders it takes no photo and carries no photo identity fields.
     */
    public static LabelDb labelBuilder(LabelBehaviorRecord labelBehaviorRecord) {
        LabelDb labelDb = new LabelDb();
        labelDb.labelId = labelBehaviorRecord.getLabelId();
        labelDb.labelType = labelBehaviorRecord.getLabelType();
        labelDb.edit = labelBehaviorRecord.getEdit();
        labelDb.share = labelBehaviorRecord.getShare();
        labelDb.expoEffective = labelBehaviorRecord.getExpoEffective();
        labelDb.enlarge = labelBehaviorRecord.getEnlarge();
        labelDb.fav = labelBehaviorRecord.getFav();
        return labelDb;
    }
}
