/*
 * Enriches a cloud query-understanding result with entity mappings taken from the user's personal
 * profile. execute gathers the people to look up: the device owner when the preprocessed query
 * contains a first-person phrase, and each recognised person with a nickname. It serialises them
 * as JSON and sends them through PortraitRequest. getResults turns the returned answers into
 * EntityMapping entries that are stored on the same result object. Whenever the input result
 * exists it is returned, with or without mappings, so a profile failure does not discard the cloud
 * result.
 */
package com.hihonor.searchservice.server.engine.search.queryu;

import com.hihonor.searchservice.basic.server.framework.taskflow.TaskCancelToken;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskStep;
import com.hihonor.searchservice.common.queryu.EntityMapping;
import com.hihonor.searchservice.common.queryu.QueryUnderstandResult;
import com.hihonor.searchservice.common.util.JsonUtil;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.engine.search.queryu.profile.PortraitRequest;
import com.hihonor.searchservice.server.engine.search.queryu.profile.ProfileEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PersonalProfileRequest extends TaskStep<QueryUnderstandResult> {
    /**
     * the output name of personal profile QueryUnderstandResult.
     */
    public static final String OUTPUT_NAME = "PersonalProfile";

    private static final String TAG = "PersonalProfileRequest";
    private final String inputName;

    /**
     * This predicate is used both for outgoing queries and for recognising name answers, since
     * getResults maps only answers whose predicate matches it.
     */
    private static final String PEOPLE_NAME = "姓名";
    /**
     * Phrases that mark a query as being about the device owner. A plain substring match is used,
     * so any query containing "我的" qualifies.
     */
    private static final List<String> MY_NAME = Arrays.asList("我的", "我和", "我是", "机主");

    public PersonalProfileRequest(String inputName) {
        super("PersonalProfileRequest", OUTPUT_NAME);
        this.inputName = inputName;
    }

    @Override
    @SuppressWarnings("CPD-START")
    protected QueryUnderstandResult execute(TaskContext context, TaskCancelToken cancelToken) {
        // The input name is RequestCloudResults.OUTPUT_NAME in the shown flow, and a missing input
        // makes this step output null.
        QueryUnderstandResult result = getInput(inputName);
        if (result == null) {
            DSLog.et(TAG, "result is null");
            return null;
        }
        try {
            String query = result.getPreprocessedQuery();
            List<ProfileEntity> entities  = new ArrayList<>();
            // Detection uses the preprocessed query, while mapping offsets are later computed
            // against the original query.
            if (!TextUtils.isEmpty(query) && MY_NAME.stream().anyMatch(query::contains)) {
                DSLog.it(TAG, "contains owner");
                entities.add(new ProfileEntity(new ProfileEntity.Query("我", PEOPLE_NAME)));
            }

            if (result.getEntities() != null
                    && result.getEntities().getPeople() != null
                    && result.getEntities().getPeople().getElements() != null
                    && !result.getEntities().getPeople().getElements().isEmpty()) {
                result.getEntities().getPeople().getElements().forEach(people -> {
                    if (people != null && !TextUtils.isEmpty(people.getNickname())) {
                        entities.add(new ProfileEntity(
                                new ProfileEntity.Query(people.getNickname(), PEOPLE_NAME)));
                    }
                });
            }

            // With nothing to look up, no remote call is made and the result passes on unchanged.
            if (entities.isEmpty()) {
                DSLog.et(TAG, "empty people");
                return result;
            }
            String request = JsonUtil.beanToJson(entities);
            List<ProfileEntity> profileEntities = PortraitRequest.request(request);
            Set<EntityMapping> mappings = new HashSet<>();
            // setEntityMappings is called only when the profile service returned entities, so an
            // empty reply leaves the result's mappings as they were.
            if (!profileEntities.isEmpty()) {
                DSLog.it(TAG, "personal profile entities size: " + profileEntities.size());
                getResults(profileEntities, mappings, result.getOriginalQuery());
                result.setEntityMappings(new ArrayList<>(mappings));
            }
        } catch (RuntimeException rex) {
            DSLog.et(TAG, "request failed", rex.getMessage());
        }
        return result;
    }

    /**
     * Each usable profile yields one mapping per distinct answer subject, resolving it to that
     * answer's object, plus one aggregate mapping from the queried subject to all answer objects.
     * For example, subject "我" with answers (A, x) and (A, y) gives A→x, since the second A is
     * already seen, and then 我→[x, y]. Offsets cover the first occurrence of the queried subject
     * in the original query. If the subject is absent, indexOf gives -1, so the start is -1 and
     * the end is the length minus one.
     */
    @SuppressWarnings("CPD-END")
    private static void getResults(List<ProfileEntity> profileEntities,
                                   Set<EntityMapping> mappings, String original) {
        profileEntities.forEach(profile -> {
            if (profile == null || profile.getQuery() == null
                    || TextUtils.isEmpty(profile.getQuery().getSubject())
                    || TextUtils.isEmpty(profile.getQuery().getPredicate())
                    || profile.getAnswer() == null
                    || profile.getAnswer().isEmpty()) {
                return;
            }

            String subject = profile.getQuery().getSubject();
            EntityMapping.Type type = null;
            // Only name predicates get a type. With any other predicate, finalType stays null,
            // every answer is skipped below and that profile adds nothing.
            if (PEOPLE_NAME.equalsIgnoreCase(profile.getQuery().getPredicate())) {
                type = EntityMapping.Type.PEOPLE;
            }
            List<ProfileEntity.Answer> answers = profile.getAnswer();
            Set<String> values = new HashSet<>();
            // Seeding values with the queried subject prevents a mapping from the subject to
            // itself when an answer's subject equals it. Later answers with an already-seen
            // subject only add their object to items.
            values.add(subject);
            Set<String> items = new HashSet<>();
            // An effectively final copy is needed because the lambdas below capture it.
            EntityMapping.Type finalType = type;
            answers.forEach(answer -> {
                if (finalType == null || answer == null
                        || TextUtils.isEmpty(answer.getSubject())
                        || TextUtils.isEmpty(answer.getObject())) {
                    return;
                }
                items.add(answer.getObject());
                if (!values.contains(answer.getSubject())) {
                    values.add(answer.getSubject());
                    mappings.add(EntityMapping.of(builder -> builder
                            .startOffset(original.indexOf(subject))
                            .endOffset(original.indexOf(subject) + subject.length())
                            .original(answer.getSubject())
                            .resolves(answer.getObject())
                            .type(finalType)));
                }
            });

            // The aggregate mapping is added only if at least one valid answer contributed an
            // object.
            if (!items.isEmpty()) {
                mappings.add(EntityMapping.of(builder -> builder
                        .startOffset(original.indexOf(subject))
                        .endOffset(original.indexOf(subject) + subject.length())
                        .original(subject)
                        .resolves(new ArrayList<>(items))
                        .type(finalType)));
            }
        });
    }
}
