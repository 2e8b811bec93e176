/*
 * Builds the people part of a multimodal search query. The constructor captures the query, NLU
 * params and processed text from the context. getEntities runs a one-step task that extracts a
 * single PeopleEntity; it is reached directly, or through parseEntities with no semantic info.
 * createQuery then hands the resulting list to the static createQueryByEntities, which builds one
 * of two layouts. For gallery search it joins tag-id, labeled-appellation and people-count clauses
 * as should clauses. Otherwise it joins each entity's tag-id or name/relation clause as a must
 * clause under the name peopleRecall.
 */
package com.hihonor.searchservice.server.engine.common.pipeline.queryprocess;

import com.hihonor.searchservice.basic.server.engine.search.data.entity.PeopleEntity;
import com.hihonor.searchservice.basic.server.engine.search.nlu.GalleryIntentionResult;
import com.hihonor.searchservice.basic.server.engine.search.queryu.MultimodalQueryContext;
import com.hihonor.searchservice.basic.server.framework.taskflow.Task;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.server.engine.common.pipeline.queryprocess.entity.EntityHelperInstance;
import com.hihonor.searchservice.server.engine.common.pipeline.queryu.ExtractPeopleEntity;
import com.hihonor.smartsearch.dev.querydsl.BoolQuery;
import com.hihonor.smartsearch.dev.querydsl.FieldValue;
import com.hihonor.smartsearch.dev.querydsl.MultimodalQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.RangeQuery;
import com.hihonor.smartsearch.dev.querydsl.info.MultiSemanticInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sub phase that builds the people ("who") part of a multimodal query
 */
public class WhoSubPhase extends CreateMultimodalSubPhase<PeopleEntity> {
    private static final String TAG = "WhoSubPhase";

    private MultimodalQuery multimodalQuery;
    private GalleryIntentionResult.Params nluParams;
    private String processedText;
    private List<PeopleEntity> peopleEntities;
    private boolean isGallerySearch;
    private String originText;

    /**
     * The processed text is read once here, so a later replacement of it in the context is not
     * seen by this phase. originText is kept only for the labeled-appellation match in gallery
     * mode.
     */
    public WhoSubPhase(MultimodalQueryContext multimodalQueryContext, String originText,
        boolean isGallery) {
        super(multimodalQueryContext);
        this.multimodalQuery = multimodalQueryContext.query();
        this.nluParams = multimodalQueryContext.getNluParams();
        this.processedText = multimodalQueryContext.getProcessedText();
        this.isGallerySearch = isGallery;
        this.originText = originText;
    }

    /**
     * WhoSubPhase create query
     *
     * @param peopleEntities peopleEntities
     * @param originText to get one person query's originText
     * @param isGallery isGallery
     * @return Query
     */
    public static Query createQueryByEntities(List<PeopleEntity> peopleEntities, String originText,
                                              boolean isGallery) {
        // Gallery search uses its own clause layout, and the non-gallery code below is skipped.
        if (isGallery) {
            return  WhoSubPhase.getGalleryPeopleQuery(peopleEntities, originText);
        }
        BoolQuery.Builder peopleBuilder = new BoolQuery.Builder();
        // Every entity is dereferenced here, so this path needs non-null entities with non-null
        // tag-id, name and relation lists. Each entity's clause is required (must) in the outer
        // query.
        for (PeopleEntity peopleEntity : peopleEntities) {
            List<String> tagIds = peopleEntity.getTagIds();
            BoolQuery.Builder outPeople = new BoolQuery.Builder();
            boolean andWho = peopleEntity.isAndWho();
            // Tag ids take precedence: when any are present, names and relations are ignored.
            // andWho decides whether every tag id must match or any one may.
            if (!tagIds.isEmpty()) {
                if (andWho) {
                    tagIds.forEach(tagId -> outPeople.must(WhoSubPhase.getTagIdQuery(tagId)));
                } else {
                    tagIds.forEach(tagId -> outPeople.should(WhoSubPhase.getTagIdQuery(tagId)));
                }
            } else {
                List<String> relations = peopleEntity.getRelations();
                List<String> names = peopleEntity.getNames();
                // Only names drive the loop, so an entity with relations but no names adds an
                // empty clause. relations must hold at least as many items as names, since it is
                // read at the same index.
                if (relations.size() > 0 || names.size() > 0) {
                    for (int nameIndex = 0; nameIndex < names.size(); nameIndex++) {
                        // Each index forms one person whose name and relation are alternatives.
                        // Example: names [A, B], relations ["", R] and andWho true give
                        // must(should(people_name A)) and must(should(people_name B, relationship
                        // R)).
                        BoolQuery.Builder personBuilder = new BoolQuery.Builder();
                        String name = names.get(nameIndex);
                        if (!TextUtils.isEmpty(name)) {
                            personBuilder.should(defaultsQueryBuilder -> defaultsQueryBuilder
                                .defaults(defaultsQuery -> defaultsQuery
                                .fields(Collections.singletonList("people_name"))
                                .query(name)));
                        }
                        String relation = relations.get(nameIndex);
                        if (!TextUtils.isEmpty(relation)) {
                            personBuilder.should(defaultsQueryBuilder -> defaultsQueryBuilder
                                .defaults(defaultsQuery -> defaultsQuery
                                .fields(Collections.singletonList("relationship"))
                                .query(relation)));
                        }
                        if (andWho) {
                            outPeople.must(personBuilder.build().toQuery());
                        } else {
                            outPeople.should(personBuilder.build().toQuery());
                        }
                    }
                }
            }
            peopleBuilder.must(outPeople.build().toQuery());
        }
        // The name is set on the outer clause here, whereas the gallery path names its sub-clauses
        // instead.
        peopleBuilder.queryName("peopleRecall");
        return peopleBuilder.build().toQuery();
    }

    @Override
    protected List<PeopleEntity> getEntities(MultiSemanticInfo multiSemanticInfo) {
        // A new list is built on each call and kept in the field. It always holds exactly one
        // element, the task's peopleEntity output, which is added without a null check.
        peopleEntities = new ArrayList<>();
        // QueryU组合查询
        TaskContext context = new TaskContext();
        // The task binds the three named inputs into ExtractPeopleEntity by name and exposes its
        // result under peopleEntity. needParse and the context (null when the phase has none) are
        // passed straight through.
        PeopleEntity peopleEntity = (PeopleEntity) Task.of(builder -> builder
            .name("parseWho")
            .context(context)
            .input("nluParams", this.nluParams)
            .input("processedText", this.processedText)
            .input("multiSemanticInfo", multiSemanticInfo)
            .mainStep(taskStepBuilder -> taskStepBuilder
                .sequence(sequentialTaskStepBuilder -> sequentialTaskStepBuilder
                    .name("who")
                    .outPutName("peopleEntity")
                    .steps(new ExtractPeopleEntity("nluParams", "processedText",
                        "multiSemanticInfo", needParse(), multimodalQueryContext == null ? null:
                                                        multimodalQueryContext.getContext())))))
            .execute();
        this.peopleEntities.add(peopleEntity);
        return this.peopleEntities;
    }

    @Override
    protected boolean needParse() {
        // The query's parseWho flag decides this, and the value is handed to the extraction step
        // in getEntities.
        return multimodalQuery.parseWho();
    }

    @Override
    protected List<PeopleEntity> parseEntities() {
        // Runs the same extraction with no semantic info, so only the NLU params and processed
        // text feed it.
        return this.getEntities(null);
    }

    @Override
    protected Query createQuery(List<PeopleEntity> peopleEntities) {
        return createQueryByEntities(peopleEntities, this.originText, isGallerySearch);
    }

    /**
     * Each non-null entity contributes up to three should clauses: its tag ids, a
     * labeled-appellation clause when containsSynAppellation is set, and an exact people-count
     * clause. Null entities are skipped.
     */
    private static Query getGalleryPeopleQuery(List<PeopleEntity> peopleEntities, String originText) {
        BoolQuery.Builder peopleBuilder = new BoolQuery.Builder();
        for (PeopleEntity peopleEntity : peopleEntities) {
            BoolQuery.Builder outPeople = new BoolQuery.Builder();
            if (peopleEntity != null) {
                final List<String> tagIds = peopleEntity.getTagIds();
                boolean containsSynAppellation = peopleEntity.isContainsSynAppellation();
                if (tagIds.size() > 0) {
                    tagIds.forEach(tagId -> {
                        if (peopleEntity.isAndWho()) {
                            outPeople.must(WhoSubPhase.getTagIdQuery(tagId));
                        } else {
                            outPeople.should(WhoSubPhase.getTagIdQuery(tagId));
                        }
                    });
                    // The name is attached only when tag ids exist.
                    outPeople.queryName("peopleRecall");
                }
                Query tagIdsQuery = outPeople.build().toQuery();
                if (tagIdsQuery != null) {
                    peopleBuilder.should(tagIdsQuery);
                }
                if (containsSynAppellation) {
                    Query labeledPeopleEntityQuery = getLabeledPeopleEntityQuery(peopleEntity,
                        originText);
                    if (tagIdsQuery != null) {
                        peopleBuilder.should(labeledPeopleEntityQuery);
                    }
                }

                Query peopleNumEntityQuery = getPeopleNumEntityQuery(peopleEntity);
                if (peopleNumEntityQuery != null) {
                    peopleBuilder.should(peopleNumEntityQuery);
                }
            }
        }
        return peopleBuilder.build().toQuery();
    }

    private static Query getLabeledPeopleEntityQuery(PeopleEntity peopleEntity,
        String originText) {
        // Collects the fixed labeled appellations that literally appear in originText. Each found
        // label must match either relationship or people_name, and all found labels are required
        // together; andWho then makes the group a must or a should clause. With no label found, or
        // an empty originText, the result is an empty bool named labeledPeopleRecall. Example:
        // labels X and Y found give must(should(relationship X, people_name X)) and
        // must(should(relationship Y, people_name Y)).
        BoolQuery.Builder builder = new BoolQuery.Builder();
        List<String> labeledAppellationList = EntityHelperInstance.getInstance()
            .getLabeledAppellation();
        List<String> entityData = new ArrayList<>();
        for (String key : labeledAppellationList) {
            if (!TextUtils.isEmpty(originText) && originText.contains(key)) {
                entityData.add(key);
            }
        }
        if (entityData.size() > 0) {
            BoolQuery.Builder outBuilder = new BoolQuery.Builder();
            for (String label : entityData) {
                BoolQuery.Builder innerBuilder = new BoolQuery.Builder();
                innerBuilder.should(
                    lowerBuilder -> lowerBuilder
                        .match(matchQueryBuilder -> matchQueryBuilder
                            .field("relationship").query(label)));
                innerBuilder.should(
                    lowerBuilder -> lowerBuilder
                        .match(matchQueryBuilder -> matchQueryBuilder
                            .field("people_name").query(label)));
                outBuilder.must(innerBuilder.build().toQuery());
            }
            if (peopleEntity.isAndWho()) {
                builder.must(outBuilder.build().toQuery());
            } else {
                builder.should(outBuilder.build().toQuery());
            }
        }
        builder.queryName("labeledPeopleRecall");
        return builder.build().toQuery();
    }

    private static Query getPeopleNumEntityQuery(PeopleEntity peopleEntity) {
        BoolQuery.Builder builder = new BoolQuery.Builder();
        // A count of zero, or a null entity, means no count clause, and the result is then an
        // empty bool query.
        int peopleNum = 0;
        if (peopleEntity != null) {
            peopleNum = peopleEntity.getPeopleNum();
        }
        if (peopleNum != 0) {
            BoolQuery.Builder builderInner = new BoolQuery.Builder();
            RangeQuery.Builder rangeBuilder = new RangeQuery.Builder();
            // Equal lower and upper bounds make this an exact match: peopleNum 3 gives 3 ≤
            // people_number ≤ 3.
            rangeBuilder.field("people_number")
                .lte(FieldValue.of((long) peopleNum))
                .gte(FieldValue.of((long) peopleNum));
            rangeBuilder.queryName("peopleNumRecall");
            builderInner.should(rangeBuilder.build().toQuery());
            builder.should(builderInner.build().toQuery());
        }
        return builder.build().toQuery();
    }

    /**
     * 查询人物
     *
     * @param value 人物的tagids
     * @return Query
     */
    protected static Query getTagIdQuery(String value) {
        BoolQuery.Builder outBuilder = new BoolQuery.Builder();
        // A value may carry several comma-separated ids, and any one of them matches: "12,34"
        // gives should(contains tag_id 12, contains tag_id 34). Only the whole string is trimmed,
        // so each piece is used as it stands.
        String[] values = value.trim().split(",");
        for (String tagId : values) {
            outBuilder.should(boolQueryBuilder -> {
                return boolQueryBuilder.contains(
                    containsQueryBuilder -> containsQueryBuilder.field("tag_id").value(tagId));
            });
        }
        return outBuilder.build().toQuery();
    }

    @Override
    protected String getPhaseName() {
        return "WhoSubPhase";
    }
}
