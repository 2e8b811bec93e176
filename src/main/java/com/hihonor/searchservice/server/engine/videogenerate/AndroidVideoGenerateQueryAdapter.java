/*
 * Parses a multimodal query for video generation into a search Query. It takes the original text
 * of the first semantic info and runs a task flow: synonym replacement, then semantic text
 * preprocessing, then a parallel step that extracts time, address and people entities. A convertor
 * merges those results, and a final step builds the query. After the flow runs, the convertor's
 * merged semantic context is stored in the search execution context under SEMANTIC_INFO_KEY, where
 * VideoGenerateRescorer reads it back. The whole parse is timed by TimeTracker under the "Process
 * query" label.
 */
package com.hihonor.searchservice.server.engine.videogenerate;

import com.hihonor.searchservice.basic.server.engine.search.queryu.MultimodalQueryContext;
import com.hihonor.searchservice.basic.server.engine.search.queryu.preprocess.SemanticTextPreProcess;
import com.hihonor.searchservice.basic.server.engine.search.queryu.preprocess.SynonymReplace;
import com.hihonor.searchservice.basic.server.framework.taskflow.ParallelTaskStep;
import com.hihonor.searchservice.basic.server.framework.taskflow.Task;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.server.engine.common.RiskMultimodalQueryAdapter;
import com.hihonor.searchservice.server.engine.common.pipeline.queryu.ExtractAddressEntity;
import com.hihonor.searchservice.server.engine.common.pipeline.queryu.ExtractPeopleEntity;
import com.hihonor.searchservice.server.engine.common.pipeline.queryu.ExtractTimeEntity;
import com.hihonor.searchservice.server.engine.common.pipeline.queryu.MultimodalQueryBuildStep;
import com.hihonor.searchservice.server.engine.common.pipeline.queryu.MultimodalQueryContextConvertor;
import com.hihonor.smartsearch.dev.querydsl.MultimodalQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.info.MultiSemanticInfo;
import com.hihonor.smartsearch.dev.util.TimeTracker;
import com.hihonor.smartsearch.search.query.QueryParseContext;

import java.util.Optional;

/**
 * VideoGenerateQueryAdapter
 * Mainly used for intelligent generation of video queryparse.
 */
public class AndroidVideoGenerateQueryAdapter extends RiskMultimodalQueryAdapter {
    /**
     * feature key for semantic query info.
     */
    public static final String SEMANTIC_INFO_KEY = "semanticQueryInfo";
    /** TAG */
    private static final String TAG = "VideoGenerateQueryAdapter";
    /**
     * The extract steps read the first semantic info through this key, while putVar below writes
     * it with the same literal, so the two strings must stay equal.
     */
    private static final String INPUT_SEMANTIC_INFO_KEY = "inputSemanticInfo";

    @Override
    public Query parserMutiModelQuery(MultimodalQuery multimodalQuery,
                                      QueryParseContext context) {
        return TimeTracker.ofMillis(() -> {
            // A null query, a null or empty semantic info list, or any null along the chain yields
            // "" instead of throwing.
            String originQuery = Optional.ofNullable(multimodalQuery).map(MultimodalQuery::getSemanticInfo)
                    .filter(l -> !l.isEmpty()).map(l -> l.get(0)).map(MultiSemanticInfo::getText)
                    .map(t -> t.getOrigText()).orElse("");
            TaskContext taskContext = new TaskContext();
            // 输入变量
            taskContext.putVar("inputSemanticInfo", multimodalQuery == null || multimodalQuery
                    .getSemanticInfo() == null || multimodalQuery.getSemanticInfo()
                    .isEmpty() ? null : multimodalQuery.getSemanticInfo().get(0));
            taskContext.putVar("originText", originQuery);
            // The convertor serves as the aggregator of the parallel extraction step and keeps the
            // merged semantic info after the task finishes.
            MultimodalQueryContextConvertor convertor = new MultimodalQueryContextConvertor(multimodalQuery, context);
            // Steps are linked by variable names: SynonymReplace reads "originText",
            // SemanticTextPreProcess reads "synonymText", the three extractors write into the
            // parallel step whose output is SEMANTIC_INFO_KEY, and MultimodalQueryBuildStep reads
            // that key and produces "multimodalQuery", the name the sequence outputs.
            final Query parsedQuery = Task.<Query>of((configure) -> configure.name("Parse").context(taskContext)
                    .input("originText", originQuery).mainStep(st -> st.sequence(sq -> sq
                            .name("sequence").outPutName("multimodalQuery").steps(new SynonymReplace("originText"))
                            .steps(new SemanticTextPreProcess("synonymText"))
                            .steps(new ParallelTaskStep.Builder<MultimodalQueryContext>().name("ext")
                                    .outPutName(SEMANTIC_INFO_KEY)
                                    .steps(new ExtractTimeEntity("nluParams", INPUT_SEMANTIC_INFO_KEY, multimodalQuery.parseWhen()))
                                    .steps(new ExtractAddressEntity("nluParams", INPUT_SEMANTIC_INFO_KEY, multimodalQuery.parseWhere()))
                                    .steps(new ExtractPeopleEntity("nluParams", "processedText", INPUT_SEMANTIC_INFO_KEY, multimodalQuery.parseWho(), context))
                                    .aggregator(convertor).build())
                            .steps(new MultimodalQueryBuildStep(SEMANTIC_INFO_KEY, "multimodalQuery", false)))))
                    .execute();
            // This must run after execute(), because only then has the convertor aggregated the
            // extraction results; a rescorer that finds no value here skips semantic rescoring.
            context.getSearchExecutionContext().putVar(SEMANTIC_INFO_KEY, convertor.getSemanticQueryInfo());
            return parsedQuery;
        }, TAG, "Process query");
    }
}
