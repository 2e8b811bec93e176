/*
 * Turns a multimodal text query into a search Query for local search, with no global switch check.
 * Empty text gives an empty BoolQuery. Otherwise a task flow rewrites synonyms, preprocesses the
 * text, parses its type and extracts NLU parameters. Tag, time, address and people entities are
 * then extracted in parallel and merged by a MultimodalQueryContextConvertor. The query is built
 * from that merged info, and the convertor's semantic info is then stored in the search execution
 * context under SEMANTIC_INFO_KEY.
 */
package com.hihonor.searchservice.server.engine.gallery;

import com.hihonor.searchservice.basic.server.engine.search.queryu.MultimodalQueryContext;
import com.hihonor.searchservice.basic.server.engine.search.queryu.preprocess.ExtractNluParams;
import com.hihonor.searchservice.basic.server.engine.search.queryu.preprocess.ParseTextType;
import com.hihonor.searchservice.basic.server.engine.search.queryu.preprocess.SemanticTextPreProcess;
import com.hihonor.searchservice.basic.server.engine.search.queryu.preprocess.SynonymReplace;
import com.hihonor.searchservice.basic.server.framework.taskflow.ParallelTaskStep;
import com.hihonor.searchservice.basic.server.framework.taskflow.Task;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.engine.common.RiskMultimodalQueryAdapter;
import com.hihonor.searchservice.server.engine.common.pipeline.queryu.ExtractAddressEntity;
import com.hihonor.searchservice.server.engine.common.pipeline.queryu.ExtractPeopleEntity;
import com.hihonor.searchservice.server.engine.common.pipeline.queryu.ExtractTagEntity;
import com.hihonor.searchservice.server.engine.common.pipeline.queryu.ExtractTimeEntity;
import com.hihonor.searchservice.server.engine.common.pipeline.queryu.MultimodalQueryBuildStep;
import com.hihonor.searchservice.server.engine.common.pipeline.queryu.MultimodalQueryContextConvertor;
import com.hihonor.smartsearch.dev.querydsl.BoolQuery;
import com.hihonor.smartsearch.dev.querydsl.MultimodalQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.dev.util.TimeTracker;
import com.hihonor.smartsearch.search.query.QueryParseContext;

/**
 * multimodal model query parser for local
 *
 */
public class AndroidMultimodalQueryAdapter extends RiskMultimodalQueryAdapter {
    /**
     * Key under which the merged semantic info is stored in the search execution context for later
     * stages. The same literal names the parallel step's output.
     */
    public static final String SEMANTIC_INFO_KEY = "semanticQueryInfo";
    private static final String TAG = "MultimodalQueryAdapter";

    /**
     * query parser for multimodal, including synonyms, tag, time, address and people
     *
     * @param multimodalQuery user Query
     * @param queryParseContext query parse context
     *
     * @return multi modal query
     */
    @Override
    public Query parserMutiModelQuery(MultimodalQuery multimodalQuery,
            QueryParseContext queryParseContext) {

        String originText = multimodalQuery.getQueryString();
        // Unlike the global adapter, empty text returns a BoolQuery built with no clauses rather
        // than a NoMatchQuery.
        if (TextUtils.isEmpty(originText)) {
            DSLog.et(TAG, "query is null.");
            return new BoolQuery.Builder().build().toQuery();
        }

        // Times the parse under this tag with the label "Process query" and returns the Query
        // built in the lambda.
        return TimeTracker.ofMillis(() -> {
            // Created fresh for each call, because it collects this request's entity results as
            // the parallel aggregator and is read again after execution.
            MultimodalQueryContextConvertor convertor = new MultimodalQueryContextConvertor(
                    multimodalQuery, queryParseContext);

            // Each step constructor is given the key it reads, and the keys chain: originText,
            // then synonymText, then processedText, then nluParams. The four entity extractors run
            // in parallel on nluParams. Here people extraction runs alone, with no contacts
            // matching step after it. The convertor's merged result becomes semanticQueryInfo,
            // which MultimodalQueryBuildStep turns into the multimodalQuery output.
            final Task<Query> task = Task.of(t -> t.name("parse").context(new TaskContext())
                    .input("originText", originText).mainStep(
                            s -> s.sequence(ss -> ss.name("sequence").outPutName("multimodalQuery")
                                    .steps(new SynonymReplace("originText"))
                                    .steps(new SemanticTextPreProcess("synonymText"))
                                    .steps(new ParseTextType("processedText"))
                                    .steps(new ExtractNluParams("processedText", queryParseContext))
                                    .steps(new ParallelTaskStep.Builder<MultimodalQueryContext>().name("ext")
                                            .outPutName("semanticQueryInfo")
                                            .steps(new ExtractTagEntity("nluParams",
                                                    multimodalQuery.parseWhat()))
                                            .steps(new ExtractTimeEntity("nluParams",
                                                    multimodalQuery.parseWhen()))
                                            .steps(new ExtractAddressEntity("nluParams",
                                                    multimodalQuery.parseWhere()))
                                            .steps(new ExtractPeopleEntity("nluParams","processedText",
                                                    multimodalQuery.parseWho(),
                                                    queryParseContext)).aggregator(convertor)
                                            .build())
                                    .steps(new MultimodalQueryBuildStep("semanticQueryInfo",
                                            "multimodalQuery", true)))));

            // The supplier defers building the graph text until debug logging actually needs it.
            DSLog.dt(TAG, () -> "query process taskflow:\n" + task.toGraphString());

            // Has to run before reading the convertor, because the aggregation inside execute is
            // what fills its semantic info.
            final Query query = task.execute();

            // set the semanticQueryInfo var into queryContext
            queryParseContext.getSearchExecutionContext().putVar(SEMANTIC_INFO_KEY,
                    convertor.getSemanticQueryInfo());

            return query;
        }, TAG, "Process query");
    }

}
