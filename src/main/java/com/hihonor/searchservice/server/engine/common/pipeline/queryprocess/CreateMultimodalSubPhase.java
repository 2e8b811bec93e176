package com.hihonor.searchservice.server.engine.common.pipeline.queryprocess;

import com.hihonor.searchservice.basic.server.engine.search.queryu.MultimodalQueryContext;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.querydsl.BoolQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.info.MultiSemanticInfo;
import com.hihonor.smartsearch.dev.util.TimeTracker;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Semantic (image/video) query processing class: abstract parent class.
 *
 * @param <T> Extracted entity class.
 */
public abstract class CreateMultimodalSubPhase<T> {
    protected static final String MULTI_SEMANTIC_KEY = "multiSemanticInfo";

    private static final String TAG = "CreateMultimodalSubPhase";

    protected MultimodalQueryContext multimodalQueryContext;

    public CreateMultimodalSubPhase(MultimodalQueryContext context) {
        multimodalQueryContext = context;
    }

    public CreateMultimodalSubPhase() {}

    /**
     * Process multimodal query.
     *
     * @return Query
     */
    public Query processQuery() {
        BoolQuery.Builder builder = new BoolQuery.Builder();
        // QP phase get entity list.
        List<List<T>> entityList = processEntities();
        if (entityList.isEmpty()) {
            DSLog.wt(TAG, "entity is null.");
            return null;
        }

        // Query creation phase.
        entityList.forEach(entities -> {
            Query subQuery = null;
            // Null or empty groups are skipped so createQuery never sees them.
            if (entities != null && !entities.isEmpty()) {
                subQuery = TimeTracker.ofMillis(() -> createQuery(entities), getPhaseName(), "create query") ;
            }

            if (subQuery != null) {
                builder.should(subQuery);
            }
        });

        return builder.build().toQuery();
    }

    /**
     * Parse entity.
     *
     * @return Entity list.
     */
    public List<List<T>> processEntities() {
        // Semantic info already on the query takes precedence; text is parsed only when there is
        // none and needParse() allows it.
        List<MultiSemanticInfo> miList = multimodalQueryContext.query().getSemanticInfo();
        List<List<T>> entityList = Collections.emptyList();
        if (miList == null || miList.isEmpty()) {
            if (needParse()) {
                List<T> parsedEntities = TimeTracker.ofMillis(this::parseEntities, getPhaseName(), "parse");
                // The result holds exactly one group even if parsing returns an empty list, which
                // processQuery then skips.
                entityList = Arrays.asList(parsedEntities);
            }
        } else {
            // The last non-empty entity list wins.
            for (MultiSemanticInfo info: miList) {
                List<T> entity = getEntities(info);
                if (entity != null && !entity.isEmpty()) {
                    entityList = Arrays.asList(entity);
                }
            }
        }
        return entityList;
    }

    /**
     * Create a query.
     *
     * @param entities Entity list.
     * @return Query
     */
    protected abstract Query createQuery(List<T> entities);

    /**
     * Set the phase name.
     *
     * @return String
     */
    protected abstract String getPhaseName();

    /**
     * Get entity from multiSemanticInfo.
     *
     * @param info MultiSemanticInfo
     * @return Entity list.
     */
    protected abstract List<T> getEntities(MultiSemanticInfo info);

    /**
     * Check to see if resolution is required.
     *
     * @return Whether parsing is required.
     */
    protected abstract boolean needParse();

    /**
     * Parse input text.
     *
     * @return Entity list.
     */
    protected abstract List<T> parseEntities();
}
