/*
 * Eagerly creates the query-correction and recall singletons during component initialization,
 * logging before it does so.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.queryu.correct;

import com.hihonor.searchservice.basic.server.engine.nlp.queryu.correct.corrector.Recall;
import com.hihonor.searchservice.basic.server.framework.component.InitializeableComponent;
import com.hihonor.searchservice.logger.DSLog;

public class QueryCorrectInitialize extends InitializeableComponent {

  private static final String TAG = "QueryCorrectInitialize";

  @Override
  protected void doInit() {
    DSLog.it(TAG, "init QueryCorrect instance!");
    // Touch the singletons so they get created during initialization.
    QueryCorrector.getInstance();
    Recall.getInstance();
  }
}
