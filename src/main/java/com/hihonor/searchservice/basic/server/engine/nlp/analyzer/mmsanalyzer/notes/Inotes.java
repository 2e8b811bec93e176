/*
 * Receives words found by a separator with their start and end offsets, and exposes the collected
 * segments as a list.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.notes;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.token.Segmentation;

import java.util.LinkedList;

public interface Inotes {
  void takeNotes(String word, int beginOffset, int endOffset);

  LinkedList<Segmentation> getSegmentationLinkedList();
}
