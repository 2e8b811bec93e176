/*
 * Chooses the SearchProcess that will run searches for a given session.
 */
package com.hihonor.searchservice.basic.server.controller.search.policy;

import com.hihonor.searchservice.basic.server.engine.search.SearchSession;

public interface ISearchProcessFactory {
    SearchProcess getSearchProcess(SearchSession session);
}
