/*
 * Unchecked exception carrying only a message, so callers need no throws clause.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.exception;

public class FiException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public FiException(String msg) {
    super(msg);
  }
}
