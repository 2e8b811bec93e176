/*
 * Loads measure-word entries into a CharMeasureDic when constructed and, through
 * getCjkMeaureOffset, finds the longest dictionary entry that starts at a given buffer position.
 */
package com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.dictionary;

import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.dic.CharMeasureDic;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.util.Constant;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.util.DictionaryUtils;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.words.Buff;
import com.hihonor.searchservice.basic.server.engine.nlp.analyzer.mmsanalyzer.words.Hit;
import com.hihonor.searchservice.logger.DSLog;

import java.io.IOException;

public class CjkMeasureDictionary {
  private static final String TAG = "CjkMeasureDictionary";

  private CharMeasureDic charMeasureDic;

  /**
   * Reading happens here; an IOException is logged and swallowed, so it does not escape
   * construction.
   */
  public CjkMeasureDictionary(CharMeasureDic sd) {
    this.charMeasureDic = sd;
    this.read();
  }

  public Hit consult(Buff buff, int begin, int length) {
    if (buff == null) {
      return Constant.NOT_EXIST;
    }

    return DictionaryUtils.consult(buff.getValue(), this.charMeasureDic, begin, length);
  }

  private void read() {
    try {
      this.charMeasureDic.readWords("/analyzer/dics/measure.dic", "utf-8", ".dic");
      DSLog.it(TAG, "read measure dic");
    } catch (IOException e) {
      DSLog.et(TAG, "read words error " + e.getMessage());
    }
  }

  /**
   * Tries lengths 1 to to - fr, keeps the last length that was a hit and stops at the first
   * not-exist result; returns fr unchanged when nothing matched or the range is empty. Example:
   * with fr = 3 and to = 6, hits at lengths 1 and 2 and not-exist at 3 give 3 + 2 = 5.
   */
  public int getCjkMeaureOffset(Buff buff, int fr, int to) {
    int measureLength = 0;
    if (to - fr < 1) {
      return fr;
    }

    for (int i = 1; i <= to - fr; i++) {
      Hit hit = this.consult(buff, fr, i);
      if (hit.isHit()) {
        measureLength = i;
      }

      if (hit.isNotExist()) {
        break;
      }
    }

    return fr + measureLength;
  }
}
