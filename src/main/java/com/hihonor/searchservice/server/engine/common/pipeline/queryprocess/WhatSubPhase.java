/*
 * Builds the tag-recall part of a multimodal query from a tag entity. getEntities runs a one-step
 * ExtractTagEntity task over the NLU params and semantic info and collects its single result;
 * parseEntities runs the same task with null semantic info. createQueryByEntities is static, and
 * VectorSubPhase also uses it for tagPlus queries. It turns each tag name into a defaults clause
 * over tag_name and tag_type, named tagRecall as a group.
 */
package com.hihonor.searchservice.server.engine.common.pipeline.queryprocess;

import com.hihonor.searchservice.basic.server.engine.search.data.entity.TagEntity;
import com.hihonor.searchservice.basic.server.engine.search.nlu.GalleryIntentionResult;
import com.hihonor.searchservice.basic.server.engine.search.queryu.MultimodalQueryContext;
import com.hihonor.searchservice.basic.server.framework.taskflow.Task;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.server.engine.common.pipeline.queryu.ExtractTagEntity;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.info.MultiSemanticInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * WhatSubPhase
 */
public class WhatSubPhase extends CreateMultimodalSubPhase<TagEntity> {
    private static final String TAG = "WhatSubPhase";

    /**
     * Replaced by a new list on each getEntities call, so it holds only the latest task result.
     */
    private List<TagEntity> tagEntities;

    /**
     * Read once in the constructor; later changes to the context's NLU params are not seen here.
     */
    private GalleryIntentionResult.Params nluParams;

    /**
     * WhatSubPhase
     *
     * @param multimodalQueryContext context
     */
    public WhatSubPhase(MultimodalQueryContext multimodalQueryContext) {
        super(multimodalQueryContext);
        this.nluParams = multimodalQueryContext.getNluParams();
    }

    @Override
    protected List<TagEntity> getEntities(MultiSemanticInfo multiSemanticInfo) {
        this.tagEntities = new ArrayList<>();
        Task task = Task.of(b -> b
                .name("parseWhere")
                .context(new TaskContext())
                .input("nluParams", nluParams)
                .input("multiSemanticInfo", multiSemanticInfo)
                .mainStep(b2 -> b2.sequence(b3 -> b3.name("where").outPutName("tagEntity")
                        .steps(new ExtractTagEntity("nluParams", "multiSemanticInfo", needParse())))));
        TagEntity entity = (TagEntity) task.execute();
        // The task result is added as is; createQueryByEntities skips null entries.
        tagEntities.add(entity);
        return tagEntities;
    }

    @Override
    protected boolean needParse() {
        // Reads the query's parseWhat flag.
        return multimodalQueryContext.query().parseWhat();
    }

    @Override
    protected List<TagEntity> parseEntities() {
        return getEntities(null);
    }

    /**
     * get what query
     *
     * @param tagEntities tag list
     * @return query
     */
    public static Query createQueryByEntities(List<TagEntity> tagEntities) {
        List<Query> queryList = new ArrayList<>();

        for (TagEntity tagEntity : tagEntities) {
            if (tagEntity == null) {
                continue;
            }
            List<String> tagList = tagEntity.getTagList();
            // Tags ["cat", "beach"] give two should clauses, each searching both fields for one
            // name.
            if (!tagList.isEmpty()) {
                List<String> fields = Arrays.asList("tag_name", "tag_type");
                tagList.forEach(name -> queryList.add(Query.of(e -> e
                    .defaults(n -> n.fields(fields).query(name)))));
            }
        }
        if (!queryList.isEmpty()) {
            return Query.of(e -> e.bool(b -> b.should(queryList).queryName("tagRecall")));
        }
        // Null when no entity has any tag, so callers must check for it, as VectorSubPhase does.
        return null;
    }

    @Override
    public Query createQuery(List<TagEntity> tagEntities) {
        return createQueryByEntities(tagEntities);
    }

    @Override
    protected String getPhaseName() {
        return TAG;
    }
}
