/*
 * Holds the changing progress of one CjkSeparator.split call, shared by its dictionary search,
 * word recording and splitting steps through getters and setters.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.separator;

public class CjkSeparatorHelper {
  /**
   * Start of an unmatched stretch waiting to be split, or -1 when none is open.
   */
  private int independentOffset = -1;
  private int offset;
  /**
   * Furthest end of any dictionary word found so far.
   */
  private int latestWordEnd;
  /**
   * End of the longest word that begins at offset, or -1 until one is found.
   */
  private int firstLongWordEnd = -1;
  /**
   * Position from which the dictionary search currently extends candidates.
   */
  private int start;
  private int searchEnd;
  /**
   * Start of the most recent dictionary word, or -1 before the first.
   */
  private int preWordStart = -1;

  /**
   * split passes its own offset for offset, latestWordEnd and start.
   */
  public CjkSeparatorHelper(int offset, int latestWordEnd, int start, int searchEnd) {
    this.offset = offset;
    this.latestWordEnd = latestWordEnd;
    this.start = start;
    this.searchEnd = searchEnd;
  }

  public int getOffset() {
    return offset;
  }

  public int getIndependentOffset() {
    return independentOffset;
  }

  public int getLatestWordEnd() {
    return latestWordEnd;
  }

  public int getFirstLongWordEnd() {
    return firstLongWordEnd;
  }

  public int getStart() {
    return start;
  }

  public int getSearchEnd() {
    return searchEnd;
  }

  public int getPreWordStart() {
    return preWordStart;
  }

  public void setIndependentOffset(int independentOffset) {
    this.independentOffset = independentOffset;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }

  public void setLatestWordEnd(int latestWordEnd) {
    this.latestWordEnd = latestWordEnd;
  }

  public void setFirstLongWordEnd(int firstLongWordEnd) {
    this.firstLongWordEnd = firstLongWordEnd;
  }

  public void setStart(int start) {
    this.start = start;
  }

  public void setSearchEnd(int searchEnd) {
    this.searchEnd = searchEnd;
  }

  public void setPreWordStart(int preWordStart) {
    this.preWordStart = preWordStart;
  }
}
