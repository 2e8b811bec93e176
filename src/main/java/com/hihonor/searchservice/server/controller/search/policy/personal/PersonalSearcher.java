package com.hihonor.searchservice.server.controller.search.policy.personal;

import com.hihonor.searchservice.basic.server.engine.search.SearchSession;
import com.hihonor.searchservice.basic.server.framework.taskflow.ParallelTaskStep;
import com.hihonor.searchservice.basic.server.framework.taskflow.Task;
import com.hihonor.searchservice.basic.server.framework.taskflow.TaskContext;
import com.hihonor.searchservice.common.queryu.QueryUnderstandResult;
import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.utils.CancelToken;

import java.util.List;

/**
 * Search on a query-understanding result: PrepareQueryStep turns the result into keywords,
 * entities and boosts, the three recall steps build their queries from it in parallel, and the
 * search runs their union, so a document scores by the strictest recall it meets (Query1 at 100,
 * Query2 at 10, Query3 at 1). Domains named by the query's suffix get the prepared domain boost.
 */
public class PersonalSearcher {
    private static final String TAG = "PersonalSearcher";

    /**
     * Searches the domains for the understood query.
     *
     * @param session the caller's search session
     * @param quResult query understanding result
     * @param domains domains to search
     * @param size number of hits
     * @return the search response
     */
    public SearchResponse search(SearchSession session, QueryUnderstandResult quResult, List<String> domains,
            int size) {
        // Kept in a local because the prepared result is read from this context after the task
        // ends, not from the task's return value.
        TaskContext context = new TaskContext();
        // PrepareQueryStep must run before the parallel step, since the three recall steps read
        // its output under PrepareQueryStep.OUT. The aggregator ORs the three recall queries as
        // should clauses, so a hit needs to match only one of them.
        Task<Query> task = Task.of(t -> t.name("PersonalSearch").context(context)
                .mainStep(s -> s.sequence(seq -> seq.name("personal").outPutName("Recall")
                        .steps(new PrepareQueryStep(quResult))
                        .steps(new ParallelTaskStep.Builder<Query>().name("Recall").outPutName("Recall")
                                .steps(new Recall1QueryStep(PrepareQueryStep.OUT))
                                .steps(new Recall2QueryStep(PrepareQueryStep.OUT))
                                .steps(new Recall3QueryStep(PrepareQueryStep.OUT))
                                .aggregator((vars, ctx) -> Query.of(q -> q.bool(b -> b.should(
                                        vars.<Query>get(Recall1QueryStep.OUT), vars.<Query>get(Recall2QueryStep.OUT),
                                        vars.<Query>get(Recall3QueryStep.OUT)))))
                                .build()))));
        Query query = task.execute();
        QueryPrepare prepare = context.getVar(PrepareQueryStep.OUT);
        // Either may be null. In that case no search runs, and the caller gets an unsuccessful
        // response instead of a search without boosts.
        if (query == null || prepare == null) {
            DSLog.et(TAG, "personal query build failed");
            return SearchResponse.of(b -> b.successful(false).message("personal query build failed"));
        }
        SearchRequest request = SearchRequest.of(b -> b.index(domains).query(query).size(size)
                .indicesBoost(prepare.domainBoost));
        // The token is made here and kept nowhere else, so no other code can cancel this search
        // through it.
        return session.search(request, new CancelToken());
    }
}
