/*
 * Holds one photo's result data through recall and ranking: document id, media type, CLIP scores
 * as single values and as string-keyed maps, label confidences, locality, recall-source flags,
 * feature arrays, people names and relations, and match-status objects for address, time,
 * appellation, people number and gender number. setMatchStatus builds most statuses in one call,
 * and the rank-control getters read them; most of those getters store a default built from empty
 * inputs when no status was set. compareTo sorts beans by base CLIP score, highest first. Getters
 * and setters pass the stored collections and arrays themselves, not copies.
 */
package com.hihonor.searchservice.basic.server.engine.search.data;

import com.hihonor.searchservice.basic.server.engine.search.data.status.AddressMatchStatus;
import com.hihonor.searchservice.basic.server.engine.search.data.status.AppellationMatchStatus;
import com.hihonor.searchservice.basic.server.engine.search.data.status.GenderNumMatchStatus;
import com.hihonor.searchservice.basic.server.engine.search.data.status.PeopleNumMatchStatus;
import com.hihonor.searchservice.basic.server.engine.search.data.status.TimeMatchStatus;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.util.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Photo info for return
 */
public class PhotoBean implements Comparable<PhotoBean> {
    private static final String TAG = "PhotoBean";

    private int docId;
    private String mediaType;
    // fields for query and ranking
    private int segmentPos;
    private float alpha;
    private float beta;
    private double clipScore;
    private Set<String> hitWords;
    private Set<String> fromQueries;
    private double baseClipScore;
    private double ftClipScore;
    private Map<String, Double> baseClipScores;
    private Map<String, Double> ftClipScores;
    /**
     * Unlike the other maps, this one is initialised at its declaration, so it starts empty rather
     * than null; only setLabelConfMap can make it null.
     */
    private Map<String, Double> labelConfMap = new HashMap<>();
    private double labelScore;
    private long tokenTimeStamp;
    private String locality;
    private String subLocality;
    private boolean isFuzzyPoiSemanticRecall;
    private AddressMatchStatus addressStatus;
    private TimeMatchStatus timeStatus;
    private AppellationMatchStatus appellationStatus;
    private PeopleNumMatchStatus peopleNumStatus;
    private GenderNumMatchStatus genderNumStatus;
    private List<String> peopleName;
    private List<String> relation;
    /**
     * Stays null until a setFeatures overload runs; getFeatures turns null into an empty array,
     * while ftFeatures has no such guard and its getter can return null.
     */
    private float[] features;
    private float[] ftFeatures;
    /**
     * Kept apart from peopleNumStatus: it is set from the "totalface" match field in
     * setMatchStatus, or directly through setPeopleNumMatch.
     */
    private boolean isPeopleNumMatch;
    private boolean isClipRecall;
    private boolean isReWriteClipRecall;
    private boolean isTagRecall;
    private boolean isCertificateOcrRecall;

    private double bordaScore;

    /**
     * Gives both score maps and both word sets empty containers, so callers can add entries
     * without null checks; the matching setters may still replace them with any value, null
     * included.
     */
    public PhotoBean() {
        baseClipScores = new HashMap<>();
        ftClipScores = new HashMap<>();
        hitWords = new HashSet<>();
        fromQueries = new HashSet<>();
    }

    public void setAddressStatus(final AddressMatchStatus addressStatusTmp) {
        addressStatus = addressStatusTmp;
    }

    public void setAlpha(final float alphaTmp) {
        alpha = alphaTmp;
    }

    public void setAppellationStatus(final AppellationMatchStatus appellationStatusTmp) {
        appellationStatus = appellationStatusTmp;
    }

    public void setBaseClipScore(final double baseClipScoreTmp) {
        baseClipScore = baseClipScoreTmp;
    }

    /**
     * Keeps the caller's map itself, so later changes the caller makes to it show up in this bean.
     */
    public void setBaseClipScores(final Map<String, Double> baseClipScoresTmp) {
        baseClipScores = baseClipScoresTmp;
    }

    public void setBeta(final float betaTmp) {
        beta = betaTmp;
    }

    public void setBordaScore(final double bordaScoreTmp) {
        bordaScore = bordaScoreTmp;
    }

    public void setCertificateOcrRecall(final boolean isCertificateOcrRecallTmp) {
        isCertificateOcrRecall = isCertificateOcrRecallTmp;
    }

    public void setClipRecall(final boolean isClipRecallTmp) {
        isClipRecall = isClipRecallTmp;
    }

    public void setClipScore(final double clipScoreTmp) {
        clipScore = clipScoreTmp;
    }

    public void setDocId(final int docIdTmp) {
        docId = docIdTmp;
    }

    public void setFromQueries(final Set<String> fromQueriesTmp) {
        fromQueries = fromQueriesTmp;
    }

    public void setFtClipScore(final double ftClipScoreTmp) {
        ftClipScore = ftClipScoreTmp;
    }

    public void setFtClipScores(final Map<String, Double> ftClipScoresTmp) {
        ftClipScores = ftClipScoresTmp;
    }

    public void setFtFeatures(final float[] ftFeaturesTmp) {
        this.ftFeatures = ftFeaturesTmp;
    }

    public void setFuzzyPoiSemanticRecall(final boolean fuzzyPoiSemanticRecallTmp) {
        isFuzzyPoiSemanticRecall = fuzzyPoiSemanticRecallTmp;
    }

    public void setGenderNumStatus(final GenderNumMatchStatus genderNumStatusTmp) {
        genderNumStatus = genderNumStatusTmp;
    }

    public void setHitWords(final Set<String> hitWordsTmp) {
        hitWords = hitWordsTmp;
    }

    public void setLabelConfMap(final Map<String, Double> labelConfMapTmp) {
        labelConfMap = labelConfMapTmp;
    }

    public void setLabelScore(final double labelScoreTmp) {
        labelScore = labelScoreTmp;
    }

    public void setLocality(final String localityTmp) {
        locality = localityTmp;
    }

    public void setMediaType(final String mediaTypeTmp) {
        mediaType = mediaTypeTmp;
    }

    public void setPeopleNumMatch(final boolean peopleNumMatchTmp) {
        isPeopleNumMatch = peopleNumMatchTmp;
    }

    public void setPeopleNumStatus(final PeopleNumMatchStatus peopleNumStatusTmp) {
        peopleNumStatus = peopleNumStatusTmp;
    }

    public void setReWriteClipRecall(final boolean reWriteClipRecallTmp) {
        isReWriteClipRecall = reWriteClipRecallTmp;
    }

    public void setSegmentPos(final int segmentPosTmp) {
        segmentPos = segmentPosTmp;
    }

    public void setSubLocality(final String subLocalityTmp) {
        subLocality = subLocalityTmp;
    }

    public void setTagRecall(final boolean isTagRecallTmp) {
        isTagRecall = isTagRecallTmp;
    }

    public void setTimeStatus(final TimeMatchStatus timeStatusTmp) {
        timeStatus = timeStatusTmp;
    }

    public void setTokenTimeStamp(final long tokenTimeStampTmp) {
        tokenTimeStamp = tokenTimeStampTmp;
    }

    public int getDocId() {
        return docId;
    }

    public String getMediaType() {
        return mediaType;
    }

    public int getSegmentPos() {
        return segmentPos;
    }

    public float getAlpha() {
        return alpha;
    }

    public float getBeta() {
        return beta;
    }

    public double getClipScore() {
        return clipScore;
    }

    public Set<String> getHitWords() {
        return hitWords;
    }

    public Set<String> getFromQueries() {
        return fromQueries;
    }

    public double getBaseClipScore() {
        return baseClipScore;
    }

    public double getFtClipScore() {
        return ftClipScore;
    }

    public Map<String, Double> getBaseClipScores() {
        return baseClipScores;
    }

    public Map<String, Double> getFtClipScores() {
        return ftClipScores;
    }

    public Map<String, Double> getLabelConfMap() {
        return labelConfMap;
    }

    public double getLabelScore() {
        return labelScore;
    }

    public long getTokenTimeStamp() {
        return tokenTimeStamp;
    }

    public String getLocality() {
        return locality;
    }

    public String getSubLocality() {
        return subLocality;
    }

    public boolean isFuzzyPoiSemanticRecall() {
        return isFuzzyPoiSemanticRecall;
    }

    public AddressMatchStatus getAddressStatus() {
        return addressStatus;
    }

    public TimeMatchStatus getTimeStatus() {
        return timeStatus;
    }

    public AppellationMatchStatus getAppellationStatus() {
        return appellationStatus;
    }

    public PeopleNumMatchStatus getPeopleNumStatus() {
        return peopleNumStatus;
    }

    public GenderNumMatchStatus getGenderNumStatus() {
        return genderNumStatus;
    }

    public float[] getFtFeatures() {
        return ftFeatures;
    }

    public List<String> getPeopleName() {
        return peopleName;
    }

    public List<String> getRelation() {
        return relation;
    }

    public boolean isClipRecall() {
        return isClipRecall;
    }

    public boolean isReWriteClipRecall() {
        return isReWriteClipRecall;
    }

    public boolean isTagRecall() {
        return isTagRecall;
    }

    public boolean isCertificateOcrRecall() {
        return isCertificateOcrRecall;
    }

    public double getBordaScore() {
        return bordaScore;
    }

    /**
     * Rebuilds four statuses from one query's results: address from the matched fields and the
     * token list, time from the matched fields only, and appellation and people number from the
     * extracted words. genderNumStatus keeps its old value and is set only through
     * setGenderNumStatus. Calling this before the rank getters keeps them from falling back to
     * empty defaults.
     */
    public void setMatchStatus(final Set<String> matchFields, final Set<String> extractedWords,
                               final List<String> tokenList, final boolean isDateCutting) {
        addressStatus = AddressMatchStatus.valueOf(matchFields, tokenList);
        timeStatus = TimeMatchStatus.valueOf(matchFields);
        appellationStatus = AppellationMatchStatus.valueOf(extractedWords, isDateCutting);
        peopleNumStatus = PeopleNumMatchStatus.valueOf(extractedWords);
        // True only when the matched fields contain exactly "totalface"; this flag is independent
        // of the peopleNumStatus built on the line above.
        isPeopleNumMatch = matchFields.contains("totalface");
    }

    /**
     * set people names of photo
     *
     * @param namesStr names
     */
    public void setPeopleName(String namesStr) {
        // Null or empty input changes nothing, so peopleName can stay null and getPeopleName then
        // returns null.
        if (TextUtils.isEmpty(namesStr)) {
            return;
        }
        // Reuses any existing list, so repeated calls append, and duplicates are kept.
        peopleName = peopleName == null ? new ArrayList<>() : peopleName;
        // All spaces are removed first, so only "|" splits names: "Ann | Bob" becomes "Ann|Bob",
        // then "Ann Bob", giving the entries Ann and Bob.
        namesStr = namesStr.replace(" ", "");
        if (namesStr.contains("|")) {
            List<String> names = Arrays.asList(namesStr.replace("|", " ").split(" "));
            for (String value : names) {
                // Skips empty pieces, such as the leading one from "|Ann" or the middle one from
                // "Ann||Bob".
                if (!TextUtils.isEmpty(value)) {
                    peopleName.add(value);
                }
            }
        } else { //只有一个人名
            // The whole space-free string becomes one entry, so "Ann Lee" is stored as "AnnLee".
            peopleName.add(namesStr);
        }
    }

    /**
     * set people relations of photo
     *
     * @param relationsStr relations
     */
    public void setRelation(String relationsStr) {
        // Same guard as setPeopleName: null or empty input leaves the list unchanged.
        if (TextUtils.isEmpty(relationsStr)) {
            return;
        }
        relation = relation == null ? new ArrayList<>() : relation;
        // Unlike setPeopleName, spaces become separators rather than being dropped, so "mother
        // father|son" yields three entries: mother, father and son.
        relationsStr = relationsStr.replace(" ", "|");
        if (relationsStr.contains("|")) {
            List<String> relations = Arrays.asList(relationsStr.replace("|", " ").split(" "));
            for (String value : relations) {
                // Empty pieces from runs of spaces or "|" are skipped.
                if (!TextUtils.isEmpty(value)) {
                    relation.add(value);
                }
            }
        } else if (!TextUtils.isEmpty(relationsStr)) {  //只有一个关系
            relation.add(relationsStr);
        }
    }

    /**
     * set image features by float array
     *
     * @param floatList image features
     */
    public void setFeatures(float[] floatList) {
        // Stores the array itself; passing null makes getFeatures fall back to an empty array.
        features = floatList;
    }

    /**
     * set image features by float list
     *
     * @param floatList image features
     */
    public void setFeatures(List<Float> floatList) {
        // Copies into a new primitive array by unboxing each element, so a null list or a null
        // element throws NullPointerException.
        features = new float[floatList.size()];
        for (int i = 0; i < floatList.size(); i++) {
            features[i] = floatList.get(i);
        }
    }

    /**
     * Getter for image features
     *
     * @return image features, empty if not set
     */
    public float[] getFeatures() {
        // Logs and returns a fresh zero-length array on every call; the field stays null, so each
        // later call logs again.
        if (features == null) {
            DSLog.it(TAG, "image feature is null.");
            return new float[0];
        }
        return features;
    }

    /**
     * set has fuzzy cluster status
     *
     * @param hasFuzzyClustered has fuzzy cluster
     */
    public void setFuzzyClusterStatus(boolean hasFuzzyClustered) {
        // With no time status yet, starts from the one built for an empty set of matched fields,
        // so the cluster flag has a status to attach to.
        if (timeStatus == null) {
            timeStatus = TimeMatchStatus.valueOf(Collections.emptySet());
        }
        // setFuzzyClustered returns a status, which is stored back into the field; this code does
        // not rely on the old object being changed.
        timeStatus = TimeMatchStatus.setFuzzyClustered(timeStatus, hasFuzzyClustered);
    }

    /**
     * Return address type, used for controlling rank
     *
     * @return address type
     */
    public String getAddressType() {
        // Builds the empty-input default once and keeps it, so later calls and toString see that
        // status rather than null; isAddressMatch creates and shares the same default.
        if (addressStatus == null) {
            addressStatus = AddressMatchStatus.valueOf(Collections.emptySet(), Collections.emptyList());
        }
        return addressStatus.getMatchType();
    }

    /**
     * Return whether address matches, used for controlling rank
     *
     * @return address match
     */
    public boolean isAddressMatch() {
        if (addressStatus == null) {
            addressStatus = AddressMatchStatus.valueOf(Collections.emptySet(), Collections.emptyList());
        }
        return addressStatus.isMatch();
    }

    /**
     * Return time type, used for controlling rank
     *
     * @return time type
     */
    public String getTimeType() {
        // Uses the same lazy default as setFuzzyClusterStatus and isTimeMatch, so all three work
        // on one stored time status.
        if (timeStatus == null) {
            timeStatus = TimeMatchStatus.valueOf(Collections.emptySet());
        }
        return timeStatus.getMatchType();
    }

    /**
     * Return people number type, used for controlling rank
     *
     * @return people number type
     */
    public String getPeopleNumType() {
        // When no status is set, stores one built from an empty set of extracted words.
        if (peopleNumStatus == null) {
            peopleNumStatus = PeopleNumMatchStatus.valueOf(Collections.emptySet());
        }
        return peopleNumStatus.getMatchType();
    }

    /**
     * Return gender number type, used for controlling rank
     *
     * @return gender number type
     */
    public String getGenderNumType() {
        // When absent, a default built from empty inputs is stored here.
        if (genderNumStatus == null) {
            genderNumStatus = GenderNumMatchStatus.valueOf(Collections.emptySet(), Collections.emptyList());
        }
        return genderNumStatus.getMatchType();
    }

    /**
     * is match time
     *
     * @return match time
     */
    public boolean isTimeMatch() {
        if (timeStatus == null) {
            timeStatus = TimeMatchStatus.valueOf(Collections.emptySet());
        }
        return timeStatus.isMatch();
    }

    /**
     * Return appellation type, used for controlling rank
     *
     * @return appellation type
     */
    public String getAppellationType() {
        // Unlike the other type getters, this creates no default: with no status it returns
        // "notMatch" and the field stays null.
        return appellationStatus == null
                ? "notMatch"
                : appellationStatus.getMatchType();
    }

    /**
     * Return whether appellation matches, used for controlling rank
     *
     * @return appellation match
     */
    public boolean isAppellationMatch() {
        // A missing status counts as no match.
        return appellationStatus != null && appellationStatus.isMatch();
    }

    /**
     * Return isPeopleNumMatch, used for controlling rank
     *
     * @return isPeopleNumMatch bool
     */
    public boolean isPeopleNumMatch() {
        return isPeopleNumMatch;
    }

    @Override
    public String toString() {
        // Serialises collections and status objects to JSON and prints null people names or
        // relations as empty text; features, labelConfMap, alpha, beta, labelScore and the
        // certificate-OCR and fuzzy-POI flags are left out.
        return "{docId:" + docId
                + ", mediaType:" + mediaType
                + ", segmentPos:" + segmentPos
                + ", hitWords:" + JsonUtil.beanToJson(hitWords)
                + ", fromQueries:" + JsonUtil.beanToJson(fromQueries)
                + ", baseClipScores:" + JsonUtil.beanToJson(baseClipScores)
                + ", ftClipScores:" + JsonUtil.beanToJson(ftClipScores)
                + ", clipScore:" + clipScore
                + ", baseClipScore:" + baseClipScore
                + ", ftClipScore:" + ftClipScore
                + ", tokenTimeStamp:" + tokenTimeStamp
                + ", locality:'" + locality
                + ", subLocality:'" + subLocality
                + ", addressStatus:" + JsonUtil.beanToJson(addressStatus)
                + ", timeStatus:" + JsonUtil.beanToJson(timeStatus)
                + ", appellationStatus:" + JsonUtil.beanToJson(appellationStatus)
                + ", peopleNumStatus:" + JsonUtil.beanToJson(peopleNumStatus)
                + ", genderNumStatus:" + JsonUtil.beanToJson(genderNumStatus)
                + ", peopleName:" + (peopleName == null ? "" : peopleName.toString())
                + ", relation:" + (relation == null ? "" : relation.toString())
                + ", isPeopleNumMatch:" + isPeopleNumMatch
                + ", isClipRecall:" + isClipRecall
                + ", isReWriteClipRecall:" + isReWriteClipRecall
                + ", isTagRecall:" + isTagRecall
                + ", bordaScore:" + bordaScore
                + '}';
    }

    @Override
    public int compareTo(final PhotoBean o) {
        // A null argument counts as smaller, so this bean compares as greater.
        if (o == null) {
            return 1;
        }

        // The order is reversed so that higher base scores sort first: with 0.8 here and 0.6 in o,
        // diff is 0.2 and the result is -1. Only the base score is compared, so equal scores
        // return 0 whatever the other fields hold.
        double diff = getBaseClipScore() - o.getBaseClipScore();
        if (diff == 0) {
            return 0;
        } else if (diff > 0) {
            return -1;
        } else {
            return 1;
        }
    }
}
