/*
 * Builds a PeopleEntity describing who a gallery search query is about: names, relations, tag ids,
 * a people count and an and/or flag. As a task-flow step, execute loads NLU params, optional
 * semantic info and the processed query text into instance fields, reading each from the task
 * context first and from step inputs otherwise. It then takes one of three routes: getEntity for
 * semantic info, parseEntity when parseWho is set and no certificate tags exist, or an empty
 * default entity. Text parsing matches gallery relations and names in the query and merges in NLU
 * names. It then resolves tag ids through synonyms, drops entries that got none, and estimates the
 * people count with extPeopleNum, which reads the same instance fields that execute filled.
 */
package com.hihonor.searchservice.server.engine.common.pipeline.queryu;

import android.content.Context;

import com.hihonor.searchservice.basic.server.controller.cloudsync.config.SynonymConfig;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.PeopleEntity;
import com.hihonor.searchservice.basic.server.engine.search.data.entity.TagEntity;
import com.hihonor.searchservice.basic.server.engine.search.nlu.GalleryIntentionResult;
import com.hihonor.searchservice.basic.server.engine.search.nlu.NameEntity;
import com.hihonor.searchservice.basic.server.engine.search.queryu.textparser.PeopleNumParser;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskCancelToken;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskStep;
import com.hihonor.searchservice.common.util.ConvertDataUtil;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.engine.common.pipeline.queryprocess.entity.EntityHelperInstance;
import com.hihonor.searchservice.tools.EnvUtil;
import com.hihonor.smartsearch.dev.querydsl.info.MultiSemanticInfo;
import com.hihonor.smartsearch.search.query.QueryParseContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExtractPeopleEntity extends TaskStep<PeopleEntity> implements IExtractEntity<PeopleEntity> {
    private static final String TAG = "ExtractPeopleEntity";

    /**
     * Key under which the result is both returned as step output and stored as a task-context
     * variable.
     */
    public static final String OUTPUT_KEY = "peopleEntity";

    /**
     * Placeholder written over every occurrence of a matched gallery name in extractAppellation's
     * working copy of the query.
     */
    private static final String PEOPLE_NAME_WORD = "人名";

    /**
     * Placeholder for matched relations; judgePeopleQuery writes the same literal over every
     * counted person word before parsing.
     */
    private static final String APPELATION_WORD = "称谓";

    private static final String COMMA = ",";

    /**
     * Removed from every synonym list in getSynResult, so they never join another appellation's
     * tag-id lookup and cannot raise containsSynAppellation on their own.
     */
    private static final List<String> ONE_TO_MANY_RELATION_LIST = Arrays.asList("爱人", "恋人");

    /**
     * Gender words counted as extra people when they remain in the text after names, relations and
     * NLU names are stripped.
     */
    private static final List<String> MALE_NAME_LIST = Arrays.asList("男孩", "男人", "男的", "男性", "男子", "男主", "伯", "侄",
            "丈夫", "男友");

    private static final List<String> FEMALE_NAME_LIST = Arrays.asList("女孩", "女人", "女的", "女性", "女主", "儿媳", "妻子", "女友");

    /**
     * Generic person words; "我" counts only through MY_PATTERN, the others only when the text has
     * neither 女朋友 nor 男朋友.
     */
    private static final List<String> PEOPLE_NAME_LIST = Arrays.asList("宝宝", "宝贝", "我", "朋友", "孩子");

    // "我" on its own, not as the start of a relative's appellation such as "我妈"
    private static final Pattern MY_PATTERN =
            Pattern.compile(
                    "我(?!(大|二|三|四|五|六|七|八|九|十|老|小|表|爸|妈|儿|女|叔|阿姨|大姨|姨|爷|奶|姥|爹|娘|弟|哥|兄弟|姐|妹|姑|侄|丈夫|老公|老婆|男|外婆|外公|母亲|"
                            + "父亲|岳母|岳父|婆|舅|伯|婶|外甥|妻子|朋友))");

    /**
     * Used only to pass through to the tag-id lookup.
     */
    private final QueryParseContext queryParseContext;

    private final String nluParamsKey;

    private final String processedTextKey;

    private final String semanticInfoKey;

    /**
     * When false and no semantic info was loaded, execute returns an empty entity without parsing
     * the text.
     */
    private final boolean parseWho;

    /**
     * These three fields are loaded by execute; when the matching key is empty the field keeps
     * whatever it held before, null on a fresh instance.
     */
    private GalleryIntentionResult.Params nluParams;

    private MultiSemanticInfo semanticInfo;

    private String processedText;

    /**
     * Only ever ORed to true in getTagIds when an appellation had synonyms; nothing in this class
     * resets it.
     */
    private boolean containsSynAppellation = false;

    public ExtractPeopleEntity(String nluParamsKey, String processedTextKey, boolean parseWho,
            QueryParseContext queryParseContext) {
        super(TAG, OUTPUT_KEY);
        this.nluParamsKey = nluParamsKey;
        this.processedTextKey = processedTextKey;
        this.queryParseContext = queryParseContext;
        // An empty semantic-info key means execute never loads semantic info, so getEntity is not
        // reached through execute with this constructor.
        this.semanticInfoKey = "";
        this.parseWho = parseWho;
    }

    public ExtractPeopleEntity(String nluParamsKey, String processedTextKey, String semanticInfoKey, boolean parseWho,
            QueryParseContext queryParseContext) {
        super(TAG, OUTPUT_KEY);
        this.nluParamsKey = nluParamsKey;
        this.processedTextKey = processedTextKey;
        this.queryParseContext = queryParseContext;
        this.semanticInfoKey = semanticInfoKey;
        this.parseWho = parseWho;
    }

    @Override
    protected PeopleEntity execute(TaskContext taskContext, TaskCancelToken taskCancelToken) {
        TagEntity tagEntity;
        // For every key read below, a task-context variable takes priority over the step input of
        // the same name.
        if (!TextUtils.isEmpty(this.nluParamsKey)) {
            this.nluParams = taskContext.containsVar(this.nluParamsKey) ? (GalleryIntentionResult.Params) taskContext.getVar(this.nluParamsKey) : (GalleryIntentionResult.Params) getInput(this.nluParamsKey);
        }
        if (!TextUtils.isEmpty(this.semanticInfoKey)) {
            this.semanticInfo = taskContext.containsVar(this.semanticInfoKey) ? (MultiSemanticInfo) taskContext.getVar(this.semanticInfoKey) : (MultiSemanticInfo) getInput(this.semanticInfoKey);
        }
        PeopleEntity peopleEntity;
        // Semantic info wins over text parsing even when parseWho is set; processedText is not
        // loaded on this route, so extPeopleNum inside getEntity sees whatever the field already
        // holds.
        if (this.semanticInfo != null) {
            peopleEntity = getEntity(this.semanticInfo);
        } else if (this.parseWho) {
            if (!TextUtils.isEmpty(this.processedTextKey)) {
                this.processedText = taskContext.containsVar(this.processedTextKey) ? (String) taskContext.getVar(this.processedTextKey) : (String) getInput(this.processedTextKey);
            }
            tagEntity = taskContext.containsVar("tagEntity") ? (TagEntity) taskContext.getVar("tagEntity") : (TagEntity) getInput("tagEntity");
            // A query with certificate tags gets an empty people entity instead of text parsing.
            if (tagEntity != null
                    && tagEntity.getCertificateTags() != null
                    && !tagEntity.getCertificateTags().isEmpty()) {
                peopleEntity = new PeopleEntity.Builder().build();
                DSLog.it(TAG, "certificateQuery, use default peopleEntity.");
            } else {
                peopleEntity = parseEntity(this.nluParams);
            }
        } else {
            peopleEntity = new PeopleEntity.Builder().build();
        }
        // Stored in the context as well as returned, under the same key.
        taskContext.putVar(OUTPUT_KEY, peopleEntity);
        return peopleEntity;
    }

    public PeopleEntity getEntity(MultiSemanticInfo semanticInfo) {
        PeopleEntity peopleEntity = new PeopleEntity.Builder().build();
        List<MultiSemanticInfo.Who> list;
        // The and-who list is preferred; the plain who list is used only when and-who is null or
        // empty, and isAndWho records which one was taken.
        boolean isAndWho = (
                semanticInfo.getAndWho() != null && !semanticInfo.getAndWho().isEmpty());
        if (isAndWho) {
            list = semanticInfo.getAndWho();
        } else {
            list = semanticInfo.getWho();
        }
        if (list != null && !list.isEmpty()) {
            List names = new ArrayList();
            List relations = new ArrayList();
            List tagIds = new ArrayList();
            // Copied into sets so retainAll below tests membership against them.
            Set galleryRelationSet = new HashSet(EntityHelperInstance.getInstance().getGalleryRelation());
            Set galleryNameSet = new HashSet(EntityHelperInstance.getInstance().getGalleryPeopleNames());
            list.forEach(
                    (who) -> {
                        if (who != null) {
                            if (!TextUtils.isEmpty(who.getPeopleName())
                                    && !PeopleEntity.COMMON_APPELLATION.contains(who.getPeopleName())) {
                                String peopleName = who.getPeopleName();
                                // A comma-separated value expands into several entries, e.g. "A,B"
                                // adds A and B.
                                if (!TextUtils.isEmpty(peopleName) && peopleName.contains(",")) {
                                    names.addAll(Arrays.asList(peopleName.split(",")));
                                } else if (!TextUtils.isEmpty(peopleName)) {
                                    names.add(peopleName);
                                }
                                // Filters the whole accumulated list, not only this who's entries,
                                // so any name absent from the gallery name list is dropped.
                                names.retainAll(galleryNameSet);
                            }
                            if (!TextUtils.isEmpty(who.getRelationship()) && !PeopleEntity.COMMON_APPELLATION.contains(who.getRelationship())) {
                                String relationship = who.getRelationship();
                                if (!TextUtils.isEmpty(relationship) && relationship.contains(",")) {
                                    relations.addAll(Arrays.asList(relationship.split(",")));
                                } else if (!TextUtils.isEmpty(relationship)) {
                                    relations.add(relationship);
                                }
                                relations.retainAll(galleryRelationSet);
                            }
                            // Tag ids are taken from every non-null who without the gallery
                            // filter, so tagIds can hold entries whose names or relations were
                            // dropped.
                            tagIds.add(who.getTagId());
                        }
                    });

            int peopleNum;
            boolean isExplicitNum;
            // With no processed text the map is empty and computeIfAbsent supplies 0 for both
            // count and explicit flag.
            Map map = this.extPeopleNum(nluParams, relations, names);
            peopleNum = (Integer) map.computeIfAbsent("num", (key) -> {
                return 0;
            });
            isExplicitNum = (Integer) map.computeIfAbsent("explicit", (key) -> {
                return 0;
            }) != 0;
            peopleEntity = new PeopleEntity.Builder().names(names).relations(relations).tagIds(tagIds).isAndWho(isAndWho).peopleNum(peopleNum).isExplicitNum(isExplicitNum).build();
        }

        return peopleEntity;
    }

    @Override
    public PeopleEntity parseEntity(GalleryIntentionResult.Params nluParams) {
        // Defaults to AND; only an NLU relation operator containing "or" switches to OR.
        boolean isAndWho = true;
        List<String> nluNames = new ArrayList<>();
        if (nluParams != null) {
            isAndWho = nluParams.personRelOp == null || !nluParams.personRelOp.contains("or");
            nluNames = this.getNamesFromNlu(nluParams);
        }

        List<String> relations = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Gallery matches from the query text come first; NLU names not already found are appended
        // after them.
        this.extractAppellation(this.processedText, relations, names);
        // True only when one matched gallery name equals the whole processed text, i.e. the query
        // is just that name.
        boolean isGalleryPeople = !names.isEmpty() && names.contains(this.processedText);
        Set<String> nluNameSet = new HashSet<>(nluNames);
        AtomicBoolean isProfilePeople = new AtomicBoolean(false);
        // Raised when any non-empty NLU name was also found as a gallery name in the text.
        if (!names.isEmpty() && !nluNameSet.isEmpty()) {
            nluNameSet.forEach((nluName) -> {
                if (!TextUtils.isEmpty(nluName) && names.contains(nluName)) {
                    isProfilePeople.set(true);
                }
            });
        }

        // Drops NLU names already present as relations or names, so appending adds no duplicates;
        // e.g. NLU [A, C] with names [A] gives names [A, C].
        nluNames.removeAll(relations);
        nluNames.removeAll(names);
        names.addAll(nluNames);
        // Checked before tag-id pruning, so an entity is still built even if pruning later empties
        // both lists.
        if (!relations.isEmpty() || !names.isEmpty()) {
            Context context = EnvUtil.getInstance().getContext();
            List<String> tagIds = new ArrayList<>();
            // Without an Android context no tag ids are looked up and the lists are not pruned.
            if (context == null) {
                DSLog.et(TAG, "context is null, get tag id null.");
            } else {
                // Relations are resolved before names, so relation ids come first in tagIds; each
                // call removes entries that got no tag id, and those entries then stay in the text
                // extPeopleNum examines.
                this.getTagIds(tagIds, relations, context);
                this.getTagIds(tagIds, names, context);
            }

            Map map = this.extPeopleNum(nluParams, relations, names);
            int peopleNum = (Integer) map.computeIfAbsent("num", (key) -> {
                return 0;
            });
            boolean isExplicitNum = (Integer) map.computeIfAbsent("explicit", (key) -> {
                return 0;
            }) != 0;
            DSLog.it(
                    TAG, "relation:%s, name:%s, tagId:%s, num:%s, andWho:%s",
                    relations.size(), names.size(), tagIds.size(), peopleNum, isAndWho);
            return new PeopleEntity.Builder()
                    .relations(relations)
                    .names(names)
                    .peopleNum(peopleNum)
                    .isExplicitNum(isExplicitNum)
                    .isAndWho(isAndWho)
                    .tagIds(tagIds)
                    .isProfilePeople(isProfilePeople.get())
                    .galleryPeople(isGalleryPeople)
                    .isContainsSynAppellation(this.containsSynAppellation)
                    .build();
        } else {
            DSLog.it(TAG, "appellation is empty.");
            return new PeopleEntity.Builder().build();
        }
    }

    // Appellations without a matching tag id are removed from the given list
    private void getTagIds(
            List<String> tagIds, List<String> appellations, Context context) {
        // Unresolved appellations are collected here and removed only after the loop finishes.
        List noTagIds = new ArrayList();
        Iterator<String> iterator = appellations.iterator();

        // Each appellation is looked up together with its synonyms, the appellation itself last.
        while (iterator.hasNext()) {
            String appellation = iterator.next();
            List synResult = getSynResult(appellation);
            this.containsSynAppellation = this.containsSynAppellation || !synResult.isEmpty();
            synResult.add(appellation);
            DSLog.dt(TAG, "appellation contains:" + synResult.toString());
            String tagId = EntityHelperInstance.getInstance().extTagId(synResult, context, this.queryParseContext);
            if (!TextUtils.isEmpty(tagId)) {
                tagIds.add(tagId);
            } else {
                noTagIds.add(appellation);
            }
        }

        // removeAll also drops duplicate copies of an unresolved appellation, not just one.
        appellations.removeAll(noTagIds);
    }

    private static List<String> getSynResult(String query) {
        List<String> list = new ArrayList<>();

        // Looks up the latest synonym config by the exact query string; no entry yields an empty
        // list.
        String[] synList =
                SynonymConfig.getInstance().getLastConfig().get(query);
        if (synList != null) {
            list.addAll(Arrays.asList(synList));
        }

        list.removeAll(ONE_TO_MANY_RELATION_LIST);

        // A fresh ArrayList, so getTagIds may append the appellation to it.
        return list;
    }

    public void extractAppellation(String query, List<String> relations, List<String> names) {
        // An empty query leaves both lists untouched.
        if (TextUtils.isEmpty(query)) {
            DSLog.it(TAG, "query is null.");
            return;
        }

        // Every occurrence of a matched relation is overwritten, so a relation listed later that
        // occurs only inside an earlier match no longer matches; the gallery list order decides
        // which overlapping relation wins.
        for (String relation : EntityHelperInstance.getInstance().getGalleryRelation()) {
            if (query.contains(relation)) {
                query = query.replace(relation, APPELATION_WORD);
                relations.add(relation);
            }
        }

        for (String name : EntityHelperInstance.getInstance().getGalleryPeopleNames()) {
            // A name equal to an already recorded relation is taken even though its text was
            // replaced, so the same string can end up in both lists.
            if (query.contains(name) || relations.contains(name)) {
                query = query.replace(name, PEOPLE_NAME_WORD);
                names.add(name);
            }
        }
    }

    /**
     * Called only with non-null params; keeps NLU names in order, skipping null entries and empty
     * names, and keeps duplicates.
     */
    private List<String> getNamesFromNlu(GalleryIntentionResult.Params params) {
        List<NameEntity> names = params.name;
        List<String> nluNames = new ArrayList<>();

        if (names != null && !names.isEmpty()) {
            for (NameEntity nameEntity : names) {
                if (nameEntity != null && !TextUtils.isEmpty(nameEntity.getName())) {
                    nluNames.add(nameEntity.getName());
                }
            }
        }

        return nluNames;
    }

    private Map<String, Integer> extPeopleNum(
            GalleryIntentionResult.Params params, List<String> relations, List<String> names) {
        int explicitFlag = 0;
        // The empty map is read by callers as count 0, not explicit.
        if (TextUtils.isEmpty(this.processedText)) {
            DSLog.it(TAG, "processedText is null, skip extract peopleNum.");
            return new HashMap();
        } else {
            // Names and relations are removed from a copy so the generic and gender word checks
            // see only the rest of the query.
            String text = this.processedText;
            if (names != null) {
                for (String name : names) {
                    text = text.replace(name, "");
                }
            }

            if (relations != null) {
                for (String relation : relations) {
                    text = text.replace(relation, "");
                }
            }

            // peopleSet starts from names and is empty when names are empty, so a relations-only
            // query counts 0 unless the parser finds a number.
            Set<String> peopleSet = this.extPeopleAndGender(params, text, names);
            int peopleSize = peopleSet.size();
            // The parser runs on the full processed text, not the stripped copy.
            int peopleNum = this.judgePeopleQuery(this.processedText, peopleSet);
            // Worked cases: a parser total of 2 gives num 2 with explicit 1; a result of 0 with
            // two names plus 宝宝 in the text and no other matches gives num 3 with explicit 0; -1
            // gives num 0.
            if (peopleNum != -1) {
                if (peopleNum != 0) {
                    DSLog.it(TAG, "isAppellationQuery:true, lexNum:%s", peopleNum);
                    explicitFlag = 1;
                } else if ((relations == null || relations.isEmpty()) && (names == null || names.isEmpty())) {
                    peopleNum = 0;
                } else {
                    DSLog.it(TAG, "isAppellationQuery:true, peopleNum:%s", peopleSize);
                    peopleNum = peopleSize;
                }
            } else {
                peopleNum = 0;
            }

            Map<String, Integer> map = new HashMap();
            map.put("num", peopleNum);
            map.put("explicit", explicitFlag);
            return map;
        }
    }

    private Set<String> extPeopleAndGender(
            GalleryIntentionResult.Params params, String processedText, List<String> names) {
        // Needs at least one name and non-empty text; otherwise nothing is counted, gender words
        // included.
        if (names != null && !names.isEmpty() && !TextUtils.isEmpty(processedText)) {
            Set<String> peopleSet = new HashSet<>(names);
            Iterator<String> iterator = PEOPLE_NAME_LIST.iterator();

            while (iterator.hasNext()) {
                String peopleName = iterator.next();
                if ("我".equals(peopleName)) {
                    Matcher matcher = MY_PATTERN.matcher(processedText);
                    // find succeeds if any standalone 我 exists, even when other occurrences are
                    // followed by an excluded word.
                    if (matcher.find() && processedText.contains(peopleName)) {
                        peopleSet.add(peopleName);
                    }
                } else if (processedText.contains(peopleName) && (!processedText.contains("女朋友") && !processedText.contains("男朋友"))) {
                    peopleSet.add(peopleName);
                }
            }

            List<NameEntity> nluNames;
            if (params == null) {
                nluNames = Collections.emptyList();
            } else {
                nluNames = params.name;
            }

            if (nluNames != null && nluNames.size() > 0) {
                for (NameEntity name : nluNames) {
                    // Each NLU name is removed from the text before the gender scan, so gender
                    // words inside it are not added again.
                    processedText = processedText.replace(name.getName(), "");
                    // 父母 becomes two entries and so counts as two people.
                    if ("父母".equals(name.getName())) {
                        peopleSet.add("爸爸");
                        peopleSet.add("妈妈");
                    } else {
                        peopleSet.add(name.getName());
                    }
                }
            }

            // The set keeps each distinct word once, so repeated gender words add a single person.
            for (String s : MALE_NAME_LIST) {
                if (processedText.contains(s)) {
                    peopleSet.add(s);
                }
            }

            for (String s : FEMALE_NAME_LIST) {
                if (processedText.contains(s)) {
                    peopleSet.add(s);
                }
            }

            return peopleSet;
        } else {
            return Collections.emptySet();
        }
    }

    // Returns the summed explicit count, 0 for a non-numeric parse result, -1 when nothing was parsed
    private int judgePeopleQuery(String processedText, Set<String> peopleList) {

        // Each counted person word becomes the appellation placeholder, so the parser sees a
        // uniform word in its place.
        for (String people : peopleList) {
            processedText = processedText.replace(people, "称谓");
        }

        Map parserRes = PeopleNumParser.getInstance().parserQuery(processedText);
        DSLog.dt(TAG, "peopleNum parserRes:%s", JsonUtil.beanToJson(parserRes));
        int total = 0;
        if (parserRes.containsKey("num")) {
            for (String quantifier : (List<String>) parserRes.computeIfAbsent("num", (key) -> {
                return Collections.emptyList();
            })) {
                // Each quantifier contributes the first value of its quantifier entity; a value
                // that does not convert adds 0.
                total += ConvertDataUtil.convertToInteger(EntityHelperInstance.getInstance().getQuantifierEntity(quantifier).get(0), 0);
            }

            // A "num" key whose quantifiers sum to 0 falls through to -1, the same as an empty
            // result.
            if (total != 0) {
                return total;
            }
        } else if (!parserRes.isEmpty()) {
            return 0;
        }

        return -1;
    }
}
