/*
 * Splits a run of CJK characters, with optional trailing letters or digits, into words recorded in
 * an Inotes. split measures the run with getHmgIndex, records CJK numbers with their measure words
 * and dates, then searches the foundation dictionary from each start, splits stretches no
 * dictionary word covered into numbers or single characters, and finally records a span enclosed
 * in quotes as one word. Both dictionaries must be set through setDictionary first, otherwise
 * split returns its offset and records nothing. Per-call progress lives in a CjkSeparatorHelper,
 * and every offset given to notes is shifted by the buffer's cache start offset.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.separator;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.dic.CharBaseDic;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.dic.CharMeasureDic;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.dictionary.CjkFndtnlDictionary;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.dictionary.CjkMeasureDictionary;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.notes.Inotes;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.util.CharUtil;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.words.Buff;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.words.Hit;

public class CjkSeparator implements ISeparator {
  /**
   * Returned by classifyChar to stop the scan, and compared against the helper's independent
   * offset to detect an open unmatched stretch.
   */
  private static final int OTHER = -1;
  private static final int STEP = 2;
  private CjkFndtnlDictionary cjkFndtnlDictionary;
  private CjkMeasureDictionary cjkMeasureDictionary;

  public CjkSeparator() {
  }

  /**
   * Builds both dictionary wrappers, each of which loads its dictionary file immediately.
   */
  public void setDictionary(CharBaseDic b, CharMeasureDic m) {
    this.cjkFndtnlDictionary = new CjkFndtnlDictionary(b);
    this.cjkMeasureDictionary = new CjkMeasureDictionary(m);
  }

  @Override
  public int split(Inotes notes, Buff buff, int offset) {
    if (this.cjkFndtnlDictionary != null && this.cjkMeasureDictionary != null) {
      int[] position = this.getHmgIndex(buff, offset);
      int endp = position[0];
      if (offset > 0 && endp == buff.getLength()) {
        return -offset;
      }


      int letterEndIndex = position[1];
      // Limits the dictionary search to the CJK part before the first letter or digit.
      int searchEnd = endp < letterEndIndex ? endp : letterEndIndex;
      // used for split the english word and CJK word
      if (letterEndIndex == -1) {
        searchEnd = endp;
      }
      CjkSeparatorHelper helper = new CjkSeparatorHelper(offset, offset, offset, searchEnd);
      // Numbers are recorded before dictionary words, over the same range.
      this.extractNumbers(notes, buff, offset, searchEnd);

      // Each pass searches from the helper's current start and then moves start to the loop index.
      for (int i = helper.getStart(); i < searchEnd; ++i) {
        this.searchWordsFromEveryStart(notes, buff, helper);
        helper.setStart(i);
      }

      int mb = helper.getLatestWordEnd();

      // Characters after the furthest dictionary word up to the first letter or digit still get
      // number or single-character splitting.
      if (mb < letterEndIndex) {
        this.try2Split(notes, buff, mb, letterEndIndex);
      }

      this.try2SplitSpecialWord(notes, buff, helper, endp);
      return letterEndIndex;
    } else {
      return offset;
    }
  }

  /**
   * Records the whole span from offset to endp when it is longer than one character, is not
   * already the longest word found at offset, and is enclosed by a matching quote or bracket pair.
   */
  private void try2SplitSpecialWord(Inotes notes, Buff buff, CjkSeparatorHelper helper, int endp) {
    int fe = helper.getFirstLongWordEnd();
    int offset = helper.getOffset();
    int beginOffset = buff.getCacheStartOffset();
    int length = endp - offset;
    if (length > 1 && fe != endp && this.isSpecialWord(buff, offset, endp)) {
      String word = buff.getSubString(offset, length);
      notes.takeNotes(word, beginOffset + offset, beginOffset + endp);
    }
  }

  /**
   * Extends the candidate from the current start one character at a time, recording every hit; a
   * not-exist result ends the search. If that happens at a start that is not the previous word's
   * start and lies at or beyond the furthest word end, the start opens an unmatched stretch unless
   * one is already open.
   */
  private void searchWordsFromEveryStart(Inotes notes, Buff buff, CjkSeparatorHelper helper) {
    for (int i = 1; i <= helper.getSearchEnd() - helper.getStart(); i++) {
      Hit hit = this.cjkFndtnlDictionary.consult(buff, helper.getStart(), i);
      if (hit.isHit()) {
        this.processWords(notes, buff, helper, i, hit.getWord().toString());
      }

      if (hit.isNotExist()) {
        if (helper.getPreWordStart() != helper.getStart()) {
          if (helper.getLatestWordEnd() <= helper.getStart()) {
            if (helper.getIndependentOffset() < 0) {
              helper.setIndependentOffset(helper.getStart());
            }
          }
        }
        break;
      }
    }
  }

  /**
   * Before recording a hit, any open unmatched stretch up to the current start is split by
   * try2Split and closed; then the furthest word end, the longest word from the original offset
   * and the previous word start are updated.
   */
  private void processWords(Inotes n, Buff buff, CjkSeparatorHelper helper, int len, String word) {
    int offset = helper.getOffset();
    if (helper.getIndependentOffset() != OTHER) {
      this.try2Split(n, buff, helper.getIndependentOffset(), helper.getStart());
      helper.setIndependentOffset(-1);
    }

    int cs = buff.getCacheStartOffset();
    int we = helper.getStart() + len;
    helper.setLatestWordEnd(Math.max(helper.getLatestWordEnd(), we));

    int le = helper.getFirstLongWordEnd();
    // Example: offset 0 with hits of length 2 and then 4 at start 0 gives firstLongWordEnd 2 and
    // then 4; hits at later starts leave it unchanged.
    helper.setFirstLongWordEnd(helper.getStart() == offset && we > le ? we : le);
    n.takeNotes(word, helper.getStart() + cs, cs + we);
    helper.setPreWordStart(helper.getStart());
  }

  /**
   * Scans for runs of CJK number characters; each run is recorded, and if a measure word follows,
   * the number with its measure and the measure alone are recorded too. A date measure hands over
   * to splitDate, using beginOffset as the date start; beginOffset moves past each non-number
   * character.
   */
  private void extractNumbers(Inotes n, Buff buff, int itemStartOffset, int region) {
    int cs = buff.getCacheStartOffset();
    int beginOffset = itemStartOffset;

    for (int j = itemStartOffset; j < region; ) {
      int i = this.try2SplitCjkNumber(buff, j, region);
      if (i > j) {
        String w = buff.getSubString(j, i - j);
        n.takeNotes(w, cs + j, cs + i);
        int mo = this.cjkMeasureDictionary.getCjkMeaureOffset(buff, i, region);
        if (mo > i) {
          w = buff.getSubString(j, mo - j);
          n.takeNotes(w, cs + j, cs + mo);
          int al = mo - i;
          w = buff.getSubString(i, al);
          n.takeNotes(w, cs + i, cs + mo);
          if (CharUtil.isCjkDateMeasure(buff.getSubString(i, al))) {
            j = this.splitDate(n, buff, mo, beginOffset, region);
          } else {
            j = mo;
          }
        } else {
          // Without a measure word the scan moves on by one character, so each tail of the number
          // run is also recorded as a number.
          j++;
        }
      } else {
        beginOffset = j + 1;
        j = beginOffset;
      }
    }
  }

  /**
   * Works like extractNumbers but covers the range completely: a number without a measure jumps to
   * its end, and each non-number character is recorded on its own.
   */
  private void try2Split(Inotes notes, Buff buff, int i, int endp2) {
    int c = buff.getCacheStartOffset();
    int beginOffset = i;

    for (int al = 0; i < endp2; ) {
      int j = this.try2SplitCjkNumber(buff, i, endp2);
      if (j > i) {
        String w = buff.getSubString(i, j - i);
        notes.takeNotes(w, c + i, c + j);
        int mo = this.cjkMeasureDictionary.getCjkMeaureOffset(buff, j, endp2);
        if (mo > j) {
          w = buff.getSubString(i, mo - i);
          notes.takeNotes(w, c + i, c + mo);
          al = mo - j;
          w = buff.getSubString(j, al);
          notes.takeNotes(w, c + j, c + mo);
          if (CharUtil.isCjkDateMeasure(buff.getSubString(j, al))) {
            i = this.splitDate(notes, buff, mo, beginOffset, endp2);
          } else {
            i = mo;
          }
        } else {
          i = j;
        }
      } else {
        beginOffset = this.processIsolateWord(notes, buff, i);
        i = beginOffset;
      }
    }
  }

  /**
   * Records the single character at i and returns the next position.
   */
  private int processIsolateWord(Inotes notes, Buff buff, int i) {
    int c = buff.getCacheStartOffset();
    String w = buff.getSubString(i, 1);
    notes.takeNotes(w, c + i, c + i + 1);
    return i + 1;
  }


  /**
   * Extends a date from beginOffset through further number and date-measure pairs, records the
   * whole span when it grew past i, and returns where scanning continues.
   */
  private int splitDate(Inotes n, Buff buff, int i, int beginOffset, int endp2) {
    int c = buff.getCacheStartOffset();
    int dl = this.try2SplitCjkDate(buff, n, beginOffset, endp2, i);
    if (dl > i) {
      String date = buff.getSubString(beginOffset, dl - beginOffset);
      n.takeNotes(date, beginOffset + c, c + dl);
    }
    return dl;
  }

  /**
   * Recursive: a number at dateEnd followed by a date measure continues the date; one followed by
   * another measure records the date so far and returns after that measure; one with no measure
   * returns dateEnd. With no number at dateEnd, try2SplitCjkNumber returns dateEnd itself.
   * Example: date start 0, dateEnd 3, a number at 3 to 5 and a date measure at 5 to 6 recurse with
   * dateEnd 6.
   */
  private int try2SplitCjkDate(Buff buff, Inotes notes, int orgin, int endp2, int dateEnd) {
    if (dateEnd >= endp2) {
      return dateEnd;
    } else {
      int numberEnd = this.try2SplitCjkNumber(buff, dateEnd, endp2);
      if (numberEnd <= dateEnd) {
        return numberEnd;
      } else {
        int c = buff.getCacheStartOffset();
        String w = buff.getSubString(dateEnd, numberEnd - dateEnd);
        notes.takeNotes(w, c + dateEnd, c + numberEnd);
        int mo = this.cjkMeasureDictionary.getCjkMeaureOffset(buff, numberEnd, endp2);
        if (mo <= numberEnd) {
          return dateEnd;
        } else {
          w = buff.getSubString(dateEnd, mo - dateEnd);
          notes.takeNotes(w, c + dateEnd, c + mo);
          int al = mo - numberEnd;
          w = buff.getSubString(numberEnd, al);
          notes.takeNotes(w, c + numberEnd, c + mo);
          if (!CharUtil.isCjkDateMeasure(buff.getSubString(numberEnd, al))) {
            w = buff.getSubString(orgin, dateEnd - orgin);
            notes.takeNotes(w, c + orgin, c + dateEnd);
            return mo;
          } else {
            return this.try2SplitCjkDate(buff, notes, orgin, endp2, mo);
          }
        }
      }
    }
  }

  /**
   * Returns the first position from zeroIndex onwards that is not a CJK number character, or endp;
   * a result equal to zeroIndex means no number starts there.
   */
  private int try2SplitCjkNumber(Buff buff, int zeroIndex, int endp) {
    int i = zeroIndex;
    for (; i < endp; i++) {
      char c = buff.getCharAt(i);
      if (!CharUtil.isCjkNumber(c)) {
        return i;
      }
    }

    return i;
  }

  /* the specialWord is short word inside quotes */
  private boolean isSpecialWord(Buff buff, int offset, int endp) {
    boolean flag = false;
    char beginC = buff.charAt(offset - 1);
    char endC = buff.charAt(endp);
    char[] squote = new char[]{'\u201c', '\u201d', '\u2018', '\u2019', '\'', '\'', '\"', '\"',
        '\u300a', '\u300b', '\u3008', '\u3009', '<', '>'};

    for (int i = 0; i < squote.length; i += 2) {
      if (beginC == squote[i] && endC == squote[i + 1]) {
        flag = true;
        break;
      }
    }

    return flag;
  }

  @Override
  public boolean isMatched(Buff buff, int offset) {
    return CharUtil.isCjkUnicode(buff.getCharAt(offset));
  }

  @Override
  public int[] getHmgIndex(Buff buff, int offset) {
    int[] indexArray = new int[]{-1, -1};
    char c = 0;

    while (offset >= 0 && offset < buff.getLength()) {
      c = buff.getCharAt(offset);
      int next = this.classifyChar(indexArray, c, offset);
      if (next < 0) {
        break;
      }
      offset = next;
    }

    indexArray[0] = offset;
    if (indexArray[1] == -1) {
      indexArray[1] = offset;
    }

    return indexArray;
  }

  /**
   * Returns the next position to scan, or OTHER to stop; the first letter or digit seen is written
   * into limit[1].
   */
  private int classifyChar(int[] limit, char c, int offset) {
    if (CharUtil.isCjkUnicode(c)) {
      return offset + 1;
    } else if (!CharUtil.isArbNum(c) && !CharUtil.isLetter(c)) {
      return OTHER;
    } else {
      if (limit[1] < 0) {
        limit[1] = offset;
      }
      return offset + 1;
    }
  }
}
