/*
 * Base for steps that post-process one hit at a time. Each step holds a FetchContext, which can
 * also be replaced after construction. FetchPhase calls process on every hit with each step in
 * turn.
 */
package com.hihonor.smartsearch.search.fetch;

import com.hihonor.smartsearch.dev.response.HitDoc;

/**
 * 对获取到的hit doc进行后处理的过程
 */
public abstract class FetchSubPhase {
    protected FetchContext fetchContext;

    public void setFetchContext(FetchContext fetchContext) {
        this.fetchContext = fetchContext;
    }

    public FetchSubPhase(FetchContext fetchContext) {
        this.fetchContext = fetchContext;
    }

    /**
     * 对于hit doc的后处理过程
     *
     * @param hitDoc hit doc
     */
    public abstract void process(HitDoc hitDoc);
}
