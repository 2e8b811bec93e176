/*
 * Narrows a list of recalled photos to those that fit a multimodal query's person, time, address
 * and tag restrictions, with fallbacks when the strict match is empty. The constructor copies the
 * restriction flags from the query context and keeps the precomputed candidate buckets: people,
 * time and address maps keyed by match kind, plus tag and not-clip-recall lists. doFilter filters
 * by person first. It then prunes by time/space or clip recall depending on the similarity mode,
 * and calls exactMatchFilter, which intersects with buckets chosen by getExactTimeMatchImg and
 * getExactAddressMatchImg. Address levels rank from poi 0 to country 4, and a global fuzzy address
 * type from Hyperparameter caps how coarse a level may be used.
 */
package com.hihonor.searchservice.server.engine.common.pipeline.filter;

import android.text.TextUtils;

import com.hihonor.searchservice.basic.server.engine.search.Hyperparameter;
import com.hihonor.searchservice.basic.server.engine.search.data.PhotoBean;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.AddressEntity;
import com.hihonor.searchservice.basic.server.engine.search.queryu.MultimodalQueryContext;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.search.rescore.RescoreContext;
import com.hihonor.smartsearch.search.rescore.RescorerFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Filters images by time, address, tag and appellation attributes.
 */
public class ImageAttributeFilter extends RescorerFilter<PhotoBean> {
    private static final String TAG = "ImageAttrFilter";
    /**
     * When true in similarity mode, the time bucket keyed "fuzzyMatch" joins the exact time
     * matches.
     */
    private boolean isNeedFuzzyTime;
    /**
     * Shared query context; read in the constructor and written back only through
     * setSemanticSimilarity while filtering.
     */
    private MultimodalQueryContext multimodalQueryContext;

    /**
     * Copied from the context at construction and never reassigned, so later context changes,
     * including those this filter makes, do not reach them.
     */
    private boolean timeRestricted;
    private boolean addressRestricted;
    private boolean tagRestricted;
    private boolean isPoiRestricted;
    private boolean appellationRestricted;
    private boolean isCommonAppellation;

    private AddressEntity addressEntity;
    private boolean isSemanticSimilarity;
    private boolean isFuzzyNonSimilarity;
    private boolean isSemanticQuery;
    private boolean isOnlyPoiRestricted;

    /// temp data
    private List<PhotoBean> wechatAlbumItems = new ArrayList<>();
    private List<PhotoBean> addressMatchItems = new ArrayList<>();
    /**
     * Appended to the end of the result in similarity mode when no person restriction applies:
     * fuzzyTimeItems for time-only queries, fuzzyAddressItems whenever address is restricted.
     */
    private List<PhotoBean> fuzzyAddressItems;
    private List<PhotoBean> fuzzyTimeItems;

    ///  candidate data
    private Map<String, List<PhotoBean>> addressItems;
    /**
     * Keys read here are "exactMatch", "clusterMatch", "fuzzyMatch" and "notMatch".
     */
    private Map<String, List<PhotoBean>> timeItems;
    /**
     * Keys read here are "exactMatch" and "synonymMatch".
     */
    private Map<String, List<PhotoBean>> peopleItems;
    /**
     * Removed from candidates in pure semantic mode and from the POI fallback results in
     * exactMatchFilter.
     */
    private List<PhotoBean> notClipRecallItems;
    /**
     * Candidates are intersected with these when the tag restriction is set or the query is not
     * semantic.
     */
    private List<PhotoBean> tagItems;

    public ImageAttributeFilter(MultimodalQueryContext multimodalQueryContext,
        RescoreContext rescoreContext, boolean isNeedFuzzyTime,
        List<PhotoBean> notClipRecallItems, List<PhotoBean> tagItems,
        Map<String, List<PhotoBean>> peopleItems, Map<String, List<PhotoBean>> addressItems,
        Map<String, List<PhotoBean>> timeItems) {
        super(rescoreContext);
        this.isNeedFuzzyTime = isNeedFuzzyTime;
        this.multimodalQueryContext = multimodalQueryContext;
        this.timeRestricted = multimodalQueryContext.isTimeRestricted();
        this.addressRestricted = multimodalQueryContext.isAddressRestricted();
        this.tagRestricted = multimodalQueryContext.isTagRestricted();
        this.isPoiRestricted = multimodalQueryContext.isPoiRestricted();

        this.appellationRestricted = multimodalQueryContext.isAppellationRestricted();
        this.isCommonAppellation = multimodalQueryContext.getPeopleEntity().isCommonAppellation();
        this.addressEntity = multimodalQueryContext.getAddressEntity();
        this.isSemanticSimilarity = multimodalQueryContext.isSemanticSimilarity();
        this.isFuzzyNonSimilarity = multimodalQueryContext.isFuzzyNonSimilarity();
        this.isSemanticQuery = multimodalQueryContext.isSemanticQuery();
        this.isOnlyPoiRestricted = multimodalQueryContext.isOnlyPoiRestricted();

        this.fuzzyAddressItems = new ArrayList<>();
        this.fuzzyTimeItems = new ArrayList<>();

        // Null arguments become empty collections, so later containsKey, retainAll and forEach
        // calls need no null checks; addressItems is keyed by address level ("poi" to
        // "local_country_name") plus "notMatch".
        this.addressItems = addressItems == null ? new HashMap<>() : addressItems;
        this.timeItems = timeItems == null ? new HashMap<>() : timeItems;
        this.peopleItems = peopleItems == null ? new HashMap<>() : peopleItems;
        this.notClipRecallItems = notClipRecallItems == null ? new ArrayList<>() : notClipRecallItems;
        this.tagItems = tagItems == null ? new ArrayList<>() : tagItems;
    }

    /**
     * Returns a new list and leaves the input list unchanged. An appellation query with no exact
     * or synonym person match returns an empty list at once; otherwise the steps run as person
     * filter, mode-dependent pruning, exact attribute match, fuzzy append, then removal of
     * synonym-only person matches.
     */
    @Override
    public List<PhotoBean> doFilter(List<PhotoBean> data) {
        DSLog.it(TAG, "all frames:%s (not-clip:%s). Restricted, time:%s, address:%s(POI:%s), " +
                "appellation:%s(isCommon:%s), similarity:%s, isFuzzyNonSimilarity:%s",
            data.size(), notClipRecallItems.size(), timeRestricted, addressRestricted,
            isPoiRestricted, appellationRestricted, isCommonAppellation, isSemanticSimilarity,
            isFuzzyNonSimilarity);

        List<PhotoBean> candidates = new ArrayList<>(data);
        List<PhotoBean> exactPeople = Collections.emptyList();
        // Appellation, before all, person is important.
        if (appellationRestricted) {
            // computeIfAbsent hands back the list stored in the map, so the addAll below also adds
            // the synonym matches to the caller's "exactMatch" entry.
            exactPeople = peopleItems.computeIfAbsent("exactMatch", s -> new ArrayList<>());
            // An absent key is stored as an immutable empty list; the lookup at the end of
            // doFilter then finds it and only reads from it.
            List<PhotoBean> synonymMatch = peopleItems.computeIfAbsent("synonymMatch",
                (s) -> Collections.emptyList());
            exactPeople.addAll(synonymMatch);

            if (exactPeople.isEmpty()) {
                DSLog.it(TAG, "Relation Filter: appellationRestricted:%s, but exactPeople size:%s",
                    appellationRestricted, exactPeople.size());
                return exactPeople;
            }

            // retainAll keeps candidate order, so the input ranking survives.
            candidates.retainAll(exactPeople);
            DSLog.it(TAG, "Relation Filter: relationship size:%s, remaining:%s",
                exactPeople.size(), candidates.size());
        }

        if (!isSemanticSimilarity) {
            candidates = getTimeSpaceCandidates(candidates);
        } else if (isFuzzyNonSimilarity && !addressItems.isEmpty() && addressItems.containsKey("poi")) {
            // A fuzzy query whose address has a POI bucket is handled as non-similarity; only the
            // context flag changes, so isSemanticSimilarity still holds its constructor value and
            // exactMatchFilter runs in similarity mode.
            multimodalQueryContext.setSemanticSimilarity(false);
            DSLog.it(TAG, "fuzzy-similarity -> non-similarity");
            candidates = getTimeSpaceCandidates(candidates);
        } else if (!isSemanticQuery) {
            // Similarity mode without a semantic query: time/space pruning plus a tag
            // intersection.
            DSLog.it(TAG, "not semantic query");
            candidates = getTimeSpaceCandidates(candidates);
            candidates.retainAll(tagItems);
        } else {
            // List.remove drops only the first occurrence of each not-recalled photo.
            notClipRecallItems.forEach(candidates::remove);
            DSLog.it(TAG,"Clip Filter: notClipRecall size:%s, remaining:%s",
                notClipRecallItems.size(), candidates.size());
        }

        // The tag restriction inside exactMatchFilter may narrow candidates in place.
        List<PhotoBean> exactMatchItems = exactMatchFilter(candidates, isSemanticSimilarity);

        // Hit fuzzy
        if (isSemanticSimilarity && exactPeople.isEmpty() && (timeRestricted || addressRestricted)) {
            // exactPeople is empty here only without an appellation restriction, because an empty
            // person match already returned.
            List<PhotoBean> fuzzyItems = new ArrayList<>();
            if (timeRestricted & !addressRestricted) {
                fuzzyItems.addAll(fuzzyTimeItems);
            } else if (addressRestricted) {
                fuzzyItems.addAll(fuzzyAddressItems);
            }

            if (!fuzzyItems.isEmpty()) {
                // removeAll then addAll moves fuzzy photos to the end without duplicates: [A,B,C]
                // with fuzzy [B,D] becomes [A,C,B,D].
                exactMatchItems.removeAll(fuzzyItems);
                exactMatchItems.addAll(fuzzyItems);
                DSLog.it(TAG, "add fuzzyItems: fuzzyItems size:%s, total size: %s",
                    fuzzyItems.size(), exactMatchItems.size());
            }
        }

        // Appellation, after all.
        if (appellationRestricted) {
            // Finds the list stored at the start of doFilter, so this default is not used.
            List<PhotoBean> synonymMatch = peopleItems.computeIfAbsent("synonymMatch",
                s -> new ArrayList<>());
            // Prefers exact appellation matches: results [A,B,C] with synonym matches [B] give
            // [A,C]; if every result is a synonym match, the full list is returned instead.
            List<PhotoBean> remaining = new ArrayList<>(exactMatchItems);
            synonymMatch.forEach(remaining::remove);
            if (!remaining.isEmpty()) {
                DSLog.it(TAG, "Exact-Appellation Filter: remove synonym-appellation, " +
                    "remaining: %s", remaining.size());
                return remaining;
            }
        }

        return exactMatchItems;
    }

    /**
     * Drops the photos under the "notMatch" key of the time and/or address map, depending on which
     * restrictions are set; a missing key drops nothing, and with neither restriction a copy of
     * the input is returned.
     */
    private List<PhotoBean> getTimeSpaceCandidates(List<PhotoBean> candidates) {
        List<PhotoBean> data = new ArrayList<>(candidates);
        List<PhotoBean> notMatchAddress;
        if (addressItems.containsKey("notMatch")) {
            notMatchAddress = addressItems.get("notMatch");
        } else {
            notMatchAddress = new ArrayList<>();
        }
        List<PhotoBean> notMatchTime;
        if (timeItems.containsKey("notMatch")) {
            notMatchTime = timeItems.get("notMatch");
        } else {
            notMatchTime = new ArrayList<>();
        }

        if (timeRestricted && addressRestricted) {
            List<PhotoBean> timeMatch = new ArrayList<>(data);
            timeMatch.removeAll(notMatchTime);

            List<PhotoBean> addressMatch = new ArrayList<>(data);
            addressMatch.removeAll(notMatchAddress);

            // Union of both matches: time matches that are not address matches come first, then
            // all address matches. Example: data [A,B,C,D], notMatchTime [C,D], notMatchAddress
            // [A,D] give timeMatch [A,B], addressMatch [B,C] and result [A,B,C].
            data = new ArrayList<>(timeMatch);
            data.removeAll(addressMatch);
            data.addAll(addressMatch);

            DSLog.it(TAG, "nluTime size:%s, nluAddress size:%s, time-space size:%s",
                timeMatch.size(), addressMatch.size(), data.size());
        } else if (timeRestricted) {
            data = new ArrayList<>(data);
            data.removeAll(notMatchTime);
            DSLog.it(TAG, "notNluTime size:%s, nluTime size:%s", notMatchTime.size(), data.size());
        } else if (addressRestricted) {
            data = new ArrayList<>(data);
            data.removeAll(notMatchAddress);
            DSLog.it(TAG, "notNluAddress size:%s, nluAddress size:%s", notMatchAddress.size(), data.size());
        }
        return data;
    }

    /**
     * Intersects the candidates with the exact time and/or address buckets for whichever
     * restrictions are set; with neither, it returns semanticItems after the tag filter. Most
     * results follow the bucket's order, because retainAll is called on the bucket list.
     */
    private List<PhotoBean> exactMatchFilter(List<PhotoBean> semanticItems,
        boolean isSemanticSimilarity) {
        // Narrows the caller's list in place.
        if (tagRestricted) {
            semanticItems.retainAll(tagItems);
        }

        // Bucket at the finest allowed address level, POI included.
        List<PhotoBean> exactNluAddress = getExactAddressMatchImg(false);
        List<PhotoBean> exactNluTime = getExactTimeMatchImg(isSemanticSimilarity);
        if (timeRestricted && !addressRestricted) {
            exactNluTime.retainAll(semanticItems);
            DSLog.it(TAG, "Time Filter: exactNluTime remaining:%s", exactNluTime.size());
            return exactNluTime;
        } else if (!timeRestricted && addressRestricted) {
            exactNluAddress.retainAll(semanticItems);
            // A POI query with no POI-level hit falls back: a query naming only a POI keeps every
            // semantic candidate and flags it as fuzzy POI recall; otherwise the finest allowed
            // non-POI level is used.
            if (exactNluAddress.isEmpty() && isPoiRestricted) {
                if (isOnlyPoiRestricted) {
                    DSLog.it(TAG, "Address Filter: POI-matched:0, only poi, use semantic:%s",
                        semanticItems.size());
                    semanticItems.forEach(imageMeta -> imageMeta.setFuzzyPoiSemanticRecall(true));
                    return semanticItems;
                }

                List<PhotoBean> nonPoiMatch = getExactAddressMatchImg(true);
                nonPoiMatch.retainAll(semanticItems);
                DSLog.it(TAG, "Address Filter: POI-matched:0, use not-poi:%s", nonPoiMatch.size());
                return nonPoiMatch;
            }
            DSLog.it(TAG, "Address Filter: exactNluAddress remaining:%s", exactNluAddress.size());
            return exactNluAddress;
        } else if (timeRestricted && addressRestricted) {
            // Keeps photos that match time, address and the candidate list at once.
            List<PhotoBean> exactSpaceTime = new ArrayList<>(exactNluTime);
            exactSpaceTime.retainAll(exactNluAddress);
            exactSpaceTime.retainAll(semanticItems);
            // Same POI fallback as the address-only case, but time must still match and not-clip
            // photos are removed; in fuzzy non-similarity mode the context's similarity flag is
            // set back on.
            if (exactSpaceTime.isEmpty() && isPoiRestricted) {
                if (isOnlyPoiRestricted) {
                    List<PhotoBean> exactRetainTime = new ArrayList<>(exactNluTime);
                    exactRetainTime.retainAll(semanticItems);
                    notClipRecallItems.forEach(exactRetainTime::remove);
                    DSLog.it(TAG, "Time-Space Filter: POI-matched:0, use time-semantic:%s",
                        exactRetainTime.size());
                    if (isFuzzyNonSimilarity) {
                        multimodalQueryContext.setSemanticSimilarity(true);
                    }
                    exactRetainTime.forEach(imageMeta -> imageMeta.setFuzzyPoiSemanticRecall(true));
                    return exactRetainTime;
                }

                List<PhotoBean> nonPoiMatch = getExactAddressMatchImg(true);
                List<PhotoBean> recallSpaceTime = new ArrayList<>(exactNluTime);
                recallSpaceTime.retainAll(nonPoiMatch);
                recallSpaceTime.retainAll(semanticItems);
                notClipRecallItems.forEach(recallSpaceTime::remove);
                DSLog.it(TAG, "Time-Space Filter: POI-matched:0, use not-poi:%s", recallSpaceTime.size());
                if (isFuzzyNonSimilarity) {
                    multimodalQueryContext.setSemanticSimilarity(true);
                }
                return recallSpaceTime;
            }
            DSLog.it(TAG, "Time-Space Filter: exactSpaceTime remaining:%s (address:%s, " +
                "time:%s)", exactSpaceTime.size(), exactNluAddress.size(), exactNluTime.size());
            return exactSpaceTime;
        }
        // Reached only when neither time nor address is restricted.
        return semanticItems;
    }

    /**
     * Walks from poi to country and picks the first level present in addressItems whose rank is at
     * most the fuzzy rank or equals the query's finest level. Example: fuzzy type local_locality
     * (2), query with POI and locality (min 0), keys poi and local_locality: getNonPoi false picks
     * poi; getNonPoi true skips poi, finds no sub-locality key and picks local_locality since 2 <=
     * 2. No qualifying level gives an empty list.
     */
    private List<PhotoBean> getExactAddressMatchImg(boolean getNonPoi) {
        String level = "";
        Hyperparameter hyperparameter = Hyperparameter.getInstance();
        String fuzzyType = hyperparameter.getFuzzyAddressType();

        // 严格地址
        int fuzzyMatchNum = addressTypeToNum(fuzzyType);
        // Integer.MAX_VALUE when the query names no level, so the equality test never matches.
        int minMatchNum = getMinAddressType(addressEntity);

        if (addressItems.isEmpty()) {
            return new ArrayList<>();
        }

        if (!getNonPoi && addressItems.containsKey("poi") &&
            (addressTypeToNum("poi") <= fuzzyMatchNum || addressTypeToNum("poi") == minMatchNum)) {
            level = "poi";
        } else if (addressItems.containsKey("local_sub_locality") &&
            (addressTypeToNum("local_sub_locality") <= fuzzyMatchNum
                || addressTypeToNum("local_sub_locality") == minMatchNum)) {
            level = "local_sub_locality";
        } else if (addressItems.containsKey("local_locality") &&
            (addressTypeToNum("local_locality") <= fuzzyMatchNum
                || addressTypeToNum("local_locality") == minMatchNum)) {
            level = "local_locality";
        } else if (addressItems.containsKey("local_admin_area") &&
            (addressTypeToNum("local_admin_area") <= fuzzyMatchNum
                || addressTypeToNum("local_admin_area") == minMatchNum)) {
            level = "local_admin_area";
        } else if (addressItems.containsKey("local_country_name") &&
            (addressTypeToNum("local_country_name") <= fuzzyMatchNum
                || addressTypeToNum("local_country_name") == minMatchNum)) {
            level = "local_country_name";
        } else {
            return new ArrayList<>();
        }

        DSLog.it(TAG, "addressItems keys:%s, match type:%s, fuzzyMatchNum:%s, " +
            "minMatchNum:%s", addressItems.keySet().toString(), level, fuzzyMatchNum, minMatchNum);
        return TextUtils.isEmpty(level) ? new ArrayList<>() : addressItems.get(level);
    }

    /**
     * Always includes "exactMatch"; adds "clusterMatch" only in similarity mode and "fuzzyMatch"
     * only when fuzzy time is also enabled. Returns a new list the caller may narrow freely; a
     * photo in several buckets appears once per bucket.
     */
    private List<PhotoBean> getExactTimeMatchImg(boolean isSemanticSimilarity) {
        if (timeItems.isEmpty()) {
            return new ArrayList<>();
        }
        List<PhotoBean> exactNluTime = new ArrayList<>();
        if (timeItems.containsKey("exactMatch")) {
            exactNluTime.addAll(Objects.requireNonNull(timeItems.get("exactMatch")));
        }
        if (isSemanticSimilarity && timeItems.containsKey("clusterMatch")) {
            exactNluTime.addAll(Objects.requireNonNull(timeItems.get("clusterMatch")));
        }

        boolean isFuzzyTime = false;
        if (isSemanticSimilarity && timeItems.containsKey("fuzzyMatch") && isNeedFuzzyTime) {
            exactNluTime.addAll(Objects.requireNonNull(timeItems.get("fuzzyMatch")));
            isFuzzyTime = true;
        }
        DSLog.it(TAG, "fuzzyTime:%s, timeItems keys:%s", isFuzzyTime,
            timeItems.keySet().toString());

        return exactNluTime;
    }

    /**
     * Rank of the finest address field the entity fills in: only locality and country set gives 2,
     * nothing set gives Integer.MAX_VALUE.
     */
    public int getMinAddressType(AddressEntity addressEntity) {
        Set<String> loactionLevel = new HashSet<>();
        if (!TextUtils.isEmpty(addressEntity.getNluPoi())) {
            loactionLevel.add("poi");
        }
        if (!TextUtils.isEmpty(addressEntity.getSubLocality())) {
            loactionLevel.add("local_sub_locality");
        }
        if (!TextUtils.isEmpty(addressEntity.getLocality())) {
            loactionLevel.add("local_locality");
        }
        if (!TextUtils.isEmpty(addressEntity.getAdminArea())) {
            loactionLevel.add("local_admin_area");
        }
        if (!TextUtils.isEmpty(addressEntity.getCountry())) {
            loactionLevel.add("local_country_name");
        }
        int minNum = Integer.MAX_VALUE;
        for (String type : loactionLevel) {
            // poi:0 < subLocality:1 < locality:2 < adminArea:3 < country:4
            minNum = Math.min(minNum, addressTypeToNum(type));
        }
        return minNum;
    }

    /**
     * Unknown strings map to Integer.MAX_VALUE, coarser than any real level; a null argument
     * throws NullPointerException, as switch on a String does.
     */
    public int addressTypeToNum(String addressType) {
        switch (addressType) {
            // poi:0 < subLocality:1 < locality:2 < adminArea:3 < country:4
            case "poi":
                return 0;
            case "local_sub_locality":
                return 1;
            case "local_locality":
                return 2;
            case "local_admin_area":
                return 3;
            case "local_country_name":
                return 4;
            default:
                return Integer.MAX_VALUE;
        }
    }
}
