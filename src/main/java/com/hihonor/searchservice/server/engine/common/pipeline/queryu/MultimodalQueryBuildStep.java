/*
 * Turns the MultimodalQueryContext that an earlier step stored under semanticInfoKey into one
 * search Query. The time, address, tag, people and certificate text become sub-queries, and the
 * time, people and (usually) address parts are ANDed into a filter that is written back onto the
 * context. The step then returns one of two queries. Non-semantic input gets an OR of that filter
 * with the tag and certificate queries. Semantic input gets an OR of the vector, tag and
 * certificate queries, which for gallery search may be narrowed by media type and may also be
 * wrapped with a boost.
 */
package com.hihonor.searchservice.server.engine.common.pipeline.queryu;

import com.hihonor.searchservice.basic.server.engine.search.queryu.MultimodalQueryContext;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskCancelToken;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskStep;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.engine.common.pipeline.queryprocess.VectorSubPhase;
import com.hihonor.searchservice.server.engine.common.pipeline.queryprocess.WhatSubPhase;
import com.hihonor.searchservice.server.engine.common.pipeline.queryprocess.WhenSubPhase;
import com.hihonor.searchservice.server.engine.common.pipeline.queryprocess.WhereSubPhase;
import com.hihonor.searchservice.server.engine.common.pipeline.queryprocess.WhereSubPhase.Occur;
import com.hihonor.searchservice.server.engine.common.pipeline.queryprocess.WhoSubPhase;
import com.hihonor.smartsearch.dev.querydsl.BoolQuery;
import com.hihonor.smartsearch.dev.querydsl.NoMatchQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.util.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultimodalQueryBuildStep extends TaskStep<Query> {
    private static final String TAG = "MultimodalQueryBuildStep";

    private final String semanticInfoKey;

    private final boolean isGallerySearch;

    private static final String IMAGE_MEDIA_TYPE = "1";

    private static final String VIDEO_MEDIA_TYPE = "3";

    public MultimodalQueryBuildStep(String semanticInfoKey, String outPutName, boolean isGallerySearch) {
        super("build", outPutName);
        this.semanticInfoKey = semanticInfoKey;
        this.isGallerySearch = isGallerySearch;
    }

    @Override
    protected Query execute(TaskContext requestContext, TaskCancelToken cancelToken) {
        MultimodalQueryContext semanticQueryInfo = getInput(semanticInfoKey);
        // The step continues only when the context exists and its global switch is either absent
        // or has semantics enabled; anything else yields a NoMatchQuery.
        if (semanticQueryInfo == null || !(semanticQueryInfo.getGlobalSwitch() == null
                || semanticQueryInfo.getGlobalSwitch().isSemanticEnabled())) {
            DSLog.et(TAG, "semantic info empty or global search unable");
            return new NoMatchQuery.Builder().build().toQuery();
        }

        Query timeQuery = WhenSubPhase.createQueryByEntities(toEntities(semanticQueryInfo.getTimeEntity()));

        Query timeQueryFuzzy = null;
        // The fuzzy time query is built only when the initial similarity is exactly nonzero, so a
        // context whose similarity is 0.0 keeps just the exact time match.
        if (semanticQueryInfo.getInitSimilarity() != 0.0) {
            timeQueryFuzzy = WhenSubPhase.createFuzzyQueryByEntities(
                    toEntities(semanticQueryInfo.getTimeEntity()), semanticQueryInfo.getNluParams());
        }
        // A time query that is null is dropped here, so if both are null the result is a bool
        // query with no clauses.
        Query timeBoolQuery = buildBooleanQuery(Occur.SHOULD, timeQuery, timeQueryFuzzy);

        Query addressQuery = WhereSubPhase.createQueryByEntities(toEntities(semanticQueryInfo.getAddressEntity()),
                Occur.SHOULD);

        Query tagQuery = WhatSubPhase.createQueryByEntities(toEntities(semanticQueryInfo.getTagEntity()));

        Query peopleQuery = WhoSubPhase.createQueryByEntities(toEntities(semanticQueryInfo.getPeopleEntity()),
                semanticQueryInfo.getOriginText(), isGallerySearch);

        Query certificateTagQuery = getCertificateTagQuery(semanticQueryInfo);
        
        // Time and people are both MUST clauses, so a document has to satisfy each one that is
        // present.
        Query finalFilterQuery = buildBooleanQuery(WhereSubPhase.Occur.MUST, timeBoolQuery, peopleQuery);

        // When only a POI restricts the query, the address is left out of the filter here and
        // added as a SHOULD alongside the vector query further down.
        if (!semanticQueryInfo.isOnlyPoiRestricted()) {
            DSLog.it(TAG, "is not only poi");
            finalFilterQuery = buildBooleanQuery(WhereSubPhase.Occur.MUST, finalFilterQuery, addressQuery);
        }
        // The combined filter is stored on the shared context before any vector query is built.
        semanticQueryInfo.setQueryFilter(finalFilterQuery);

        Query vectorQuery = null;
        // The map of text entities takes priority over the single text entity; with neither,
        // vectorQuery stays null and buildBooleanQuery later drops it.
        if (!semanticQueryInfo.getQueryTextEntities().isEmpty()) {
            vectorQuery = new VectorSubPhase(semanticQueryInfo, false)
                    .createQuery(new ArrayList<>(semanticQueryInfo.getQueryTextEntities().values()));
        } else if (semanticQueryInfo.getQueryTextEntity() != null) {
            vectorQuery = new VectorSubPhase(semanticQueryInfo, false)
                    .createQuery(Collections.singletonList(semanticQueryInfo.getQueryTextEntity()));
        }

        // Non-semantic queries return here, so the boost below applies only to semantic queries;
        // gallery searches still get the media-type restriction here.
        if (!semanticQueryInfo.isSemanticQuery()) {
            DSLog.it(TAG, "no vector query");
            Query nonSemanticQuery = buildBooleanQuery(Occur.SHOULD, finalFilterQuery, tagQuery, certificateTagQuery);
            return isGallerySearch ? getMediaTypeRestrictedQuery(semanticQueryInfo, nonSemanticQuery)
                    : nonSemanticQuery;
        }

        // From here finalFilterQuery is replaced, so the returned semantic query does not contain
        // the time and people filter; that filter remains only as set on the context.
        if (semanticQueryInfo.isOnlyPoiRestricted()) {
            DSLog.it(TAG, "only poi");
            finalFilterQuery = buildBooleanQuery(Occur.SHOULD, vectorQuery, addressQuery, tagQuery,
                    certificateTagQuery);
        } else {
            finalFilterQuery = buildBooleanQuery(Occur.SHOULD, vectorQuery, tagQuery, certificateTagQuery);
        }
        if (isGallerySearch) {
            finalFilterQuery = getMediaTypeRestrictedQuery(semanticQueryInfo,
                    finalFilterQuery);
        }
        // The boost is applied only when the switch asks for a change; the convertor then sets it
        // to 0.0001, so the whole query is wrapped as one SHOULD clause carrying that small boost.
        if (semanticQueryInfo.getGlobalSwitch() != null && semanticQueryInfo.getGlobalSwitch().isNeedChange()) {
            Query queryTemp = finalFilterQuery;
            if (queryTemp != null) {
                DSLog.it(TAG, "set constant score to " + semanticQueryInfo.getBoost());
                finalFilterQuery = Query
                        .of(qb -> qb.bool(bqb -> bqb.should(queryTemp).boost(semanticQueryInfo.getBoost())));
            }
        }
        return finalFilterQuery;
    }

    /**
     * Wraps a possibly null entity into a list of zero or one element, matching the list form that
     * the sub-phase builders take.
     */
    private <T> List<T> toEntities(T entity) {
        return entity != null ? Collections.singletonList(entity) : Collections.emptyList();
    }

    /**
     * Returns null for a missing context, an initial search, empty certificate text, or text
     * containing 我; otherwise it returns a match on the ocr_text field tagged
     * certificateOcrRecall.
     */
    private Query getCertificateTagQuery(MultimodalQueryContext queryContext) {
        Query query = null;
        if (queryContext == null || queryContext.isInitSearch()) {
            return query;
        }
        String certificateText = queryContext.getCertificateText();
        if (!TextUtils.isEmpty(certificateText) && !certificateText.contains("我")) {
            query = Query.of(qb -> qb.defaults(
                    d -> d.fields(Collections.singletonList("ocr_text")).query(certificateText).queryName("certificateOcrRecall")
            ));
        }
        return query;
    }

    private Query getMediaTypeRestrictedQuery(MultimodalQueryContext semanticQueryInfo, Query mergeQuery) {
        if (semanticQueryInfo == null) {
            DSLog.wt(TAG, "semanticQueryInfo is null.");
            return mergeQuery;
        }
        // The query is returned unchanged unless the input is semantic or carries at least one
        // time, address, appellation or tag restriction.
        if (!semanticQueryInfo.isSemanticQuery() && !semanticQueryInfo.isTimeRestricted()
                && !semanticQueryInfo.isAddressRestricted() && !semanticQueryInfo.isAppellationRestricted()
                && !semanticQueryInfo.containsTags()) {
            DSLog.wt(TAG, "not semantic-query, entities are null.");
            return mergeQuery;
        }
        boolean isImageRestricted = semanticQueryInfo.isImageRestricted();
        boolean isVideoRestricted = semanticQueryInfo.isVideoRestricted();
        boolean isSemanticQuery = semanticQueryInfo.isSemanticQuery();
        DSLog.dt(TAG, "isImageRestricted:%s, isVideoRestricted:%s, isSemanticQuery:%s", isImageRestricted, isVideoRestricted, isSemanticQuery);
        // An image-only restriction adds media_type 1. A video-only restriction adds media_type 3,
        // but only for non-semantic input. Both flags together, or neither, leave the query
        // unrestricted.
        if (isImageRestricted && !isVideoRestricted) {
            mergeQuery = getMediaQuery(mergeQuery, IMAGE_MEDIA_TYPE);
        } else if (!isImageRestricted && isVideoRestricted && !isSemanticQuery) {
            mergeQuery = getMediaQuery(mergeQuery, VIDEO_MEDIA_TYPE);
        }
        return mergeQuery;
    }

    /**
     * Produces a bool with two MUST clauses, a term on media_type and the given query, so results
     * must match both.
     */
    private Query getMediaQuery(Query mergeQuery, String mediaType) {
        BoolQuery.Builder mediaRestrictedQueryBuilder = new BoolQuery.Builder();
        BoolQuery.Builder mediaBoolQueryBuilder = new BoolQuery.Builder();
        mediaBoolQueryBuilder
                .must(q -> q.term(t -> t.field("media_type").value(mediaType)));
        Query mediaQuery = mediaBoolQueryBuilder.build().toQuery();
        if (mediaQuery != null) {
            mediaRestrictedQueryBuilder.must(mediaQuery).must(mergeQuery);
        }
        return mediaRestrictedQueryBuilder.build().toQuery();
    }


    /**
     * Null queries are skipped, and every clause is added with the same occur; an occur other than
     * SHOULD or MUST is logged and contributes nothing.
     */
    private Query buildBooleanQuery(Occur occur, Query... queries) {
        BoolQuery.Builder builder = new BoolQuery.Builder();
        for (Query query : queries) {
            if (query != null) {
                switch (occur) {
                    case SHOULD:
                        builder.should(query);
                        break;
                    case MUST:
                        builder.must(query);
                        break;
                    default:
                        DSLog.it(TAG, "error type");
                }
            }
        }
        return builder.build().toQuery();
    }
}
