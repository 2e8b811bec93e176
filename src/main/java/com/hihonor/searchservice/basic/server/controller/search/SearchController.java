/*
 * Entry point that turns a client's search call into a result. It gets or builds the client's
 * SearchSession through the ISessionManager component, asks the ISearchProcessFactory component
 * for the SearchProcess for that session, runs the search on it, and logs the calling package, hit
 * total and time taken. Both search overloads follow this same order, session first and process
 * second. They differ only in which SearchProcess.search variant they call. Components are looked
 * up by interface type on every call rather than held in fields.
 */
package com.hihonor.searchservice.basic.server.controller.search;

import com.hihonor.searchservice.basic.server.controller.search.policy.ISearchProcessFactory;
import com.hihonor.searchservice.basic.server.controller.search.policy.SearchProcess;
import com.hihonor.searchservice.basic.server.engine.search.ISessionManager;
import com.hihonor.searchservice.basic.server.engine.search.SearchSession;
import com.hihonor.searchservice.basic.server.framework.component.ComponentAware;
import com.hihonor.searchservice.common.model.ClientInfo;
import com.hihonor.searchservice.common.queryu.QueryUnderstandResult;
import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class SearchController extends ComponentAware {

    private static final String TAG = "SearchController";

    private ISearchProcessFactory getSearchProcessFactory() {
        return getComponent(ISearchProcessFactory.class);
    }

    private ISessionManager getSessionManager() {
        return getComponent(ISessionManager.class);
    }

    /**
     * 搜索请求信息
     *
     * @param clientInfo clientInfo
     * @param searchRequest searchRequest
     * @return Response
     * @throws ExecutionException ExecutionException
     * @throws InterruptedException InterruptedException
     * @throws IOException IOException
     */
    public SearchResponse search(ClientInfo clientInfo, SearchRequest searchRequest)
        throws ExecutionException, InterruptedException, IOException {
        SearchSession session = getSession(clientInfo);
        SearchProcess searchProcess = getSearchProcessFactory().getSearchProcess(session);

        // The process does all the search work. total() and took() are read from its response only
        // for the log line, and the same response object is returned.
        SearchResponse searchResponse = searchProcess.search(searchRequest);
        DSLog.it(TAG, "session:%s,total:%d,cost:%d", clientInfo.getCallingPkg(),
            searchResponse.total(), searchResponse.took());
        return searchResponse;
    }

    /**
     * 搜索请求信息
     *
     * @param clientInfo clientInfo
     * @param queryUnderstand queryUnderstand
     * @param indices indices
     * @param from from
     * @return Response
     * @throws ExecutionException ExecutionException
     * @throws InterruptedException InterruptedException
     * @throws IOException IOException
     */
    public SearchResponse search(ClientInfo clientInfo, QueryUnderstandResult queryUnderstand,
        List<String> indices, int from)
        throws ExecutionException, InterruptedException, IOException {
        SearchSession session = getSession(clientInfo);
        SearchProcess searchProcess = getSearchProcessFactory().getSearchProcess(session);

        // Same flow as the request-based overload, but the query arrives already understood,
        // together with the target indices and a starting offset. Whether this is supported
        // depends on the SearchProcess the factory picks.
        SearchResponse searchResponse = searchProcess.search(queryUnderstand, indices, from);
        DSLog.it(TAG, "session:%s,total:%d,cost:%d", clientInfo.getCallingPkg(),
            searchResponse.total(), searchResponse.took());
        return searchResponse;
    }

    public SearchSession getSession(ClientInfo clientInfo) {
        ISessionManager<SearchSession> sessionManager = getSessionManager();
        // Sessions are keyed by client id. The lambda tells the manager how to build one from the
        // calling package, the client id, the user id rendered as text and the manager's own L1
        // cache number.
        return sessionManager.getSession(clientInfo.getClientId(),
            key -> new SearchSession(clientInfo.getCallingPkg(), clientInfo.getClientId(),
                String.valueOf(clientInfo.getUserId()),
                sessionManager.getL1CacheNumber()));
    }
}
