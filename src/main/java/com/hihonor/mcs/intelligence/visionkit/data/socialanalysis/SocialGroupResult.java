/*
 * Social analysis result holding a map of person ids to float scores, a list of PersonRelation and
 * a list of SocialGroup. Producers fill it with the set or add methods, where each add method
 * creates its collection on first use. convertToBundle then writes each of the three members as
 * its own Gson JSON string. convertToVisionResult reads those same three keys back into this
 * instance, overwriting its fields, and returns this instance wrapped with the bundle's result
 * code.
 */
package com.hihonor.mcs.intelligence.visionkit.data.socialanalysis;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.data.composition.TitleCompositionResultInfo;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 社交关系结果信息
 * <p>
 */
public class SocialGroupResult implements IDataProcessor<SocialGroupResult> {
    private static final String TAG = "SocialGroupResult";
    private static final Gson GSON_INSTANCE = GsonUtil.getInstance();

    private Map<String, Float> corePersons;

    private List<PersonRelation> personRelations;

    private List<SocialGroup> socialGroups;

    /**
     * 置核心人物
     *
     * @param corePersons 核心人物列表
     */
    public void setCorePersons(Map<String, Float> corePersons) {
        this.corePersons = corePersons;
    }

    /**
     * 增加核心人物
     *
     * @param personId 核心人物id
     * @param conf     核心人物对应的值
     */
    public void addCorePerson(String personId, float conf) {
        // Created on first use, so an instance built only through the add methods needs no earlier
        // setter call; a repeated personId overwrites its earlier score.
        if (corePersons == null) {
            corePersons = new HashMap<>();
        }
        this.corePersons.put(personId, conf);
    }

    public Map<String, Float> getCorePersons() {
        return corePersons;
    }

    /**
     * 置人物关系
     *
     * @param personRelations 人物关系列表
     */
    public void setPersonRelations(List<PersonRelation> personRelations) {
        this.personRelations = personRelations;
    }

    /**
     * 增加人物关系
     *
     * @param personRelation 人物关系
     */
    public void addPersonRelation(PersonRelation personRelation) {
        if (personRelations == null) {
            personRelations = new ArrayList<>();
        }
        this.personRelations.add(personRelation);
    }

    public List<PersonRelation> getPersonRelations() {
        return personRelations;
    }

    /**
     * 置群体列表
     *
     * @param socialGroups 群体列表
     */
    public void setSocialGroups(List<SocialGroup> socialGroups) {
        this.socialGroups = socialGroups;
    }

    /**
     * 增加群体
     *
     * @param socialGroup 群体
     */
    public void setSocialGroup(SocialGroup socialGroup) {
        if (socialGroups == null) {
            socialGroups = new ArrayList<>();
        }
        this.socialGroups.add(socialGroup);
    }

    public List<SocialGroup> getSocialGroups() {
        return socialGroups;
    }

    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        // A null member is still written, as the JSON text null, so the reader finds every key.
        bundle.putString("core_persons", GSON_INSTANCE.toJson(corePersons));
        bundle.putString("person_relations", GSON_INSTANCE.toJson(personRelations));
        bundle.putString("social_groups", GSON_INSTANCE.toJson(socialGroups));
        return bundle;
    }

    @Override
    public VisionResult<SocialGroupResult> convertToVisionResult(Bundle bundle) {
        int errCode;
        if (bundle != null) {
            bundle.setClassLoader(TitleCompositionResultInfo.class.getClassLoader());
            // Bundle.getInt yields 0 when resultCode is absent, so a bundle holding only the three
            // JSON keys reports success.
            errCode = bundle.getInt("resultCode");
            String jsonStr = bundle.getString("core_persons");
            // The TypeToken keeps the generic element types, so Gson builds Float values and
            // PersonRelation and SocialGroup objects instead of raw maps.
            Type mapType = new TypeToken<Map<String, Float>>() {
            }.getType();
            // A missing key gives a null string, which Gson turns into a null field rather than an
            // empty collection.
            corePersons = GSON_INSTANCE.fromJson(jsonStr, mapType);
            jsonStr = bundle.getString("person_relations");
            Type listType = new TypeToken<List<PersonRelation>>() {
            }.getType();
            personRelations = GSON_INSTANCE.fromJson(jsonStr, listType);
            jsonStr = bundle.getString("social_groups");
            listType = new TypeToken<List<SocialGroup>>() {
            }.getType();
            socialGroups = GSON_INSTANCE.fromJson(jsonStr, listType);
        } else {
            // Error 101 marks a null bundle; the fields keep whatever values this instance already
            // had.
            errCode = 101;
            VisionLog.error(TAG, "social analysis result bundle is null!");
        }

        return new VisionResult<SocialGroupResult>(errCode, this);
    }
}
