/*
 * Each call returns a new AndroidDefaultSearchProcess bound to the given session; nothing is
 * cached, so two calls for the same session give two separate process objects.
 */
package com.hihonor.searchservice.server.controller.search.policy;

import com.hihonor.searchservice.basic.server.controller.search.policy.ISearchProcessFactory;
import com.hihonor.searchservice.basic.server.controller.search.policy.SearchProcess;
import com.hihonor.searchservice.basic.server.engine.search.SearchSession;
import com.hihonor.searchservice.server.controller.search.policy.global.AndroidDefaultSearchProcess;

/**
 * 检索流程工厂
 */
public class SearchProcessFactory implements ISearchProcessFactory {
    @Override
    public SearchProcess getSearchProcess(SearchSession session) {
        return new AndroidDefaultSearchProcess(session);
    }
}
