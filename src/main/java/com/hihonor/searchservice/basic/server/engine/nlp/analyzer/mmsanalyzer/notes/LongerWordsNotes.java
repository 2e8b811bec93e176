/*
 * Collects segments in a list ordered by start offset while favouring longer words: a new word
 * lying inside a stored one is dropped, and stored words it covers or shares a start with are
 * removed.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.notes;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.token.Segmentation;

import java.util.LinkedList;

public class LongerWordsNotes implements Inotes {
  private static final String TAG = "LongerWordsNotes";
  private LinkedList<Segmentation> segmentationLinkedList = new LinkedList<>();

  @Override
  public void takeNotes(String word, int beginOffset, int endOffset) {
    Segmentation seg = this.initSegmentation(word, beginOffset, endOffset);
    if (this.segmentationLinkedList.isEmpty()) {
      this.segmentationLinkedList.addLast(seg);
    } else {
      for (int i = this.segmentationLinkedList.size() - 1; i >= 0; --i) {
        Segmentation l = this.segmentationLinkedList.get(i);
        int f = l.startOffset();
        int t = l.endOffset();
        // the char contains in the buffer word
        if (beginOffset >= f && endOffset <= t) {
          return;
        }

        // the char do not contains in the buffer word
        if (beginOffset > f) {
          this.segmentationLinkedList.add(i + 1, seg);

          // After inserting, the segment just passed is removed when the new word starts one
          // character before its end and the segment before it ends exactly where the new word
          // begins. Example: stored [0,3) and [2,4) with new [3,5): the new word goes after [2,4),
          // then 3 + 1 == 4 and [0,3) ends at 3, so [2,4) is removed, leaving [0,3) and [3,5).
          if (i != 0 && beginOffset + 1 == t) {
            Segmentation prenode = this.segmentationLinkedList.get(i - 1);
            if (prenode.endOffset() == beginOffset) {
              this.segmentationLinkedList.remove(i);
            }
          }
          return;
        }

        // Reached only when the new word starts at or before this segment; the segment is removed
        // if it shares the start or ends no later than the new word, and the scan moves to the
        // earlier entry.
        if (beginOffset == f || endOffset >= t) {
          this.segmentationLinkedList.remove(i);
        }
      }

      // Reached when no remaining segment starts before the new word, so it becomes the first
      // entry.
      this.segmentationLinkedList.add(0, seg);
    }
  }

  @Override
  public LinkedList<Segmentation> getSegmentationLinkedList() {
    // Returns the live list itself, so changes made by the caller affect later takeNotes calls.
    return this.segmentationLinkedList;
  }

  private Segmentation initSegmentation(String word, int beginOffset, int endOffset) {
    Segmentation seg = new Segmentation();
    seg.setWord(word);
    seg.setOffset(beginOffset, endOffset);
    return seg;
  }
}
