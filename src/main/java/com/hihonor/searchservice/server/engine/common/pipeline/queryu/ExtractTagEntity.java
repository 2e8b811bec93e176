/*
 * Produces the tag entity for a query as a task step and stores it in the context under tagEntity,
 * where the query text step reads it. execute resolves NLU params and a semantic info object by
 * their configured keys, reading the context variable first and the step input otherwise. A
 * semantic info object wins; otherwise the NLU params are parsed only when parseWhat is set, and
 * any other case yields an empty entity. Both parsing paths turn their source into plain lists of
 * tag strings.
 */
package com.hihonor.searchservice.server.engine.common.pipeline.queryu;

import com.hihonor.searchservice.basic.server.engine.search.data.entity.TagEntity;
import com.hihonor.searchservice.basic.server.engine.search.nlu.GalleryIntentionResult;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskCancelToken;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskStep;
import com.hihonor.searchservice.common.util.TextUtils;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.querydsl.info.MultiSemanticInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 提取标签实体.
 */
public class ExtractTagEntity extends TaskStep<TagEntity> implements IExtractEntity<TagEntity> {
    public static final String OUTPUT_KEY = "tagEntity";

    private static final String TAG = "ExtractTagEntity";

    /**
     * When false and no semantic info is found, the NLU params are ignored and an empty entity
     * results.
     */
    private boolean parseWhat;

    /**
     * nlu处理的参数.
     */
    private GalleryIntentionResult.Params nluParams;

    private final String nluParamsKey;

    /**
     * semanticInfo.
     */
    private MultiSemanticInfo semanticInfo;

    private final String semanticInfoKey;

    /**
     * An empty key disables the matching lookup in execute.
     */
    public ExtractTagEntity(String nluParamsKey, String semanticInfoKey, boolean parseWhat) {
        super(TAG, OUTPUT_KEY);
        this.nluParamsKey = nluParamsKey;
        this.semanticInfoKey = semanticInfoKey;
        this.parseWhat = parseWhat;
    }

    /**
     * semanticInfoKey is empty here, so only NLU params can supply tags.
     */
    public ExtractTagEntity(String nluParamsKey, boolean parseWhat) {
        super(TAG, OUTPUT_KEY);
        this.nluParamsKey = nluParamsKey;
        this.semanticInfoKey = "";
        this.parseWhat = parseWhat;
    }

    @Override
    protected TagEntity execute(TaskContext context, TaskCancelToken token) {
        if (!TextUtils.isEmpty(nluParamsKey)) {
            this.nluParams = (GalleryIntentionResult.Params) (context.containsVar(nluParamsKey)
                ? context.getVar(nluParamsKey) : getInput(nluParamsKey));
        }
        if (!TextUtils.isEmpty(semanticInfoKey)) {
            this.semanticInfo = (MultiSemanticInfo) (context.containsVar(semanticInfoKey)
                ? context.getVar(semanticInfoKey) : getInput(semanticInfoKey));
        }

        TagEntity result;
        // Semantic info takes precedence even when parseWhat is true.
        if (semanticInfo != null) {
            result = getEntity(semanticInfo);
        } else if (parseWhat) {
            result = parseEntity(nluParams);
        } else {
            result = new TagEntity.Builder().build();
        }
        context.putVar(OUTPUT_KEY, result);
        return result;
    }

    public TagEntity getEntity(MultiSemanticInfo info) {
        TagEntity tagEntity = new TagEntity.Builder().build();
        if (info == null || info.getWhat() == null || info.getWhat().isEmpty()) {
            return tagEntity;
        }
        List<MultiSemanticInfo.What> whats = info.getWhat();
        List<String> newTagList = new ArrayList<>();
        // Null entries and entries with an empty term are skipped; the remaining terms keep their
        // order, and duplicates are kept.
        whats.forEach(what -> {
            if (what == null || TextUtils.isEmpty(what.getTerm())) {
                return;
            }
            newTagList.add(what.getTerm());
        });
        return new TagEntity.Builder().tagList(newTagList).build();
    }

    @Override
    public TagEntity parseEntity(GalleryIntentionResult.Params nluParams) {
        TagEntity tagEntity = new TagEntity.Builder().build();
        if (nluParams == null) {
            DSLog.it(TAG, "nlu-tagInfo is null.");
            return tagEntity;
        }
        String info = nluParams.tagList;
        List<String> tagList = new ArrayList<>();
        if (!TextUtils.isEmpty(info)) {
            // Tags arrive as one pipe-separated string: "cat|dog" gives [cat, dog]. Arrays.asList
            // returns a fixed-size list backed by the split array.
            tagList = Arrays.asList(info.split("\\|"));
        }
        List<String> resTagList = tagList;
        String userOrigTagList = nluParams.userOrigTagList;
        List<String> tList = new ArrayList<>();
        // userOrigTagList is split the same way; a null or empty string gives an empty list.
        if (!TextUtils.isEmpty(userOrigTagList)) {
            tList = Arrays.asList(userOrigTagList.split("\\|"));
        }
        tagEntity = new TagEntity.Builder().tagList(resTagList).userOrigTagList(tList).build();
        return tagEntity;
    }

}
