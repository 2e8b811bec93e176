/*
 * Abstract query-understanding component: each subclass turns a QueryRequest into a
 * QueryUnderstandResponse, with component support from ComponentAware.
 */
package com.hihonor.searchservice.basic.server.engine.search.queryu;

import com.hihonor.searchservice.basic.server.framework.component.ComponentAware;
import com.hihonor.searchservice.common.queryu.QueryRequest;
import com.hihonor.searchservice.common.queryu.QueryUnderstandResponse;

public abstract class QueryUnderstandComponent extends ComponentAware {
    public abstract QueryUnderstandResponse queryUnderstand(QueryRequest request);
}
