/*
 * Request carrying a type string, a Profile and a PersonGraph, moved through an Android Bundle as
 * one Gson JSON string. convertToBundle serializes this whole object under the key
 * social_analysis_request, and convertToVisionResult parses that key into a new
 * SocialAnalysisRequest rather than filling this one.
 */
package com.hihonor.mcs.intelligence.visionkit.data.socialanalysis;

import android.os.Bundle;

import com.google.gson.Gson;
import com.hihonor.mcs.intelligence.visionkit.data.IDataProcessor;
import com.hihonor.mcs.intelligence.visionkit.data.VisionResult;
import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;
import com.hihonor.mcs.intelligence.visionkit.utils.GsonUtil;

import java.lang.reflect.Type;

/**
 * 社交图谱请求信息
 * <p>
 */
public class SocialAnalysisRequest implements IDataProcessor<SocialAnalysisRequest> {
    private static final String TAG = "SocialAnalysisRequest";

    private static final Gson GSON_INSTANCE = GsonUtil.getInstance();

    private String type;

    private Profile profile;

    private PersonGraph personGraph;

    public void setType(String type) {
        this.type = type;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public void setPersonGraph(PersonGraph personGraph) {
        this.personGraph = personGraph;
    }

    public String getType() {
        return type;
    }

    public Profile getProfile() {
        return profile;
    }

    public PersonGraph getPersonGraph() {
        return personGraph;
    }

    @Override
    public Bundle convertToBundle() {
        Bundle bundle = new Bundle();
        // Gson walks the object's fields, so the nested Profile and PersonGraph are written into
        // the same JSON string.
        String socialAnalysisBundleStr = GSON_INSTANCE.toJson(this);
        bundle.putString("social_analysis_request", socialAnalysisBundleStr);
        return bundle;
    }

    @Override
    public VisionResult<SocialAnalysisRequest> convertToVisionResult(Bundle bundle) {
        if (bundle == null) {
            VisionLog.error(TAG, "input bundle is null");
            // A null bundle gives code 200 with no payload; a bundle that is present gives code 0.
            return new VisionResult<>(200, null);
        }
        String socialAnalysisBundleStr = bundle.getString("social_analysis_request");
        Type type = SocialAnalysisRequest.class;
        // A bundle without the key yields a null string, and Gson returns null for null input, so
        // the result can be code 0 with a null request.
        SocialAnalysisRequest socialAnalysisRequest = GSON_INSTANCE.fromJson(
                socialAnalysisBundleStr,
                type);
        return new VisionResult<>(0, socialAnalysisRequest);
    }
}
