/*
 * Adapts a PhotoBean into the ItemCountBean form that the Borda counter reads. The constructor
 * copies the photo's match types and scores once. getFeatureData then maps each feature name to a
 * number in the range 0 to 1. Match-type strings become fixed weights, so a stronger match type
 * gets a higher weight.
 */
package com.hihonor.searchservice.server.engine.common.pipeline.ranking.ranker;

import android.text.TextUtils;

import com.hihonor.searchservice.basic.server.engine.nlp.algo.counter.ItemCountBean;
import com.hihonor.searchservice.basic.server.engine.search.data.PhotoBean;
import com.hihonor.searchservice.logger.DSLog;

/**
 * photo ranker bean
 */
public class ImageRankBean implements ItemCountBean {

    private static final String TAG = "PhotoBeanData";

    /**
     * Holds the photo's clip score, or its base clip score when the clip score is exactly 0.
     */
    private double clipScore;
    private String addressType;
    private String timeType;
    private String peopleNumType;
    private String appellationType;
    private String genderNumType;
    private boolean isFaceNumMatch;
    private double labelScore;


    public ImageRankBean(PhotoBean photoBean) {
        clipScore = photoBean.getClipScore();
        // A clip score of exactly 0 counts as absent. Any nonzero value, even a tiny one, is kept
        // as it is.
        if (clipScore == 0) {
            clipScore = photoBean.getBaseClipScore();
        }

        addressType = photoBean.getAddressType();
        timeType = photoBean.getTimeType();
        peopleNumType = photoBean.getPeopleNumType();
        appellationType = photoBean.getAppellationType();

        isFaceNumMatch = photoBean.isPeopleNumMatch();
        labelScore = photoBean.getLabelScore();
    }

    /**
     * The type argument is used both as a type tag and as a default value. Feature values are
     * produced only when it is a Double, and an unknown feature name returns the argument itself.
     * For example, getFeatureData("foo", 0.0) returns 0.0. A non-Double argument is logged and
     * returned unchanged.
     */
    @Override
    public Object getFeatureData(String feature, Object type) {
        if (type instanceof Double) {
            switch (feature) {
                case "clipScore":
                    return this.clipScore;
                case "totalFace":
                    // Turns the people-count match flag into 1.0 or 0.0 so that it ranks like any
                    // other numeric feature.
                    return isFaceNumMatch ? 1.0 : 0.0;
                case "Address":
                    return extAddressWeight();
                case "Time":
                    return extTimeWeight();
                case "peopleNum":
                    return extPeopleNumWeight();
                case "relationShip":
                    return extPeopleWeight();
                case "tagConfidence":
                    return labelScore;
                default:
                    return type;
            }
        } else {
            DSLog.it(TAG, "not support get type " + type.getClass());
        }
        return type;
    }

    /**
     * exactMatch gives 1.0 and clusterMatch gives 0.5. Null, empty, "notMatch" and any other
     * string give 0.
     */
    private double extTimeWeight() {
        double exactMatchWeight = 1.0f;
        double clusterMatchWeight = 0.5f;
        if (!TextUtils.isEmpty(timeType) && !timeType.equals("notMatch")) {
            if (timeType.equals("clusterMatch")) {
                return clusterMatchWeight;
            } else if (timeType.equals("exactMatch")) {
                return exactMatchWeight;
            }
        }
        return 0.0f;
    }

    /**
     * Only "exactMatch" scores 1.0. Every other value of peopleNumType, including null, scores 0.
     */
    private double extPeopleNumWeight() {
        double exactMatchWeight = 1.0f;
        if (!TextUtils.isEmpty(peopleNumType) && !peopleNumType.equals("notMatch")) {
            if (peopleNumType.equals("exactMatch")) {
                return exactMatchWeight;
            }
        }
        return 0.0f;
    }

    private double extGenderNumWeight() {
        double fuzzyPartMatchWeight = 0.3;
        double fuzzyFullMatchWeight = 0.5f;
        double exactPartMatch = 0.8;
        double exactFullMatch = 1.0f;
        if (!TextUtils.isEmpty(genderNumType) && !genderNumType.equals("notMatch")) {
            if (genderNumType.equals("fuzzyPartMatch")) {
                return fuzzyPartMatchWeight;
            } else if (genderNumType.equals("fuzzyFullMatch")) {
                return fuzzyFullMatchWeight;
            } else if (genderNumType.equals("exactPartMatch")) {
                return exactPartMatch;
            } else if (genderNumType.equals("exactFullMatch")) {
                return exactFullMatch;
            }
        }
        return 0.0f;
    }

    /**
     * Relationship weight: an exact appellation match gives 1.0 and a synonym match gives 0.8.
     * Anything else, including null or empty, gives 0.
     */
    private double extPeopleWeight() {
        double synonymPartMatch = 0.8;
        double appellationFullMatch = 1.0f;
        if (!TextUtils.isEmpty(appellationType) && !appellationType.equals("notMatch")) {
            if (appellationType.equals("synonymMatch")) {
                return synonymPartMatch;
            } else if (appellationType.equals("exactMatch")) {
                return appellationFullMatch;
            }
        }
        return 0.0f;
    }

    /**
     * The weight falls by 0.2 for each coarser address level: poi gives 1.0, sub-locality 0.8,
     * locality 0.6, admin area 0.4 and country 0.2. Unknown or missing types give 0.
     */
    private double extAddressWeight() {
        double poi = 1.0f;
        double local_sub_locality = 0.8;
        double local_locality = 0.6;
        double local_admin_area = 0.4;
        double local_country_name = 0.2;
        if (!TextUtils.isEmpty(addressType) && !addressType.equals("notMatch")) {
            if (addressType.equals("poi")) {
                return poi;
            } else if (addressType.equals("local_sub_locality")) {
                return local_sub_locality;
            } else if (addressType.equals("local_locality")) {
                return local_locality;
            } else if (addressType.equals("local_admin_area")) {
                return local_admin_area;
            } else if (addressType.equals("local_country_name")) {
                return local_country_name;
            }
        }
        return 0.0f;
    }


}
