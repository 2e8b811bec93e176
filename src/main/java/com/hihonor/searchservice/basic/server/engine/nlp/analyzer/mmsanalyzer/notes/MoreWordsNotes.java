/*
 * Collects every distinct segment in a list ordered by start offset and, for equal starts, by end
 * offset; only an entry with the same start and end as a stored one is ignored, whatever its word
 * text.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.notes;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.token.Segmentation;

import java.util.LinkedList;

public class MoreWordsNotes implements Inotes {
  private LinkedList<Segmentation> segmentationLinkedList = new LinkedList<>();

  public MoreWordsNotes() {
  }

  @Override
  public void takeNotes(String word, int offset, int endOffset) {
    Segmentation seg = new Segmentation();
    seg.setWord(word);
    seg.setOffset(offset, endOffset);
    if (this.segmentationLinkedList.isEmpty()) {
      this.segmentationLinkedList.addLast(seg);
    } else {
      for (int i = this.segmentationLinkedList.size() - 1; i >= 0; --i) {
        Segmentation l = this.segmentationLinkedList.get(i);
        int f = l.startOffset();
        int t = l.endOffset();
        if (f < offset) {
          this.segmentationLinkedList.add(i + 1, seg);
          return;
        }

        if (f == offset) {
          if (t == endOffset) {
            return;
          }

          if (t < endOffset) {
            this.segmentationLinkedList.add(i + 1, seg);
            return;
          }
        }
      }

      this.segmentationLinkedList.add(0, seg);
    }
  }

  @Override
  public LinkedList<Segmentation> getSegmentationLinkedList() {
    // Returns the live list itself rather than a copy.
    return this.segmentationLinkedList;
  }
}
