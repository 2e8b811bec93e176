/*
 * Turns a multimodal text query into a search Query for global search. Empty text or a disabled
 * semantic switch both give a no-match query, and no parsing happens in either case. Otherwise a
 * task flow runs in this order: synonym replacement, text preprocessing, text-type parsing and NLU
 * parameter extraction. Tag, time, address and people entities are then extracted in parallel, and
 * the MultimodalQueryContextConvertor combines them into semantic info. The final query is built
 * from that info. After execution the convertor's semantic info is stored in the search execution
 * context, so later stages can read it.
 */
package com.hihonor.searchservice.server.engine.gallery;

import com.hihonor.searchservice.basic.server.controller.search.global.data.GlobalSwitch;
import com.hihonor.searchservice.basic.server.engine.search.queryu.MultimodalQueryContext;
import com.hihonor.searchservice.basic.server.engine.search.queryu.preprocess.ExtractNluParams;
import com.hihonor.searchservice.basic.server.engine.search.queryu.preprocess.ParseTextType;
import com.hihonor.searchservice.basic.server.engine.search.queryu.preprocess.SemanticTextPreProcess;
import com.hihonor.searchservice.basic.server.engine.search.queryu.preprocess.SynonymReplace;
import com.hihonor.searchservice.basic.server.framework.taskflow.ParallelTaskStep;
import com.hihonor.searchservice.basic.server.framework.taskflow.SequentialTaskStep;
import com.hihonor.searchservice.basic.server.framework.taskflow.Task;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.server.engine.common.RiskMultimodalQueryAdapter;
import com.hihonor.searchservice.server.engine.common.pipeline.preprocess.ContactsMatchPreprocess;
import com.hihonor.searchservice.server.engine.common.pipeline.preprocess.GlobalSemanticPreprocess;
import com.hihonor.searchservice.server.engine.common.pipeline.queryu.ExtractAddressEntity;
import com.hihonor.searchservice.server.engine.common.pipeline.queryu.ExtractPeopleEntity;
import com.hihonor.searchservice.server.engine.common.pipeline.queryu.ExtractTagEntity;
import com.hihonor.searchservice.server.engine.common.pipeline.queryu.ExtractTimeEntity;
import com.hihonor.searchservice.server.engine.common.pipeline.queryu.MultimodalQueryBuildStep;
import com.hihonor.searchservice.server.engine.common.pipeline.queryu.MultimodalQueryContextConvertor;
import com.hihonor.smartsearch.dev.querydsl.MultimodalQuery;
import com.hihonor.smartsearch.dev.querydsl.NoMatchQuery;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.util.TextUtils;
import com.hihonor.smartsearch.dev.util.TimeTracker;
import com.hihonor.smartsearch.search.query.QueryParseContext;

public class AndroidMultimodalGlobalQueryAdapter extends RiskMultimodalQueryAdapter {
    private static final String TAG = "MultimodalGlobalQueryAdapter";

    @Override
    public Query parserMutiModelQuery(MultimodalQuery multimodalQuery,
            QueryParseContext queryParseContext) {

        String originText = multimodalQuery.getQueryString();
        // Empty text gives a query that matches nothing, so global search returns no hits for it.
        if (TextUtils.isEmpty(originText)) {
            DSLog.et(TAG, "query is null.");
            return new NoMatchQuery.Builder().build().toQuery();
        }

        // The switch is read from the raw text before any parsing. A null switch is handled the
        // same way as semantic search being turned off.
        GlobalSwitch globalSwitch =
                GlobalSemanticPreprocess.extractSwitchStatus(originText, queryParseContext);
        if (globalSwitch == null || !globalSwitch.isSemanticEnabled()) {
            DSLog.wt(TAG, "global entity: %s",
                    globalSwitch != null ? globalSwitch.toString() : "null");
            return new NoMatchQuery.Builder().build().toQuery();
        }

        // The whole parse is timed under this tag with the label "Process query", and the Query
        // built inside the lambda is what this method returns.
        return TimeTracker.ofMillis(() -> {
            // A new convertor is made for each call. It is both the aggregator of the parallel
            // step and the object read after execution, so it must not be shared across requests.
            MultimodalQueryContextConvertor convertor = new MultimodalQueryContextConvertor(
                    multimodalQuery, queryParseContext);

            // The string passed to each step is the context key that step reads, and the keys
            // chain from one step to the next: originText, then synonymText, then processedText,
            // then nluParams. The people branch here is a sequence, so ContactsMatchPreprocess
            // reads the "peopleEntity" key only after ExtractPeopleEntity has run. That branch
            // also receives globalSwitch. The convertor merges the parallel results into
            // "semanticQueryInfo", and MultimodalQueryBuildStep builds the "multimodalQuery"
            // output from it.
            final Task<Query> task = Task.of(t -> t.name("parse").context(new TaskContext())
                    .input("originText", originText)
                    .mainStep(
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
                                            .steps(new SequentialTaskStep.Builder<Object>().name("peopleDeal")
                                                    .outPutName("peopleDeal")
                                                    .steps(new ExtractPeopleEntity("nluParams","processedText",
                                                        multimodalQuery.parseWho(),
                                                        queryParseContext))
                                                    .steps(new ContactsMatchPreprocess("processedText","peopleEntity",globalSwitch)).build())
                                            .aggregator(convertor).build())
                                    .steps(new MultimodalQueryBuildStep("semanticQueryInfo",
                                            "multimodalQuery", true)))));

            // The graph text is built inside a supplier, so the string is only made when the debug
            // log asks for it.
            DSLog.dt(TAG, () -> "query process taskflow:\n" + task.toGraphString());

            // Execution must come before the putVar below, because the convertor only holds
            // semantic info once it has aggregated the parallel results.
            final Query query = task.execute();

            // set the semanticQueryInfo var into queryContext
            queryParseContext.getSearchExecutionContext().putVar("semanticQueryInfo",
                    convertor.getSemanticQueryInfo());

            return query;
        }, TAG, "Process query");
    }

}
